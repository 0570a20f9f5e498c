/*
 * Shows short toasts; showNetError uses the app's net_exception string resource as its message.
 */
package com.lc.yiquan.util;

import android.content.Context;
import android.widget.Toast;

import com.lc.yiquan.R;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNetError(Context context) {
        showToast(context, context.getString(R.string.net_exception));
    }
}
