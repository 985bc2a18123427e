/*
 * Shows a banner express ad from the NGA SDK in a container on an activity and reloads it on a
 * timer. showAd picks or creates the container and calls loadAd, which builds the placement and
 * starts a load. The load listener renders the first ad into the container. Each impression,
 * error, empty result or not-ready ad posts refreshRunnable to reload after refreshInterval
 * seconds with the stored placement. The activity hooks cancel that pending reload on pause or
 * stop and repost it on resume with what is left of the interval; a dislike or closeAd makes later
 * reloads do nothing.
 */
package com.ss.lib_ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGExpressAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.dislike.NGAdDislike;

import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IBannerCallBack;
import com.ss.lib_ads.utils.ADLog;
import com.ss.lib_ads.utils.ScreenUtil;

import java.util.List;

public class BannerAdManager {
    /**
     * Set by the dislike callback and cleared only by showAd; while true, no reload is scheduled
     * and a pending one does nothing.
     */
    private boolean disliked = false;
    /**
     * Seconds between reloads, starting at 30; showAd and setRefreshInterval only ever raise it,
     * so passing 20 keeps 30 and passing 45 makes it 45.
     */
    private int refreshInterval = 30;
    /**
     * The Handler binds to the looper of the thread that constructs this manager, and
     * refreshRunnable runs there.
     */
    private Handler handler = new Handler();
    public String TAG = "BannerAd";
    private Activity activity;
    private Context context;

    private AdPlacement adPlacement;
    private NGExpressAd expressAd;
    private String codeId;
    private IBannerCallBack bannerCallBack;
    private String sceneId;



    /**
     * Stays 0 until the first impression, so a resume before any impression always takes the
     * 2-second branch.
     */
    private long lastShowTime = 0; // 上次banner广告出现的时间 s
    private ViewGroup expressContainer;
    /**
     * Set only by onAdShow and cleared when the runnable runs or is removed; onActivityResumed
     * posts a reload only while it is false.
     */
    private boolean refreshPosted = false;
    private boolean closed;
    public void onAdEvent(Context context, String province, int ad_id, int ad_potid, float ecpm) {};
    public void onAdEventExtra(Context context, String province, int ad_id, int ad_potid, float ecpm) {};
    /**
     * Acts only for the activity that showAd last used, so no reload is fetched while that page is
     * in the background.
     */
    public void onActivityPaused(Activity activity) {
        ADLog.i(TAG, "onActivityPaused");
        if (this.activity == activity) {
            handler.removeCallbacks(refreshRunnable);
            refreshPosted = false;
            ADLog.i(TAG, "onActivityPaused removeCallbacks");
        }
    }

    /**
     * 定时刷新：容器还在时重新加载banner
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so a later resume can repost. After closeAd the container is null, and
            // after a dislike disliked is true, so a pending reload does nothing.
            refreshPosted = false;
            if (expressContainer != null && !disliked) {
                autoLoad();
            }
        }
    };

    public void onActivityStopped(Activity activity) {
        ADLog.i(TAG, "onActivityStopped");
        if (this.activity == activity) {
            handler.removeCallbacks(refreshRunnable);
            refreshPosted = false;
            ADLog.i(TAG, "onActivityStopped removeCallbacks");
        }
    }

    /**
     * Reposts the reload with the remaining time. With an interval of 30, a last impression at
     * 1000 s and now at 1010 s, t = 30 + 1000 - 1010 = 20 s; if 40 s have passed, t = 2.
     */
    public void onActivityResumed(Activity activity) {
        ADLog.i(TAG, "onActivityResumed:" + refreshPosted);
        long t; // 延迟(秒)
        if (this.activity == activity) {
            long now = System.currentTimeMillis() / 1000;

            if (now - lastShowTime < refreshInterval) {
                // 刷新间隔未到，等待剩余时间
                t = refreshInterval + lastShowTime - now;
            } else {
                t = 2;
            }
            ADLog.i(TAG, "onActivityResumed post t=" + t + "s,mIsPosted=" + refreshPosted + ",now=" + now + ",mCd=" + refreshInterval + ",last=" + lastShowTime);
            // A reload posted by onAdShow is still queued, so posting again would run it twice.
            if (!refreshPosted) {
                handler.postDelayed(refreshRunnable, t * 1000L);
            }
        }
    }


