package com.lc.yiquan.util;

import android.os.SystemClock;
import android.view.View;

public class UiUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static View lastView;
    private static long lastClickTime;

    /**
     * False for a second click on the same view within a second, so a double tap opens one screen.
     */
    public static boolean isNormalClick(View view) {
        long now = SystemClock.uptimeMillis();
        // A different view always passes. Time comes from uptimeMillis, which wall-clock changes
        // do not affect.
        boolean normal = view != lastView || now - lastClickTime >= MIN_CLICK_INTERVAL;
        lastView = view;
        // A blocked click also restarts the interval.
        lastClickTime = now;
        return normal;
    }
}
