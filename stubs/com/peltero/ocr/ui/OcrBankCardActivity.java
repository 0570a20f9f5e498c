// Stand-in for the card reader's bank card capture screen: the picture file named by the setting
// ocr.picture is handed on as bankcardImgPath.
package com.peltero.ocr.ui;

import android.content.Context;

public class OcrBankCardActivity extends OcrIdCardActivity {

    public static void startBankCard(Context context, OcrResultListener listener) {
        start(context, OcrBankCardActivity.class, "bank", listener);
    }
}
