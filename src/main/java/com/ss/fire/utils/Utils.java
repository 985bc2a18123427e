/*
 * Shared helpers: a foreground flag kept by whoever calls onMainActivityResume and
 * onMainActivityPause, a random range, the clock, an info log, and manifest meta-data lookups for
 * the channel and the analytics key.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ss.fire.SmoSdkApplication;

import java.util.Random;

public class Utils {
    private static final String TAG = "Utils";
    private static Random mRandom = new Random();
    /**
     * Holds only what the resume and pause calls report; nothing here watches the activity.
     */
    private static boolean bMainActivityInForeground = false;
    private static String mCurrentActivity = "";

    public static boolean IsMainActivityInForeground() {
        return bMainActivityInForeground;
    }

    public static void onMainActivityResume() {
        bMainActivityInForeground = true;
    }

    public static void onMainActivityPause() {
        bMainActivityInForeground = false;
    }

    public static void setCurrentActivity(String className) {
        mCurrentActivity = className;
    }

    /**
     * Both ends are included, e.g. (1, 10000) gives 1 to 10000.
     */
    public static int getRandomNum(int min, int max) {
        // nextInt needs a positive bound, so max must not be below min. When max equals min the
        // bound is 1 and the result is always min.
        return min + mRandom.nextInt(max - min + 1);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * Reads through SmoSdkApplication's context, so this works only after the application exists.
     */
    public static String getUMengKey() {
        return getMetaData(SmoSdkApplication.getContext(), "UMENG_APPKEY");
    }

    /**
     * A value of the manifest's application meta-data, or "" when it is absent.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // Bundle.getString returns the default when the key is absent or its value is not a
            // String. A meta-data value the manifest holds as a number therefore also gives "".
            return data == null ? "" : data.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
