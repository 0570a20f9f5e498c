// Stand-in for the face SDK's live-check motions.
package com.peltero.face.help;

public enum FaceMotion {
    BLINK, OPEN_MOUTH, SHAKE_HEAD, NOD_HEAD
}
