package com.lc.yiquan.util;

import java.util.Locale;

public class StringUtils {

    /**
     * Yuan with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String getMoney(double money) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.2f", money);
    }
}
