/*
 * Gives each subclass activity a CoreManager and a Context reference, both set in onCreate, so
 * subclasses must call super.onCreate before using them.
 */
package com.lc.yiquan.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    protected CoreManager coreManager;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        coreManager = new CoreManager(this);
    }
}
