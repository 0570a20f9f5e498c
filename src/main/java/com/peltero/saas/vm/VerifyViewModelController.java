/*
 * Sends phone verification data through the parent's send. Once the server answers, it dismisses
 * the shared Loading dialog rather than closing a screen.
 */
package com.peltero.saas.vm;

import com.peltero.saas.ServiceResultListener;
import com.peltero.saas.consts.AuthErrorType;
import com.peltero.saas.consts.ServiceType;
import com.peltero.saas.widget.Loading;

import java.util.Map;

/**
 * 手机号验证：把运营商token和手机号发给服务端，结束后关闭加载框
 */
public class VerifyViewModelController extends DefaultViewModelController {

    public VerifyViewModelController(Map<String, String> params, ServiceResultListener serviceResultListener) {
        super(params, serviceResultListener);
    }

    public void invokeService(ServiceType serviceType, Map<String, String> data) {
        send(serviceType, data, new Runnable() {
            @Override
            public void run() {
                Loading.getInstance().closeLoading();
            }
        });
    }

    /**
     * Reports with the BIZ_ERR code and the given message, and leaves the Loading dialog
     * untouched.
     */
    public void verifyFail(ServiceType serviceType, String errorMsg) {
        fail(AuthErrorType.BIZ_ERR.getErrCode(), errorMsg);
    }
}
