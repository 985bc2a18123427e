package com.ss.fire.utils;

import android.content.Context;

/**
 * Ad statistics start: keeps the application context and records the install date once.
 */
public class AdStatisticsHelper {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        StoreInfo.saveInstallDate();
    }
}
