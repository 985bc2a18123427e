/*
 * Wraps the "sp_game" preferences file for the whole app, reached through one lazily created
 * instance. The file is looked up on every call through SmoSdkApplication.getContext(), so that
 * context must exist before any call.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.fire.SmoSdkApplication;

/**
 * The app's one preferences file. Each put applies or commits as its name says.
 */
public class SPUtils {
    private static final String SP_NAME = "sp_game";
    private static SPUtils instance = null;

    /**
     * The lock is taken only while the instance is still null, and the check is repeated inside it
     * so only one instance gets created.
     */
    public static SPUtils getinstance() {
        if (null == instance) {
            synchronized (SPUtils.class) {
                if (null == instance) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp() {
        return SmoSdkApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void putStringApply(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    /**
     * commit writes to disk before returning; its boolean result is dropped.
     */
    public void putBooleanCommit(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    /**
     * A missing key gives 0.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public void putIntCommit(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    /**
     * apply returns at once and writes to disk later.
     */
    public void putIntApply(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public void putLongApply(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
