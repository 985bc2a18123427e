/*
 * Tests AdsManager and BannerAdManager with the ad views that NGExpressAd builds: child 0 is the
 * label "AD " plus the kind, child 1 the close word. setUpActivity builds a plain Activity and
 * logs each statistics event as "<adType> <event>" into events, next to the banner callback's
 * entries, so the order of both can be checked. Time moves by idling the main looper: banners
 * refresh on a timer while the page is in front. Also checks AutoTask.ShowAd's type-to-ad mapping
 * and BorderLightView's drawing.
 */
package com.ss.lib_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ess.game.GameTestBase;
import com.ss.fire.AutoTask;
import com.ss.lib_ads.api.BannerAdManager;
import com.ss.lib_ads.effect.BorderLightView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AdsTest extends GameTestBase {
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    private final IBannerCallBack callBack = new IBannerCallBack() {
        public void OnShow(double ecpm) { events.add("OnShow"); }
        public void OnShowFailed(String error) { events.add("OnShowFailed"); }
        public void OnClose(String pos) { events.add("OnClose " + pos); }
        public void OnClick() { events.add("OnClick"); }
    };

    @Before
    public void setUpActivity() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AdsManager.GetInstance().setAdStatisticsCallback(new IAdStatisticsCallback() {
            public void onAdLoadEvent(AdStatisInfo info) { events.add(info.adType + " load"); }
            public void onAdLoadFailEvent(AdStatisInfo info) { events.add(info.adType + " loadFail"); }
            public void onAdClickEvent(AdStatisInfo info) { events.add(info.adType + " click"); }
            public void onAdShowEvent(AdStatisInfo info) { events.add(info.adType + " show"); }
            public void onAdCloseEvent(AdStatisInfo info) { events.add(info.adType + " close"); }
            public void onAdRewardEvent(AdStatisInfo info) { events.add(info.adType + " reward"); }
        });
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    private FrameLayout topView() {
        return (FrameLayout) content().getChildAt(content().getChildCount() - 1);
    }

    /** The ad placeholder's label and close word. */
    private TextView label(ViewGroup ad) {
        return (TextView) ad.getChildAt(0);
    }

    private View closeWord(ViewGroup ad) {
        return ad.getChildAt(1);
    }

    @Test
    public void bannerShowsAtTheBottomAndRefreshesWhileInFront() {
        // Banner scene with no group of the caller's and a 30 s refresh; idle(0) runs the load
        // posted on the main looper.
        AdsManager.GetInstance().showBanner("banner", activity, null, false, 30, callBack);
        idle(0);
        FrameLayout container = topView();
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner container is added at the bottom centre of the content.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        assertEquals("AD BANNER", label(banner).getText().toString());
        // The statistics show event comes before the callback's OnShow.
        assertEquals("[banner show, OnShow]", events.toString());

        banner.performClick();
        assertEquals("OnClick", events.get(events.size() - 1));

        // After 30 s a new banner replaces the old one, making two OnShow entries.
        idle(30);
        assertNotSame(banner, container.getChildAt(0));
        assertEquals(2, events.stream().filter("OnShow"::equals).count());

        controller.pause().stop();
        idle(120);
        // Stopped for 120 s, the page gets no refresh.
        assertEquals(2, events.stream().filter("OnShow"::equals).count());
        controller.restart().resume();
        idle(31);
        // Back in front, the refresh resumes and adds one more show.
        assertEquals(3, events.stream().filter("OnShow"::equals).count());
    }

    @Test
    public void dislikeClosesTheBannerAndStopsTheRefresh() {
        AdsManager.GetInstance().showBanner("banner", activity, null, false, 30, callBack);
        idle(0);
        FrameLayout container = topView();
        // The banner has a dislike callback set, so its close word empties the container and
        // reports OnClose.
        closeWord((ViewGroup) container.getChildAt(0)).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals("OnClose ali", events.get(events.size() - 1));
        int shows = events.size();
        idle(150);
        // After a dislike no refresh comes back.
        assertEquals(shows, events.size());
        // Coming back to the page does not bring the dismissed banner back.
        controller.pause().stop();
        controller.restart().resume();
        idle(150);
        assertEquals(shows, events.size());
    }

    @Test
    public void showingTheBannerAgainKeepsOneRefreshAndHidesTheOldPagesStrip() {
        AdsManager.GetInstance().showBanner("banner", activity, null, false, 30, callBack);
        idle(10);
        AdsManager.GetInstance().showBanner("banner", activity, null, false, 30, callBack);
        idle(35);
        // Shows come at 0 s and 10 s, and then only at 40 s, when the refresh restarted by the
        // second call fires. That makes 3 shows; a second timer would have added one at 30 s.
        assertEquals(3, events.stream().filter("OnShow"::equals).count());

        FrameLayout container = topView();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdsManager.GetInstance().showBanner("banner", other, null, false, 30, callBack);
        idle(0);
        // Showing a banner on another activity hides the first page's container.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void bannerManagerTakesTheCallersGroupAndCloses() {
        // The manager is read from AdsManager by reflection to test it directly.
        BannerAdManager manager = ReflectionHelpers.getField(AdsManager.GetInstance(), "mBannerAdManager");
        FrameLayout group = new FrameLayout(activity);
        content().addView(group);
        // When the caller passes a group, showAd returns that same group and puts the banner in
        // it.
        assertSame(group, manager.showAd("banner", "102001", activity, group, true, 10, callBack));
        idle(0);
        assertEquals(1, group.getChildCount());
        manager.setFeedContainerHidden(true);
        assertEquals(View.GONE, group.getVisibility());
        manager.setFeedContainerVisible(true);
        assertEquals(View.VISIBLE, group.getVisibility());

        // The refresh interval only grows: 10 leaves it at 30.
        View banner = group.getChildAt(0);
        // A requested 10 s refresh is held at 30 s: same banner at 29 s, a new one at 30 s.
        idle(29);
        assertSame(banner, group.getChildAt(0));
        idle(1);
        assertNotSame(banner, group.getChildAt(0));

        manager.closeAd("test");
        assertEquals(0, group.getChildCount());
        // closeAd empties the group and takes it off the page, and no shows follow.
        assertNull(group.getParent());
        int shows = events.size();
        idle(60);
        assertEquals(shows, events.size());
    }

    @Test
    public void autoTaskShowsEachKindOfAd() {
        // Started with this activity so that ShowAd has somewhere to show.
        AutoTask.StartTask(activity);
        String[] kinds = {"AD INTERSTITIAL", "AD VIDEO", "AD NATIVE", "AD REWARD VIDEO"};
        // Types 1 to 4 map to interstitial, video, native and reward video.
        for (int type = 1; type <= 4; type++) {
            AutoTask.ShowAd(type);
            idle(0);
            assertEquals(kinds[type - 1], label(topView()).getText().toString());
        }
        FrameLayout.LayoutParams nativeParams = (FrameLayout.LayoutParams) content().getChildAt(content().getChildCount() - 2).getLayoutParams();
        // The reward video sits on top, so the native ad is second from top, with its top margin
        // at 40% of the screen height.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 40 / 100, nativeParams.topMargin);

        assertTrue(AdsManager.GetInstance().IsRewardVideoPlaying());
        assertTrue(AdsManager.GetInstance().IsInteractionVideoPlaying(""));
        // The reward video has no dislike callback, so its close word removes it and fires the
        // reward and then the close.
        closeWord(topView()).performClick();
        assertFalse(AdsManager.GetInstance().IsRewardVideoPlaying());
        assertEquals("[reward reward, reward close]", events.subList(events.size() - 2, events.size()).toString());

        // Showing the native ad again replaces the one on screen.
        int count = content().getChildCount();
        AutoTask.ShowAd(3);
        idle(0);
        // Showing the native ad again keeps the child count the same.
        assertEquals(count, content().getChildCount());

        // A scene without a code id fails to load.
        AdsManager.GetInstance().showInteractionAd("unknown", activity, 0, 0, callBack);
        idle(0);
        assertEquals("[interaction loadFail, OnShowFailed]", events.subList(events.size() - 2, events.size()).toString());
    }

    @Test
    public void borderLightViewRunsTheLogoRoundTheRectangle() {
        BorderLightView view = new BorderLightView(activity);
        view.layout(0, 0, 200, 100);
        // start gets the same 200 × 100 size as the layout, and each draw advances the logo.
        view.start(200, 100);
        Bitmap first = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(first));
        Bitmap second = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(second));
        // Logos two steps (2 * 600 / 100) apart, the leading one on the path's start, then one step
        // further on.
        assertEquals(0xFFFFC107, first.getPixel(1, 1));
        assertEquals(0, first.getPixel(6, 1));
        // The copy 80 steps back, fully faded.
        assertEquals(0, first.getPixel(120, 1));
        // The second draw has moved the logo onto (6, 1), which was empty in the first frame.
        assertEquals(0xFFFFC107, second.getPixel(6, 1));
    }
}
