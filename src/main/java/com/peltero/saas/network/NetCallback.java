/*
 * Each execute calls onPreExecute once, then onResponse once with the result.
 */
package com.peltero.saas.network;

/**
 * 网络请求回调，onPreExecute在调用线程，onResponse在主线程
 */
public interface NetCallback {
    void onPreExecute();

    void onResponse(NetResponse response);
}
