/*
 * Keeps the application context for analytics and logs that initialization ran.
 */
package com.ss.fire.utils;

import android.content.Context;

/**
 * Analytics events, started after UMConfigure.init.
 */
public class UMengEvent {
    private static Context mContext;

    public static void Init(Context context) {
        mContext = context.getApplicationContext();
        Utils.i("UMengEvent Init");
    }
}
