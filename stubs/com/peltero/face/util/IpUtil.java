// Stand-in for the face SDK's outside-IP lookup: this machine makes no outside call, so it does nothing.
package com.peltero.face.util;

public class IpUtil {
    public static void initIp() {
    }
}
