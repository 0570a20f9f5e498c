// Stand-in for the card reader's result callback.
package com.peltero.ocr.ui;

import java.util.Map;

public interface OcrResultListener {
    void onSuccess(OcrControl ocrControl, Map<String, String> paramsMap);

    void onFail(OcrControl ocrControl, String errorCode);
}
