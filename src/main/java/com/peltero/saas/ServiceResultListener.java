/*
 * Receives one service result: an order number on success, or an error type with a code and a
 * message.
 */
package com.peltero.saas;

import com.peltero.saas.consts.AuthErrorType;

/**
 * 商户接收服务结果的回调
 */
public interface ServiceResultListener {
    /**
     * @param orderNo 服务端生成的订单号
     */
    void success(String orderNo);

    void fail(AuthErrorType errorType, String errorCode, String errMsg);
}
