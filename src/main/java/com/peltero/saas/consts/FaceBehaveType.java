package com.peltero.saas.consts;

/**
 * 人脸采集方式
 */
public enum FaceBehaveType {
    /**
     * Chosen by the caller of samePersonAuth and passed on to startService.
     */
    TYPE_BLUR,//静默采集
    TYPE_CLEAR,//清晰人脸采集
    TYPE_LIVE//动作活体
}
