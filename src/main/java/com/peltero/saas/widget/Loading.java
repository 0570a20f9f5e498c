/*
 * Keeps one app-wide progress dialog that the user cannot cancel. showLoading opens it unless one
 * is already showing, and closeLoading dismisses it and forgets it.
 */
package com.peltero.saas.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框
 */
public class Loading {
    private static final Loading instance = new Loading();
    private ProgressDialog dialog;

    public static Loading getInstance() {
        return instance;
    }

    public void showLoading(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // An Activity that is already finishing gets no dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void closeLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // always builds a fresh dialog.
        dialog = null;
    }
}
