/*
 * Opens an agreement screen. start puts the type into the intent, and onCreate uses it to index
 * two parallel string arrays, one for the title and one for the text. The screen is a padded
 * TextView inside a ScrollView, built in code rather than from a layout.
 */
package com.lc.yiquan.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lc.yiquan.R;
import com.lc.yiquan.ui.base.BaseActivity;

/**
 * Shows an agreement: type 0 the privacy policy, 1 the user agreement.
 */
public class PrivacyAgreeActivity extends BaseActivity {

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, PrivacyAgreeActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra gives 0; the type must be a valid index into both arrays.
        int type = getIntent().getIntExtra("type", 0);
        setTitle(getResources().getStringArray(R.array.agreement_titles)[type]);
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText(getResources().getStringArray(R.array.agreement_texts)[type]);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
