/*
 * Builds pressed-state button backgrounds from a single drawable resource.
 */
package com.lc.yiquan.ui.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ButtonColorChange {

    /**
     * Gives a button the drawable as its background, darkened while it is pressed.
     */
    public static void rechargeChange(Context context, View view, int drawableRes) {
        // mutate gives this copy its own state, so the dark filter does not spread to other users
        // of the same drawable.
        Drawable pressed = ContextCompat.getDrawable(context, drawableRes).mutate();
        pressed.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it must be added after the pressed one.
        background.addState(new int[]{}, ContextCompat.getDrawable(context, drawableRes));
        view.setBackground(background);
    }
}
