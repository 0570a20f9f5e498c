// Stand-in for the card reader's ID card capture screen. There is no camera: the picture file named
// by the setting ocr.picture stands for what the camera sees, and is handed on as soon as the screen
// opens (fullidcardPath with idcardSide 1 front / 2 back). No such file: onFail with NO_PICTURE.
package com.peltero.ocr.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OcrIdCardActivity extends Activity implements OcrControl {
    public static final String CODE_NO_PICTURE = "NO_PICTURE";
    private static final String EXTRA_SIDE = "side";
    private static OcrResultListener listener;
    private ProgressDialog loading;

    public static void startIdCardFront(Context context, OcrResultListener listener) {
        start(context, OcrIdCardActivity.class, "1", listener);
    }

    public static void startIdCardBack(Context context, OcrResultListener listener) {
        start(context, OcrIdCardActivity.class, "2", listener);
    }

    static void start(Context context, Class<?> screen, String side, OcrResultListener listener) {
        OcrIdCardActivity.listener = listener;
        context.startActivity(new Intent(context, screen).putExtra(EXTRA_SIDE, side));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final OcrResultListener current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String picture = System.getProperty("ocr.picture");
                if (picture == null || !new File(picture).isFile()) {
                    current.onFail(OcrIdCardActivity.this, CODE_NO_PICTURE);
                    return;
                }
                Map<String, String> result = new HashMap<>();
                String side = getIntent().getStringExtra(EXTRA_SIDE);
                if ("bank".equals(side)) {
                    result.put("bankcardImgPath", picture);
                } else {
                    result.put("fullidcardPath", picture);
                    result.put("idcardSide", side);
                }
                current.onSuccess(OcrIdCardActivity.this, result);
            }
        });
    }

    @Override
    public void showLoading() {
        loading = ProgressDialog.show(this, null, "识别中...");
    }

    @Override
    public void close() {
        if (loading != null) {
            loading.dismiss();
        }
        finish();
    }
}
