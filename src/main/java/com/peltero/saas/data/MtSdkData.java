/*
 * Keeps the SDK's shared state in one eagerly created singleton. It holds the merchant values from
 * MtService.init, device details, and the token and action that NetClient stores after a
 * successful auth call. NetClient reads it to build each request body and URL.
 */
package com.peltero.saas.data;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK数据：商户信息、设备信息，以及鉴权后服务端下发的token和活体动作
 */
public class MtSdkData {
    /**
     * 服务地址，由设置 mt.service.url 指定
     */
    private static final String DEFAULT_SERVICE_URL = "http://localhost:8091/";
    private static final MtSdkData instance = new MtSdkData();

    /**
     * Filled by initDeviceData. getDeviceData returns this live map, which NetClient copies before
     * adding its own keys.
     */
    private final Map<String, String> deviceData = new HashMap<>();
    private String sdkCusNo;
    private String sdkCusKey;
    private String merchantId;
    /**
     * Null until an auth call succeeds; service requests send whatever value is here.
     */
    private String token;
    private String action;

    public static MtSdkData get() {
        return instance;
    }

    public void initDeviceData(Context context) {
        deviceData.put("packageName", context.getPackageName());
        deviceData.put("deviceModel", Build.MODEL);
        deviceData.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
    }

    public Map<String, String> getDeviceData() {
        return deviceData;
    }

    public String getServiceUrl() {
        // Read on every call, so a changed mt.service.url property applies to the next request.
        return System.getProperty("mt.service.url", DEFAULT_SERVICE_URL);
    }

    public String getSdkCusNo() {
        return sdkCusNo;
    }

    public void setSdkCusNo(String sdkCusNo) {
        this.sdkCusNo = sdkCusNo;
    }

    public String getSdkCusKey() {
        return sdkCusKey;
    }

    public void setSdkCusKey(String sdkCusKey) {
        this.sdkCusKey = sdkCusKey;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 服务端下发的动作配置，如 {"liveAction":"BLINK"}
     */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
