// Stand-in for the xuan HTTP library: an answer whose data is one object.
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class BaseCallback<T> extends AbstractCallback<ObjectResult<T>> {
    private final Class<T> clazz;

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected ObjectResult<T> parse(JSONObject json) {
        ObjectResult<T> result = new ObjectResult<>();
        fill(result, json);
        if (clazz != Void.class) {
            result.setData(json.getObject("data", clazz));
        }
        return result;
    }
}
