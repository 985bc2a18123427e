/*
 * Application class that loads a native library and passes the base context and the application to
 * native hooks before any other setup. It tracks foreground and background changes by counting
 * started activities, and shows the splash when the main activity comes back to the foreground. In
 * the process whose name equals the package name, it sets an ad statistics callback and starts
 * polling a cloud eCPM config until one request succeeds. It starts UMeng analytics fully only
 * after the user agrees and otherwise only pre-initialises it.
 */
package com.ss.fire;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.fire.unitybridge.GameLoader;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.AdStatisticsHelper;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.ProcessUtils;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.UMengEvent;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IAdStatisticsCallback;
import com.ss.lib_ads.utils.ADLog;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SmoSdkApplication extends Application {
    private static SmoSdkApplication mInstance;
    private static Context mCbContext;
    /**
     * Number of activities that are started but not yet stopped; the moves from 0 to 1 and from 1
     * to 0 mark foreground and background.
     */
    private int nCount = 0;
    private static long nNotActiveTime = 0;
    public static long lastPresentRealtime = 0;
    private static Context mContext;

    private static Handler mHandler = new Handler();
    private static String mChannel = "";
    private static boolean bInitAd = false;
    private static long delayMill = 500;
    /**
     * Retries the config fetch with a delay that grows by 100 ms each time, until an async
     * response sets ecpmSuccess.
     */
    private static Runnable mRunnable = new Runnable() {
        public void run() {
            ecpm();
            if (!ecpmSuccess) {
                delayMill += 100;
                mHandler.postDelayed(this, delayMill);
            }
        }
    };
    /**
     * Posts the first retry 500 ms later while delayMill is still at its first value.
     */
    public static void StartAdTask() {
        mHandler.postDelayed(mRunnable, delayMill);
    }

    public static long lastEcpmTime = 0;
    public static boolean ecpmSuccess = false;

    /**
     * Sends at most one request per 1500 ms; starting at 500 ms, runs at 1100 and 1800 are skipped
     * (600 and 1300 ms since the last request) and the run at 2600 sends again.
     */
    private static void ecpm(){
        if(!ecpmSuccess){
            long curTime = System.currentTimeMillis();
            if(curTime - lastEcpmTime >= 1500){
                lastEcpmTime = System.currentTimeMillis();
                // The config name is built from the package name, so each app fetches its own
                // file.
                String cfgName = "e_" + getInstance().getPackageName() + ".json";
                getEcpmCloudCfg(getInstance().getApplicationContext(), mChannel, cfgName);
            }
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static void getEcpmCloudCfg(final Context context, final String chan, String ecpmCfg) {
        // The base address can be overridden through a JVM system property; otherwise the built-in
        // default is used.
        String url = System.getProperty("ecpm.cloud.url", "https://cloud-config.example/") + ecpmCfg;
        ADLog.d("getEcpmCloudCfg:" + url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures only log; the retry runnable keeps polling because ecpmSuccess stays
                // false.
                ADLog.d("E Ex:" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // Set before the body is read, so polling stops even if reading the body
                        // or initEcpmConfig throws.
                        ecpmSuccess = true;
                        String str = response.body().string();
                        ControlHelper.getInstance().initEcpmConfig(context, chan, str);
                    } else if (response.code() == 404) {
                        ADLog.d("E:404");
                    }
                } catch (Exception e) {
                    ADLog.d("E Ex1:" + e.toString());
                } finally {
                    // Closing in finally releases the response on both the success path and the
                    // exception path.
                    response.close();
                }
            }
        });
    }

    static {
        // Loaded when the class initialises, before any of the native methods below can be called.
        System.loadLibrary("unity-core");
    }

    /**
     * Returns null until onCreate has run past the native hook and disableAPIDialog.
     */
    public static SmoSdkApplication getInstance() {
        return mInstance;
    }

    private native void onCreate(Application application, AssetManager manager);

    private native void attachBContext(Context context);

    /**
     * Uses reflection to set ActivityThread's mHiddenApiWarningShown to true; on an older API
     * level it returns early, and if the method or field cannot be reached the exception is
     * printed and startup continues.
     */
    private void disableAPIDialog() {
        //如果是9.0及以上的版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            //先获取到当前的ActivityThread对象
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            //拿到原始的 mHiddenApiWarningShown 成员变量,调用setAccessible(true)后可以修改它的值
            Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(currentActivityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGlobeActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override

            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Utils.i("onActivityPaused:" + activity);
                // Matches on the simple class name, ignoring case, so any activity class with that
                // simple name counts.
                if (activity.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName()))
                {
                    Utils.onMainActivityPause();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String className = activity.getClass().getName();
                Utils.setCurrentActivity(className);
                Utils.i("onActivityResumed:" + className + "," + MainActivity.class.getCanonicalName());
                // Compares the full runtime name with the canonical name; for a top-level class
                // the two are the same.
                if (className.equalsIgnoreCase(MainActivity.class.getCanonicalName()))
                {
                    Utils.onMainActivityResume();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                String className = activity.getClass().getName();
                Utils.setCurrentActivity(className);
                Utils.i("onActivityStarted:" + nCount + " activity=" + activity + " className=" + className);
                // Only the move from no started activities to one is treated as coming to the
                // foreground.
                if (nCount == 0) {
                    Utils.i("切到前台");
                    // The splash is shown only when the activity coming to the front is the main
                    // activity and GameLoader.bShow is set.
                    if (className.equals("com.fire.unitybridge.MainActivity") && GameLoader.bShow) {
                        MainActivity.ShowSplash();
                    }

                }
                nCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Utils.i("onActivityStopped:" + nCount + " activity=" + activity);
                nCount--;
                // Clamped at zero so a stop without a matching counted start cannot drive the
                // count negative.
                if (nCount < 0)
                    nCount = 0;
                if (nCount == 0) {
                    Utils.i("切到后台");
                    // Records when the app went to the background.
                    nNotActiveTime = Utils.getCurTime();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    /**
     * Returns false for an empty manufacturer; otherwise matches "bbk" anywhere, or a "vivo"
     * prefix, in the lowercased name.
     */
    public static boolean isVivoMobile() {
        String manufacturer = Build.MANUFACTURER;  // 获取生产厂商信息
        if (TextUtils.isEmpty(manufacturer)) {
            ADLog.d("Build.MANUFACTURER is null");
            return false;
        } else {
            ADLog.d("Build.MANUFACTURER is " + manufacturer);
        }
        return manufacturer.toLowerCase().contains("bbk") || manufacturer.toLowerCase().startsWith("vivo");
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is attached first, then the native hook runs, then MultiDex is
        // installed.
        super.attachBaseContext(base);
        attachBContext(base);
        // Stores the base context, not the application context.
        mContext = base;
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The native hook runs before any Java setup, including setting mInstance.
        onCreate(this, getAssets());
        disableAPIDialog();
        mInstance = this;
        boolean bVivo = isVivoMobile();
        setConfig(bVivo);
        nNotActiveTime = Utils.getCurTime();
        initGlobeActivity();

        // Other processes of the app skip ad and analytics setup; only the process named after the
        // package continues.
        String proName = ProcessUtils.getProcessName(this);
        if (proName.equals(getPackageName())) {
            AdsManager.GetInstance().setAdStatisticsCallback(new IAdStatisticsCallback() {
                @Override
                public void onAdLoadEvent(AdStatisInfo adStatisInfo) {

                }

                @Override
                public void onAdLoadFailEvent(AdStatisInfo adStatisInfo) {

                }

                @Override
                public void onAdClickEvent(AdStatisInfo adStatisInfo) {

                }

                @Override
                public void onAdShowEvent(AdStatisInfo adStatisInfo) {

                }

                @Override
                public void onAdCloseEvent(AdStatisInfo adStatisInfo) {

                }

                @Override
                public void onAdRewardEvent(AdStatisInfo adStatisInfo) {

                }
            });
            String channel = Utils.getChannelId(this);
            mChannel = channel;
            // Ad statistics start only once the stored permission flag is complete.
            if (StoreInfo.isPermissionCompleted(getApplicationContext())) {
                AdStatisticsHelper.init(getApplicationContext());
            }
            StartAdTask();

            String umengKey = Utils.getUMengKey();
            // Full analytics start only after the stored user-consent flag is set; otherwise only
            // preInit runs with the same key and channel.
            if (StoreInfo.isUserAgree()) {
                Utils.i("app channel=" + channel + " umeng=" + umengKey);
                UMConfigure.init(this, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
                UMConfigure.setLogEnabled(false);
                UMengEvent.Init(this);
            }else{
                UMConfigure.preInit(this, umengKey, channel);
            }
        }
    }

    /**
     * Receives the result of isVivoMobile during onCreate.
     */
    public native void setConfig(boolean isVivo);
}
