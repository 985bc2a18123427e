/*
 * Converts dp to pixels by screen density, rounding half up.
 */
package com.ss.lib_ads.utils;

import android.content.Context;

public final class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
