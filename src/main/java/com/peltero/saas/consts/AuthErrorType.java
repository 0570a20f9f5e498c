/*
 * Each error type carries a fixed code string, returned by getErrCode.
 */
package com.peltero.saas.consts;

/**
 * 错误类型
 */
public enum AuthErrorType {
    BIZ_ERR("1001");

    private final String errCode;

    AuthErrorType(String errCode) {
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
