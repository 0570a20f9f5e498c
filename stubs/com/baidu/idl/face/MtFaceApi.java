// Stand-in for the face SDK's entry point (face capture with the camera). It checks the licence id
// like a licence server would and always refuses it, so every capture start reports faceScanFailed.
// No key exists for it.
package com.baidu.idl.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peltero.face.ui.FaceControl;
import com.peltero.face.ui.FaceResultListener;

public class MtFaceApi {
    public static final String CODE_LICENSE_REFUSED = "LICENSE_REFUSED";

    /** The licence server refuses every licenseId, so nothing is kept. */
    public static void init(Context context, String licenseId) {
    }

    public static void startFaceBlur(Context context, int requestCode, String config, FaceResultListener listener) {
        start(listener);
    }

    public static void startFaceClear(Context context, int requestCode, String config, FaceResultListener listener) {
        start(listener);
    }

    public static void startFaceLive(Context context, int requestCode, String config, FaceResultListener listener) {
        start(listener);
    }

    /** Refused licence: no capture screen opens. */
    private static void start(final FaceResultListener listener) {
        final FaceControl noScreen = new FaceControl() {
            @Override
            public void showImage(String base64Image) {
            }

            @Override
            public void close() {
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.faceScanFailed(noScreen, CODE_LICENSE_REFUSED, null);
            }
        });
    }
}
