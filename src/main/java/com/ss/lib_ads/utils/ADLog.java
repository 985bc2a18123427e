/*
 * Writes to Android's log at debug or info level, under the tag "ADLog" or one the caller gives.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

public final class ADLog {
    private static final String TAG = "ADLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
