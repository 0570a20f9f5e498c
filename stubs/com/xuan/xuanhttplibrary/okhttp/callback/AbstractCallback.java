// Stand-in for the xuan HTTP library: what both callbacks share.
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

public abstract class AbstractCallback<R extends Result> {

    protected abstract R parse(JSONObject json);

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    public void deliver(String body) {
        R result;
        try {
            result = parse(JSON.parseObject(body));
        } catch (RuntimeException e) {
            onError(null, e);
            return;
        }
        onResponse(result);
    }

    static void fill(Result result, JSONObject json) {
        result.setResultCode(json.getIntValue("resultCode"));
        result.setResultMsg(json.getString("resultMsg"));
    }
}
