/*
 * Reuses the parent's send for document images and closes the OCR capture screen once the server
 * replies. A local failure closes the screen at once and reports the given code with a fixed
 * message.
 */
package com.peltero.saas.vm;

import com.peltero.ocr.ui.OcrControl;
import com.peltero.saas.ServiceResultListener;
import com.peltero.saas.consts.ServiceType;

import java.util.Map;

/**
 * OCR服务：把证件图像发给服务端，结束后关闭采集页
 */
public class OcrViewModelController extends DefaultViewModelController {

    public OcrViewModelController(Map<String, String> params, ServiceResultListener serviceResultListener) {
        super(params, serviceResultListener);
    }

    public void invokeService(ServiceType serviceType, final OcrControl ocrControl, Map<String, String> map) {
        send(serviceType, map, new Runnable() {
            @Override
            public void run() {
                ocrControl.close();
            }
        });
    }

    /**
     * Unlike faceFail, this passes on the caller's own error code, paired with a fixed message.
     */
    public void ocrFail(ServiceType serviceType, OcrControl ocrControl, String errorCode) {
        ocrControl.close();
        fail(errorCode, "证件识别失败");
    }
}
