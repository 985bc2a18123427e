/*
 * Shows banner, interaction, full-screen video, native and reward-video ads through the NGA SDK.
 * Each show call looks up its scene's code id in properties loaded once from assets, then passes a
 * new AdSession to the SDK as its listener. The session reports load, fail, show, click, reward
 * and close to the statistics callback and forwards them to the caller's IBannerCallBack. Banners
 * go through BannerAdManager, which also receives activity pause, stop and resume through the
 * lifecycle callbacks this single instance registers on the application.
 */
package com.ss.lib_ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGExpressAd;
import cn.sirius.nga.config.AdPlacement;

import com.ss.fire.SmoSdkApplication;
import com.ss.lib_ads.api.BannerAdManager;
import com.ss.lib_ads.enums.SizeType;
import com.ss.lib_ads.utils.ADLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;

/**
 * Entry of the ad library: shows each kind of ad through the NGA SDK with the code id of its scene
 * (assets/ad_scenes.properties) and reports every ad event to the statistics callback. Made on the
 * main thread, since BannerAdManager's Handler takes its looper.
 */
public class AdsManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AdsManager";
    private static final String SCENE_INTERACTION_VIDEO = "interaction_video";
    /**
     * GameTestBase clears this field by reflection after each test, so the name must stay
     * "instance".
     */
    private static AdsManager instance = null;

    private final BannerAdManager mBannerAdManager = new BannerAdManager();
    /**
     * Maps each scene id to its code id; it stays empty when the asset cannot be read.
     */
    private final Properties mCodeIds = new Properties();
    /**
     * One view per scene. A second native ad for the same scene replaces the entry, so
     * closeNativedAd then removes only the newer view.
     */
    private final HashMap<String, View> mNativeViews = new HashMap<>();
    /**
     * Read once, in the constructor; a later rotation does not change it.
     */
    private final int mOrientation;
    private IAdStatisticsCallback mAdStatisticsCallback;
    /**
     * Set by the sessions' OnShow and OnClose through setPlaying.
     */
    private boolean bRewardVideoPlaying = false;
    private boolean bInteractionVideoPlaying = false;

    public static AdsManager GetInstance() {
        if (null == instance) {
            instance = new AdsManager(SmoSdkApplication.getInstance());
        }
        return instance;
    }

    private AdsManager(Application app) {
        mOrientation = app.getResources().getConfiguration().orientation;
        // try-with-resources closes the stream. A missing file is only logged, and every getCodeId
        // then returns "".
        try (InputStream in = app.getAssets().open("ad_scenes.properties")) {
            mCodeIds.load(in);
        } catch (IOException e) {
            ADLog.d(TAG, "ad_scenes.properties: " + e);
        }
        // Registering here forwards the lifecycle of every activity to the banner manager.
        app.registerActivityLifecycleCallbacks(this);
    }

    public void setAdStatisticsCallback(IAdStatisticsCallback callback) {
        mAdStatisticsCallback = callback;
    }

    public int getOrientation() {
        return mOrientation;
    }

    private String getCodeId(String sceneId) {
        return mCodeIds.getProperty(sceneId, "");
    }

    /**
     * A new loader for each request, tied to the given activity.
     */
    private NGAdBase createAdNative(Activity activity) {
        return NGAdSdk.getAdManager().createAdNative(activity);
    }

    private AdPlacement placement(String sceneId) {
        return new AdPlacement.Builder().setCodeId(getCodeId(sceneId)).build();
    }

    public void showBanner(String sceneId, Activity activity, ViewGroup bannerViewGroup, boolean bannerTop, int refreshInterval, IBannerCallBack callBack) {
        // The banner session has no full-screen activity, because BannerAdManager puts the banner
        // into bannerViewGroup itself.
        mBannerAdManager.showAd(sceneId, getCodeId(sceneId), activity, bannerViewGroup, bannerTop, refreshInterval, new AdSession(sceneId, "banner", callBack, null));
    }

    public void showInteractionAd(String sceneId, Activity activity, int x, int y, IBannerCallBack callBack) {
        // Once loaded, the session shows this ad full screen on the activity.
        createAdNative(activity).loadInteractionExpressAd(placement(sceneId), new AdSession(sceneId, "interaction", callBack, activity));
    }

    public void showInteractionVideoAd(Activity activity, int x, int y, IBannerCallBack callBack, boolean flag) {
        // The scene is fixed. The ad type "interaction_video" is the one setPlaying matches, so
        // bInteractionVideoPlaying follows this ad.
        createAdNative(activity).loadFullScreenVideoAd(placement(SCENE_INTERACTION_VIDEO), new AdSession(SCENE_INTERACTION_VIDEO, "interaction_video", callBack, activity));
    }

    /**
     * With SizeType.Percent, x and y place the ad's top left corner in percent of the screen's
     * width and height. Without a container the ad goes over the activity's content.
     */
    public void showNativeAd(String sceneId, Activity activity, SizeType sizeType, ViewGroup container, int x, int y, boolean flag, IBannerCallBack callBack) {
        // The anonymous subclass replaces the full-screen show with placing the express view in
        // the layout.
        createAdNative(activity).loadNativeExpressAd(placement(sceneId), new AdSession(sceneId, "native", callBack, null) {
            @Override
            void show(NGExpressAd ad) {
                View view = ad.getExpressAdView();
                // Recorded before the view is placed, so closeNativedAd can find it.
                mNativeViews.put(sceneId, view);
                if (container != null) {
                    container.addView(view);
                    // In a container the view keeps that container's default layout, and x and y
                    // are not applied.
                    return;
                }
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
                // The multiplication comes before the division so the integer math keeps
                // precision: 1080 px wide with x = 25 gives 1080 * 25 / 100 = 270 px.
                params.leftMargin = dm.widthPixels * x / 100;
                params.topMargin = dm.heightPixels * y / 100;
                // Placed in the activity's content FrameLayout, where the gravity and margins take
                // effect.
                activity.addContentView(view, params);
            }
        });
    }

    public void closeNativedAd(String sceneId) {
        // remove gives null for an unknown or already closed scene, so a repeated close does
        // nothing.
        View view = mNativeViews.remove(sceneId);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void showRewardVideo(String sceneId, Activity activity, IBannerCallBack callBack) {
        // The reward reaches only the statistics callback through onRewardVerify; IBannerCallBack
        // has no method for it.
        createAdNative(activity).loadRewardVideoAd(placement(sceneId), new AdSession(sceneId, "reward", callBack, activity));
    }

    public boolean IsRewardVideoPlaying() {
        return bRewardVideoPlaying;
    }

    public boolean IsInteractionVideoPlaying(String sceneId) {
        return bInteractionVideoPlaying;
    }

    /**
     * Any other ad type leaves both flags as they are.
     */
    private void setPlaying(String adType, boolean playing) {
        if ("reward".equals(adType)) {
            bRewardVideoPlaying = playing;
        } else if ("interaction_video".equals(adType)) {
            bInteractionVideoPlaying = playing;
        }
    }

    /**
     * One ad request: takes the SDK's callbacks, reports each event to the statistics callback
     * and passes it on to the caller's callback, which may be null.
     */
    private class AdSession implements IBannerCallBack, NGAdBase.ExpressAdListener,
            NGExpressAd.ExpressAdInteractionListener, NGExpressAd.AdCloseListener {
        private final IAdStatisticsCallback.AdStatisInfo info;
        private final IBannerCallBack callBack;
        private final Activity fullScreenActivity;

        /** fullScreenActivity: where a loaded ad shows full screen, or null. */
        AdSession(String sceneId, String adType, IBannerCallBack callBack, Activity fullScreenActivity) {
            this.info = new IAdStatisticsCallback.AdStatisInfo(sceneId, adType);
            this.callBack = callBack;
            this.fullScreenActivity = fullScreenActivity;
        }

        /**
         * Does nothing while no statistics callback is set, so events before
         * setAdStatisticsCallback are dropped.
         */
        private void report(BiConsumer<IAdStatisticsCallback, IAdStatisticsCallback.AdStatisInfo> event) {
            if (mAdStatisticsCallback != null) {
                event.accept(mAdStatisticsCallback, info);
            }
        }

        /** Puts a loaded ad on the screen; the banner's is BannerAdManager's work. */
        void show(NGExpressAd ad) {
            // Covers the interaction, interaction-video and reward sessions; each is shown by
            // showInteractionExpressAd on its activity.
            if (fullScreenActivity != null) {
                ad.showInteractionExpressAd(fullScreenActivity);
            }
        }

        @Override
        public void onError(int code, String msg) {
            ADLog.d(TAG, info.adType + " onError:" + code + "," + msg);
            report(IAdStatisticsCallback::onAdLoadFailEvent);
            // A load failure reaches the caller as OnShowFailed with the SDK's message; the
            // playing flags are untouched.
            OnShowFailed(msg);
        }

        @Override
        public void onExpressAdLoad(List<NGExpressAd> ads) {
            report(IAdStatisticsCallback::onAdLoadEvent);
            // Only the first ad of the list is used.
            NGExpressAd ad = ads.get(0);
            // Both listeners are set before show, so the ad's show, click and close come back to
            // this session.
            ad.setExpressInteractionListener(this);
            ad.setAdCloseListener(this);
            show(ad);
        }

        @Override
        public void onAdShow(View view, int type) {
            // The SDK's show event carries no eCPM, so 0 is passed on.
            OnShow(0);
        }

        @Override
        public void onAdClicked(View view, int type) {
            OnClick();
        }

        @Override
        public void onRewardVerify() {
            report(IAdStatisticsCallback::onAdRewardEvent);
        }

        @Override
        public void onAdClose() {
            // The scene id goes to the caller as pos.
            OnClose(info.sceneId);
        }

        @Override
        public void OnShow(double ecpm) {
            // The flag is set before the callbacks run, so IsRewardVideoPlaying already returns
            // true inside them.
            setPlaying(info.adType, true);
            report(IAdStatisticsCallback::onAdShowEvent);
            if (callBack != null) {
                callBack.OnShow(ecpm);
            }
        }

        @Override
        public void OnShowFailed(String error) {
            if (callBack != null) {
                callBack.OnShowFailed(error);
            }
        }

        @Override
        public void OnClose(String pos) {
            // Cleared before the callbacks, so a caller starting the next ad in OnClose sees the
            // flag false.
            setPlaying(info.adType, false);
            report(IAdStatisticsCallback::onAdCloseEvent);
            if (callBack != null) {
                callBack.OnClose(pos);
            }
        }

        @Override
        public void OnClick() {
            report(IAdStatisticsCallback::onAdClickEvent);
            if (callBack != null) {
                callBack.OnClick();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mBannerAdManager.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mBannerAdManager.onActivityStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mBannerAdManager.onActivityResumed(activity);
    }

    /**
     * Left empty: the banner manager needs only pause, stop and resume.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
