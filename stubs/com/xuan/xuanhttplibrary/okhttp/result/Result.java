// Stand-in for the xuan HTTP library: the app server's answer, resultCode 1 meaning success.
package com.xuan.xuanhttplibrary.okhttp.result;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Result {
    public static final int CODE_SUCCESS = 1;
    private int resultCode;
    private String resultMsg;

    public static boolean checkSuccess(Context ctx, Result result) {
        if (result != null && result.resultCode == CODE_SUCCESS) {
            return true;
        }
        String msg = result == null ? null : result.resultMsg;
        Toast.makeText(ctx, TextUtils.isEmpty(msg) ? "请求失败" : msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
