// Stand-in for the face SDK's capture screen control.
package com.peltero.face.ui;

public interface FaceControl {
    void showImage(String base64Image);

    void close();
}
