// Stand-in for the xuan HTTP library: hands each request on to okhttp3, parses the answer with
// fastjson and calls back on the main thread.
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.xuan.xuanhttplibrary.okhttp.callback.AbstractCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final boolean post;
    private String url;
    private final Map<String, String> params = new HashMap<>();

    private HttpUtils(boolean post) {
        this.post = post;
    }

    public static HttpUtils get() {
        return new HttpUtils(false);
    }

    public static HttpUtils post() {
        return new HttpUtils(true);
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public HttpUtils build() {
        return this;
    }

    public void execute(AbstractCallback<?> callback) {
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            params.forEach(body::add);
            request.url(url).post(body.build());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            params.forEach(query::addQueryParameter);
            request.url(query.build());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    String body = r.body().string();
                    main.post(() -> callback.deliver(body));
                } catch (Exception e) {
                    main.post(() -> callback.onError(call, e));
                }
            }
        });
    }
}
