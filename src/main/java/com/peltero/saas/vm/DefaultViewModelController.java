/*
 * Sends captured data to one server service and reports the outcome to a single
 * ServiceResultListener. Every request goes through send, which merges the fixed params given at
 * construction with the data for that call. When the reply arrives, send first runs a closing
 * action, then reports either success with the order number or fail with the server's code and
 * message. Subclasses reuse send and fail with their own closing actions.
 */
package com.peltero.saas.vm;

import com.peltero.face.ui.FaceControl;
import com.peltero.saas.ServiceResultListener;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.network.NetCallback;
import com.peltero.saas.network.NetClient;
import com.peltero.saas.network.NetResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸服务：把采集到的图像和商户参数发给服务端，结果回调给商户
 */
public class DefaultViewModelController {
    private final Map<String, String> params;
    private final ServiceResultListener serviceResultListener;

    public DefaultViewModelController(Map<String, String> params, ServiceResultListener serviceResultListener) {
        this.params = params;
        this.serviceResultListener = serviceResultListener;
    }

    public void invokeService(ServiceType serviceType, final FaceControl control, HashMap<String, String> base64Image) {
        send(serviceType, base64Image, new Runnable() {
            @Override
            public void run() {
                control.close();
            }
        });
    }

    /**
     * Closes the screen before reporting, and uses the BIZ_ERR code because there is no server
     * code to pass on.
     */
    public void faceFail(ServiceType serviceType, FaceControl control, String errMsg) {
        control.close();
        fail(AuthErrorType.BIZ_ERR.getErrCode(), errMsg);
    }

    /**
     * 商户参数加上本次数据发给serviceType对应的服务，先执行onDone再回调结果
     */
    protected void send(ServiceType serviceType, Map<String, String> data, final Runnable onDone) {
        // Copies params so that per-call keys override the fixed keys without changing the shared
        // map used by later calls.
        Map<String, String> body = new HashMap<>(params);
        body.putAll(data);
        NetClient.getNetCallService(serviceType, body).execute(new NetCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResponse(NetResponse response) {
                // Runs before the listener is called, so the screen or dialog is closed on success
                // and on failure alike.
                onDone.run();
                if (response.isSuccess()) {
                    // optString gives an empty string, not null, when orderNo is missing from the
                    // payload.
                    serviceResultListener.success(response.getData().optString("orderNo"));
                } else {
                    fail(response.getCode(), response.getErrorMsg());
                }
            }
        });
    }

    protected void fail(String errorCode, String errMsg) {
        serviceResultListener.fail(AuthErrorType.BIZ_ERR, errorCode, errMsg);
    }
}
