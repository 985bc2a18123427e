package com.ess.game;

import com.fire.unitybridge.GameLoader;
import com.ss.fire.AutoTask;
import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Random;

/**
 * Every test runs on the app that Robolectric creates from the manifest. The app's statics outlive
 * a test in the one sandbox, so they are put back after each, before the next app is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SmoSdkApplication app;

    @Before
    public void setUpApp() {
        app = (SmoSdkApplication) RuntimeEnvironment.getApplication();
        // No fetch of the remote config unless a test asks for one.
        SmoSdkApplication.ecpmSuccess = true;
    }

    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(SmoSdkApplication.class, "delayMill", 500L);
        SmoSdkApplication.ecpmSuccess = false;
        SmoSdkApplication.lastEcpmTime = 0;
        AutoTask.StopTask();
        ReflectionHelpers.<Map<?, ?>>getStaticField(AutoTask.class, "mTaskList").clear();
        AutoTask.mTotalTime = 0;
        AutoTask.mBannerShowed = false;
        AutoTask.mBannerCloseTime = 0;
        AutoTask.sUnityAdListener = null;
        GameLoader.bShow = false;
        Utils.onMainActivityPause();
        ReflectionHelpers.setStaticField(Utils.class, "mRandom", new Random());
        UMConfigure.preInitialized = false;
        UMConfigure.initialized = false;
    }
}
