/*
 * Persists app flags, timestamps and counters. Some live in two named SharedPreferences files,
 * most go through SPUtils, and the permission-completed flag goes through SPUtil. Each read falls
 * back to a default when nothing is stored. The only in-memory state is AD_KEY, computed on first
 * use. Methods without a Context parameter use the SmoSdkApplication instance.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.fire.SmoSdkApplication;

public final class StoreInfo {

    /**
     * Empty until first use, then the md5 of the package name plus a fixed suffix, so the marker
     * differs per app.
     */
    private static String AD_KEY = "";
    private static final String DATA_ROOT_KEY = "21d23644baa10e1eba75fdd29e179288";
    private static final String DATA_URL_KEY = "e6b391a8d2c4d45902a23a8b6585703d";

    private static String DATA_AD_KEY = "6693eb36db0ca6701a216bd2839cd0a7";

    /**
     * Writes the marker that IsAdEnable treats as ads off; after this call IsAdEnable returns
     * false.
     */
    public static void SetAdEnable() {
        Context context = SmoSdkApplication.getInstance();
        if (AD_KEY.isEmpty())
            AD_KEY = Encryptor.md5(context.getPackageName() + "NO_AD_TRUE");

        SharedPreferences sp = context.getSharedPreferences(DATA_AD_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("V_NO_AD", AD_KEY);
        ed.commit();
    }

    /**
     * True unless the stored marker equals AD_KEY, ignoring case; with nothing stored it returns
     * true.
     */
    public static boolean IsAdEnable() {
        Context context = SmoSdkApplication.getInstance();
        if (AD_KEY.isEmpty())
            AD_KEY = Encryptor.md5(context.getPackageName() + "NO_AD_TRUE");

        SharedPreferences sp = context.getSharedPreferences(DATA_AD_KEY, Context.MODE_PRIVATE);
        String key = sp.getString("V_NO_AD", "");
        return !AD_KEY.equalsIgnoreCase(key);
    }

    public static void SetAdInfo(Context context, String adinfo) {
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("adinfo", adinfo);
        ed.commit();
    }

    public static String GetAdInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        return sp.getString("adinfo", "");
    }

    /**
     * Stores false, so GetIsFirstLaunch returns true until this has been called once.
     */
    public static void SetLauchInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("FIRST_LAUCH", false);
        ed.commit();
    }

    public static boolean GetIsFirstLaunch(Context context) {
        // 与 SetLauchInfo 写入的是同一个文件
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        return sp.getBoolean("FIRST_LAUCH", true);
    }
    public static boolean isUserAgree() {
        return SPUtils.getinstance().getBoolean("is_privacy_agree",false);
    }
    public static void userAgree() {
        SPUtils.getinstance().putBooleanCommit("is_privacy_agree",true);
    }

    public static void saveAad(int a) {
        SPUtils.getinstance().putIntCommit("sp_key_ad_a",a);
    }

    public static int getAad() {
        return SPUtils.getinstance().getInt("sp_key_ad_a",0);
    }
    public static void saveInstallDate() {
        // -1 means no install time is stored yet; only the first call writes one, and later calls
        // keep it.
        long date = SPUtils.getinstance().getLong("sp_key_install_date_total",-1);
        if(date==-1){
            SPUtils.getinstance().putLongApply("sp_key_install_date_total",System.currentTimeMillis());
        }
    }
    public static long getInstalledTime() {
        return SPUtils.getinstance().getLong("sp_key_install_date_total",-1);
    }
    /**
     * Returns the new running total: a stored 30 plus ecpm 20 stores and returns 50.
     */
    public static int saveTotalEcpm(int ecpm) {
        int total = SPUtils.getinstance().getInt("sp_key_total_ecpm");
        total += ecpm;
        SPUtils.getinstance().putIntCommit("sp_key_total_ecpm",total);
        return total;
    }
    public static boolean hasFinishFirstScreen() {
        return SPUtils.getinstance().getBoolean("sp_key_finish_first_screen",false);
    }
    public static void saveFinishFirstScreen() {
        SPUtils.getinstance().putBooleanCommit("sp_key_finish_first_screen",true);
    }
    public static boolean hasPostSplashEvent() {
        return SPUtils.getinstance().getBoolean("sp_key_has_splash_post",false);
    }
    public static void saveSplashEventPost() {
        SPUtils.getinstance().putBooleanCommit("sp_key_has_splash_post",true);
    }
    public static boolean hasPostEcpmEvent() {
        return SPUtils.getinstance().getBoolean("sp_key_has_ecpm_post",false);
    }
    public static void saveEcpmEventPost() {
        SPUtils.getinstance().putBooleanCommit("sp_key_has_ecpm_post",true);
    }
    /**
     * Returns the count before the increment: the first call returns 0 and stores 1.
     */
    public static long getAndIncrementPopTime() {
        long times = SPUtils.getinstance().getLong("sp_key_pop_times",0);
        SPUtils.getinstance().putLongApply("sp_key_pop_times",times+1);
        return times;
    }

    public static long getCurrentPopTime() {
        return SPUtils.getinstance().getLong("sp_key_pop_times",0);
    }

    /**
     * Also returns the old count, so the first refusal returns 0.
     */
    public static int setRefusePermissionCount() {
        int count = SPUtils.getinstance().getInt("permission_refuse_times",0);
        SPUtils.getinstance().putIntApply("permission_refuse_times",count+1);
        return count;
    }

    public static boolean isCanRequestPermission() {
        int count = SPUtils.getinstance().getInt("permission_refuse_times",0);
        // Requests are allowed at counts 0, 4, 8 and so on; counts 1 to 3 block them.
        if(count%4==0) {
            return true;
        }

        return false;
    }

    public static void savePermissionRefuseTime() {
        SPUtils.getinstance().putLongApply("sp_key_permission_refuse_time", System.currentTimeMillis());
    }
    public static long getPermissionRefuseTime() {
        return SPUtils.getinstance().getLong("sp_key_permission_refuse_time", -1);
    }
    public static boolean isCanRequestPermissionForTime() {
        long lastRefuseTime = getPermissionRefuseTime();
        // The limit is 30 minutes, 1,800,000 ms; with no stored time (-1) the difference is about
        // the current epoch time, so the result is true, and abs also lets a clock moved backwards
        // count.
        long diff = Math.abs(System.currentTimeMillis() - lastRefuseTime);
        final boolean ret = diff > 30 * 60 * 1000;
        Utils.i("isCanRequestPermissionForTime diff="+diff+",lastRefuseTime="+lastRefuseTime+",currentTimeMillis()="+System.currentTimeMillis()+",ret="+ret);
        return ret;
    }

    public static void saveLastBaiduSSaverLoadTime() {
        SPUtils.getinstance().putLongApply("sp_key_last_baidu_ssaver_load_time", System.currentTimeMillis());
    }
    public static boolean isEnableBaiduSSaverReload() {
        long lastLoadTime = SPUtils.getinstance().getLong("sp_key_last_baidu_ssaver_load_time",0);
        // The limit is 10 minutes, 600,000 ms; the default of 0 makes the first check true.
        return System.currentTimeMillis() - lastLoadTime > 1000 * 60 * 10;
    }
    public static boolean isPermissionCompleted(Context context) {
        // The flag is read through SPUtil, not SPUtils, and the returned object is cast to
        // boolean, with false when nothing is stored.
        return (boolean) SPUtil.get(context, "is_permission_completed", Boolean.FALSE);
    }
    public static void setPermissionCompleted(Context context, boolean completed) {
        SPUtil.put(context, "is_permission_completed", completed);
    }
}
