/*
 * Holds one server reply as a result code, an error message and a JSON payload, all fixed at
 * construction. Callers check isSuccess before they read the payload.
 */
package com.peltero.saas.network;

import org.json.JSONObject;

/**
 * 服务端返回：code为"0000"时成功
 */
public class NetResponse {
    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_NET_ERROR = "9999";

    private final String code;
    private final String errorMsg;
    private final JSONObject data;

    public NetResponse(String code, String errorMsg, JSONObject data) {
        this.code = code;
        this.errorMsg = errorMsg;
        this.data = data;
    }

    public boolean isSuccess() {
        // The constant is the receiver, so a null code counts as a failure instead of throwing.
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public JSONObject getData() {
        return data;
    }
}
