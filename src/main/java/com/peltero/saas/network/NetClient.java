/*
 * Sends one JSON POST per instance. The factories build the body, and execute runs request on a
 * new thread and posts the response to the main thread. request posts to MtSdkData's service URL
 * plus the path and parses the reply's code, msg and data into a NetResponse. After a successful
 * auth call it saves the token and action to MtSdkData, so later service bodies carry that token.
 */
package com.peltero.saas.network;

import android.os.Handler;
import android.os.Looper;

import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.data.MtSdkData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 向服务端发送JSON请求，子线程执行，结果回到主线程
 */
public class NetClient {
    private static final String PATH_AUTH = "auth/token";

    private final String path;
    private final Map<String, String> body;

    private NetClient(String path, Map<String, String> body) {
        this.path = path;
        this.body = body;
    }

    /**
     * 鉴权：用商户号、商户密钥和商户ID换取token
     */
    public static NetClient getNetCallAuth() {
        MtSdkData sdkData = MtSdkData.get();
        // Starts from a copy of the device data, so the merchant keys put next override any device
        // key with the same name.
        Map<String, String> body = new HashMap<>(sdkData.getDeviceData());
        body.put("cusNo", sdkData.getSdkCusNo());
        body.put("cusKey", sdkData.getSdkCusKey());
        body.put("merchantId", sdkData.getMerchantId());
        return new NetClient(PATH_AUTH, body);
    }

    /**
     * 业务服务，带上鉴权得到的token
     */
    public static NetClient getNetCallService(ServiceType serviceType, Map<String, String> params) {
        // Copies the caller's params, then overrides any accessToken or merchantId key they hold.
        Map<String, String> body = new HashMap<>(params);
        body.put("accessToken", MtSdkData.get().getToken());
        body.put("merchantId", MtSdkData.get().getMerchantId());
        return new NetClient(serviceType.getPath(), body);
    }

    public void execute(final NetCallback callback) {
        callback.onPreExecute();
        // Bound to the main looper, so the response reaches the callback on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // request turns any Exception into a network-error response, so failures still
                // reach onResponse.
                final NetResponse response = request();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }).start();
    }

    private NetResponse request() {
        HttpURLConnection connection = null;
        try {
            // For example, a service URL ending in / followed by auth/token gives the auth
            // endpoint.
            connection = (HttpURLConnection) new URL(MtSdkData.get().getServiceUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above carry their body in the error stream, so that stream is read
            // instead, which still lets the server's code and message be parsed.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            NetResponse response = new NetResponse(json.optString("code"), json.optString("msg"), json.optJSONObject("data"));
            // Only a successful auth reply updates the token and action; action stays null when
            // the reply lacks it.
            if (PATH_AUTH.equals(path) && response.isSuccess()) {
                MtSdkData.get().setToken(response.getData().optString("token"));
                MtSdkData.get().setAction(response.getData().optString("action", null));
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return new NetResponse(NetResponse.CODE_NET_ERROR, "网络异常", null);
        } finally {
            // Disconnect runs after success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
