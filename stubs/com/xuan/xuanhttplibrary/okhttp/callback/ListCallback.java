// Stand-in for the xuan HTTP library: an answer whose data is a list.
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

public abstract class ListCallback<T> extends AbstractCallback<ArrayResult<T>> {
    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected ArrayResult<T> parse(JSONObject json) {
        ArrayResult<T> result = new ArrayResult<>();
        fill(result, json);
        JSONArray data = json.getJSONArray("data");
        if (data != null) {
            result.setData(data.toJavaList(clazz));
        }
        return result;
    }
}