    /**
     * 主动显示banner广告
     */
    public View showAd(String sceneId, String codeId, Activity activity, ViewGroup bannerViewGroup, boolean bannerTop, int refreshInterval, IBannerCallBack bannerCallBack) {
        ADLog.i(TAG, "showAd:" + bannerViewGroup + "," + refreshInterval + "," + codeId);
        // A caller-supplied group is emptied so only the new banner ends up in it.
        if (bannerViewGroup != null) {
            if (bannerViewGroup.getChildCount() > 0) {
                bannerViewGroup.removeAllViews();
            }
        }
        if (refreshInterval > this.refreshInterval) {
            this.refreshInterval = refreshInterval;
        }

        // A new show may reschedule reloads again after an earlier dislike.
        disliked = false;
        this.bannerCallBack = bannerCallBack;
        this.codeId = codeId;
        this.sceneId = sceneId;
        closed = false;
        // 相同页面
        boolean samePage = false;
        // The page counts as the same when the hash codes of the new and previous activities
        // match.
        int hash = activity.hashCode();
        if (this.activity != null) {
            if (hash == this.activity.hashCode()) {
                samePage = true;
            }
        }
        // Must be assigned before createContainer, whose landscape branch converts dp with
        // this.activity.
        this.activity = activity;
        if (!samePage) {
            // On a new page the old container is emptied, hidden and dropped. A caller group
            // replaces it; otherwise a fresh container is added to the activity.
            if (expressContainer != null) {
                expressContainer.removeAllViews();
                expressContainer.setVisibility(View.GONE);
                expressContainer = null;
            }
            if (bannerViewGroup != null) {
                expressContainer = bannerViewGroup;
            } else {
                this.createContainer(activity, bannerTop);
            }
            expressContainer.bringToFront();
        } else if (bannerViewGroup != null){
            expressContainer = bannerViewGroup;
            expressContainer.bringToFront();
        }  else if (expressContainer == null) {
            this.createContainer(activity, bannerTop);
            expressContainer.bringToFront();
        }
        // The load result is rendered asynchronously, so the returned container may still be empty
        // and GONE. A refresh still pending from the last impression is dropped, since this load's
        // impression posts the next one.
        handler.removeCallbacks(refreshRunnable);
        refreshPosted = false;
        loadAd();
        return expressContainer;
    }

    /**
     * 创建banner容器并添加到页面顶部或底部
     * @param activity
     */
    public void createContainer(Activity activity, boolean bannerTop) {
        if (activity == null) {
            return;
        }
        // The orientation comes from the AdsManager singleton, not from the activity's own
        // configuration.
        int screenOrientation = AdsManager.GetInstance().getOrientation();
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // nga sdk banner 规格
            final Resources res = activity.getResources();
            final DisplayMetrics dm = res.getDisplayMetrics();
            int width = dm.widthPixels;
            // Keeps a 6.4:1 ratio, so a 1080 px wide screen gives a 168 px tall container.
            int height = (int)((float) width / 6.4);

            expressContainer = new FrameLayout(activity);

            // Full-width strip pinned to the top or bottom and centred; it stays GONE until
            // renderAd shows an ad.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, bannerTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            expressContainer.setBackgroundColor(Color.WHITE);
            expressContainer.setVisibility(View.GONE);
            // addContentView layers the container over the activity's existing content.
            activity.addContentView(expressContainer, params);
            ADLog.d(TAG,"CreateRelativeLayout " + "竖屏:" + expressContainer + "," + bannerTop + "," + "w:" + width);
            // 横屏
        } else {
            // Landscape uses a fixed 320x50 dp box, centred, rather than the full width.
            final int acceptedWidth = ScreenUtil.dp2px(this.activity, 320f);
            final int acceptedHeight = ScreenUtil.dp2px(this.activity, 50f);
            expressContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(acceptedWidth, acceptedHeight, bannerTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            expressContainer.setBackgroundColor(Color.WHITE);
            expressContainer.setVisibility(View.GONE);
            activity.addContentView(expressContainer, params);
            ADLog.d(TAG,"CreateRelativeLayout " + "横屏:" + expressContainer + "," + bannerTop + "," + "w:" + acceptedWidth);
        }
    }


    private NGExpressAd.ExpressAdInteractionListener expressInteractionListener;
    private NGAdDislike.DislikeInteractionCallback dislikeCallback;

    /**
     * The placement is kept in adPlacement so autoLoad can repeat the same request; the accepted
     * size is 320x50 dp whatever the container's size.
     */
    private void loadAd() {
        ADLog.i(TAG,"loadad");
        AdPlacement.Builder builder = new AdPlacement.Builder();
        builder.setCodeId(codeId);
        int width = ScreenUtil.dp2px(activity, 320);
        int height = ScreenUtil.dp2px(activity, 50f);
        ADLog.i(TAG,"loadad w:" + width + ",h:" + height);
        builder.setImageAcceptedSize(width, height);
        adPlacement = builder.build();
        NGAdBase nativeAd = NGAdSdk.getAdManager().createAdNative(activity);
        // Listeners are rebuilt on each loadAd; autoLoad reuses the ones from the latest loadAd.
        initListeners();
        nativeAd.loadBannerExpressAd(adPlacement, expressAdListener);
    }

    private NGAdBase.ExpressAdListener expressAdListener;


    private void initListeners() {
        expressAdListener = new NGAdBase.ExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                ADLog.d(TAG, "onError: errCode: " + code + ", errMsg: " + msg  + "," + disliked);
                if (!disliked) {
                    // A failed load is retried after a full interval; refreshPosted is not set
                    // here, so a resume may post another reload.
                    handler.postDelayed(refreshRunnable, (refreshInterval) * 1000);
                }
            }

