// Stand-in for the face SDK's result callback.
package com.peltero.face.ui;

import com.peltero.face.help.FaceMotion;

import java.util.HashMap;

public interface FaceResultListener {
    void faceResult(FaceControl control, HashMap<String, String> base64Image, String bestImage);

    void faceScanFailed(FaceControl control, String code, FaceMotion motion);
}
