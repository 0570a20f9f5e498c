/*
 * Holds one process-wide counter, starting at zero, that callers read, bump and reset directly.
 */
package com.peltero.saas.util;

/**
 * 人脸采集没有最佳图像的次数
 */
public class FailTimes {
    public static int failTimes = 0;
}