            @Override
            public void onExpressAdLoad(List<NGExpressAd> list) {
                // Only the first ad in the list is rendered.
                if (list != null && list.size() > 0) {
                    ADLog.d(TAG, "onExpressAdLoad:" + list.size());
                    expressAd = list.get(0);
                    renderAd();
                } else {
                    ADLog.d(TAG, "banner load success, but list is null");
                    if (!disliked) {
                        handler.postDelayed(refreshRunnable, (refreshInterval) * 1000);
                    }
                }
            }
        };

        expressInteractionListener = new NGExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                ADLog.d(TAG, "onAdClicked");
                if (bannerCallBack != null) {
                    bannerCallBack.OnClick();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                // Impression time in seconds, which onActivityResumed uses to work out the
                // remaining delay.
                lastShowTime = System.currentTimeMillis() / 1000;
                ADLog.i(TAG, "onAdShow:" + disliked + "," + lastShowTime);

                if (bannerCallBack != null) {
                    bannerCallBack.OnShow(0);
                }
                // Each impression schedules the next reload, unless the banner was disliked.
                if (!disliked) {
                    // Tells onActivityResumed that a reload is already queued.
                    refreshPosted = true;
                    handler.postDelayed(refreshRunnable, (refreshInterval) * 1000);
                }
            }
        };

        dislikeCallback = new NGAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // The banner is cleared and no reload is scheduled; a reload already queued finds
                // disliked set and does nothing.
                disliked = true;
                if (null != expressContainer){
                    expressContainer.removeAllViews();
                }
                if (bannerCallBack != null) {
                    bannerCallBack.OnClose("ali");
                }
                ADLog.d(TAG, "onSelected");
            }

            @Override
            public void onCancel() {

            }
        };

    }

    /**
     * 将加载到的banner添加到容器中展示
     */
    private void renderAd() {
        // Runs from onExpressAdLoad with the ad just stored in expressAd.
        if (expressAd == null) {
            ADLog.d(TAG, "showAd NULL");
            return;
        }
        // A mediated ad that is not ready is dropped without rendering; the load is retried after
        // a full interval, as after onError.
        if (expressAd.getMediationManager() == null || !expressAd.getMediationManager().isReady()){
            ADLog.d(TAG, "showAd not ready");
            if (!disliked) {
                handler.postDelayed(refreshRunnable, (refreshInterval) * 1000);
            }
            return;
        }
        // Listeners are attached before the view is taken, so impressions and dislikes reach the
        // callbacks above.
        expressAd.setExpressInteractionListener(expressInteractionListener);
        expressAd.setDislikeCallback(activity, dislikeCallback);
        expressAd.uploadDislikeEvent("mediation_dislike_event");
        View bannerView = expressAd.getExpressAdView();
        // If closeAd dropped the container between load and render, the ad is not shown and no
        // further reload is posted from here.
        if (bannerView != null && expressContainer != null) {
            ADLog.d(TAG, "showAd addView");
            expressContainer.removeAllViews();
            expressContainer.addView(bannerView);
            expressContainer.setVisibility(View.VISIBLE);
        } else {
            ADLog.d(TAG, "showAd bannerView:" + bannerView + ",mExpressContainer=" + expressContainer);
        }
    }

    /**
     * Repeats the last request with the stored placement and listener, so loadAd must have run at
     * least once before.
     */
    private void autoLoad() {
        ADLog.d(TAG, "autoLoad");
        NGAdBase nativeAd = NGAdSdk.getAdManager().createAdNative(activity);
        nativeAd.loadBannerExpressAd(adPlacement, expressAdListener);
    }

    /**
     * 只支持增大刷新间隔
     * @param refreshInterval
     */
    public void setRefreshInterval(int refreshInterval) {
        // A reload already queued keeps its old delay; the new value applies from the next
        // posting.
        ADLog.i(TAG, "setBannerRefresh:" + this.refreshInterval + "==>" + refreshInterval);
        if (refreshInterval > this.refreshInterval) {
            this.refreshInterval = refreshInterval;
        }
    }

    /**
     * 设置容器显隐
     * @param visible
     */
    public void setFeedContainerVisible(boolean visible) {
        // Does nothing before the first container exists or after closeAd.
        if (expressContainer == null) {
            return;
        }
        if (visible){
            ADLog.i(TAG, "setFeedContainerVisible VISIBLE");
            expressContainer.setVisibility(View.VISIBLE);
        } else {
            ADLog.i(TAG, "setFeedContainerVisible GONE");
            expressContainer.setVisibility(View.GONE);
        }
    }

    public void setFeedContainerHidden(boolean hidden) {
        setFeedContainerVisible(!hidden);
    }

    private String closeReason;
    /**
     * Hides, empties and detaches the container from its parent (a caller-supplied group too),
     * then drops it; a queued reload then finds it null and does nothing.
     */
    public void closeAd(String reason) {
        ADLog.i(TAG, "closeAd:" + reason);
        if (expressContainer != null) {
            setFeedContainerVisible(false);
            if (expressContainer.getChildCount() > 0) {
                expressContainer.removeAllViews();
            }
            ViewGroup parent = (ViewGroup)expressContainer.getParent();
            if (parent != null) {
                parent.removeView(expressContainer);
            }
            expressContainer = null;
        }
        closeReason = reason;
        closed = true;
    }

}
