/*
 * Keeps at most one progress dialog in a static field. Showing a new dialog first dismisses the
 * old one, and dismissing clears the field, so a repeat dismiss does nothing.
 */
package com.lc.yiquan.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {
    private static ProgressDialog progressDialog;

    public static void showDefaulteMessageProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, null, "加载中…", true, false);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
