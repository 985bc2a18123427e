/*
 * Tests AutoTask, the timer that runs named tasks and shows ads while MainActivity is in front,
 * along with the splash shown on return and CallChecker's message sequences. Time moves only by
 * idling the main looper. Ads are found as the last child of the content frame. launchAgreed
 * stores agreement before building MainActivity so the game shows and the tasks run. draw replaces
 * Utils' random source by reflection so that an ad choice can be forced.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ess.game.GameTestBase;
import com.ess.game.R;
import com.fire.unitybridge.GameLoader;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.CallChecker;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Random;

public class TaskTest extends GameTestBase {
    /**
     * Counts calls to the listener set with AutoTask.setUnityAdListener.
     */
    private int adsLoaded;

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * With agreement stored first, setup skips the privacy dialog and GameLoader shows the game.
     */
    private ActivityController<MainActivity> launchAgreed() {
        StoreInfo.userAgree();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ViewGroup content(MainActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static View topView(MainActivity activity) {
        return content(activity).getChildAt(content(activity).getChildCount() - 1);
    }

    /**
     * Child 0 of an ad view is its label, "AD " followed by the kind.
     */
    private static String topAd(MainActivity activity) {
        return ((TextView) ((ViewGroup) topView(activity)).getChildAt(0)).getText().toString();
    }

    @Test
    public void tickAdvancesOnlyWithMainActivityInFrontAndAdsEnabled() {
        ActivityController<MainActivity> controller = launchAgreed();
        assertTrue(GameLoader.bShow);
        assertTrue(Utils.IsMainActivityInForeground());
        idle(3);
        // Three seconds in front add 3000 ms to the total.
        assertEquals(3000, AutoTask.mTotalTime);
        controller.pause();
        assertFalse(Utils.IsMainActivityInForeground());
        idle(3);
        // While paused, the total stays at 3000.
        assertEquals(3000, AutoTask.mTotalTime);
        controller.resume();
        // With ads turned off, the clock stops even with the activity in front.
        StoreInfo.SetAdEnable();
        idle(3);
        assertEquals(3000, AutoTask.mTotalTime);
    }

    @Test
    public void bannerTaskShowsBannerAndHoldsCooldownAfterClose() {
        // The listener is set before launch so that the first banner load is counted.
        AutoTask.setUnityAdListener(() -> adsLoaded++);
        MainActivity activity = launchAgreed().get();
        idle(1);
        ViewGroup container = (ViewGroup) topView(activity);
        assertEquals(1, adsLoaded);
        assertTrue(AutoTask.mBannerShowed);

        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the banner is its close word; closing it clears mBannerShowed.
        assertFalse(AutoTask.mBannerShowed);
        idle(60);
        // Sixty seconds after the close there is still no banner, because the cooldown counts from
        // the close.
        assertEquals(0, container.getChildCount());
        // Three minutes after the close the banner task shows one again.
        AutoTask.mBannerCloseTime -= 180000L;
        // With the close time moved 180000 ms back, the next tick shows and loads a second banner.
        idle(30);
        assertEquals(1, container.getChildCount());
        assertEquals(2, adsLoaded);
    }

    /** Makes Utils.getRandomNum(1, 10000) give n. */
    private static void draw(int n) {
        ReflectionHelpers.setStaticField(Utils.class, "mRandom", new Random() {
            @Override
            public int nextInt(int bound) {
                // The bound is ignored: every draw is n - 1, which getRandomNum(1, 10000) turns
                // into n.
                return n - 1;
            }
        });
    }

    @Test
    public void playAdTaskShowsByProbAndNotWhileRewardPlays() {
        // ss 0 leaves aad at 0, and in the first 60 s only a banner appears; after saveAad(4) the
        // same draw gives the reward video.
        ControlHelper.getInstance().initEcpmConfig(app, "official",
                "{\"ss\":0,\"tn_auto\":{\"official\":{\"cd\":60,\"prob\":30,\"ads\":[4,1]}}}");
        MainActivity activity = launchAgreed().get();
        // n = 3000 is not below prob 30 * 100: ads.get(0), the reward video.
        draw(3000);
        idle(60);
        // Top view is the banner container; its child 0 is the banner, whose child 0 is the label.
        assertEquals("AD BANNER", ((TextView) ((ViewGroup) ((ViewGroup) topView(activity)).getChildAt(0)).getChildAt(0)).getText().toString());
        StoreInfo.saveAad(4);
        idle(60);
        assertEquals("AD REWARD VIDEO", topAd(activity));
        View reward = topView(activity);
        idle(60);
        // While the reward video is on screen, another 60 s adds nothing on top.
        assertEquals(reward, topView(activity));

        ((ViewGroup) reward).getChildAt(1).performClick();
        // After the close, n = 2999 is below 30 * 100, so ads.get(1) is chosen: type 1, the
        // interstitial.
        draw(2999);
        idle(60);
        assertEquals("AD INTERSTITIAL", topAd(activity));
    }

    private static AutoTask.TaskInfo task(String name, long interval, long delta, long max, int repeat) {
        AutoTask.TaskInfo info = new AutoTask.TaskInfo();
        info.taskName = name;
        info.interval = interval;
        info.delta = delta;
        info.max_interval = max;
        info.repeat = repeat;
        return info;
    }

    @Test
    public void taskListRules() {
        // Read by reflection to see which tasks are still scheduled.
        Map<String, AutoTask.TaskInfo> tasks = ReflectionHelpers.getStaticField(AutoTask.class, "mTaskList");
        Utils.onMainActivityResume();
        // Marks MainActivity as resumed and starts the timer with no activity, so only the tasks
        // below run.
        AutoTask.StartTask(null);
        // Starts at interval 5000, grows by delta 1000 up to max 8000, and has three runs.
        AutoTask.TaskInfo growing = task("grow", 5000, 1000, 8000, 3);
        AutoTask.AddTask(growing, 0);
        AutoTask.AddTask(task("never", 1000, 0, 0, 0), 100000);
        AutoTask.TaskInfo fixed = task("fixed", 4000, 0, 0, -1);
        AutoTask.AddTask(fixed, 4000);
        // AddTask fills the zero max_interval; with interval and delay both 4000, it becomes 4000.
        assertEquals(4000, fixed.max_interval);
        AutoTask.AddTask(task("removed", 1000, 0, 0, -1), 0);
        AutoTask.RemoveTask("removed");

        idle(1);
        // At the first tick (t = 1000), grow runs: interval 5000 + 1000 = 6000, next_time 1000 +
        // 6000 = 7000, repeats 3 - 1 = 2.
        assertEquals(6000, growing.interval);
        assertEquals(7000, growing.next_time);
        assertEquals(2, growing.repeat);
        // repeat 0 drops the task at the first tick, long before its 100000 ms delay.
        assertFalse(tasks.containsKey("never"));
        assertFalse(tasks.containsKey("removed"));

        idle(6);
        // At t = 7000 it runs again: interval 7000, next_time 14000, one run left.
        assertEquals(14000, growing.next_time);
        idle(7);
        assertEquals(8000, growing.interval);
        // At t = 14000 the interval is capped at 8000, the last run uses up the repeats, and the
        // task is removed.
        assertFalse(tasks.containsKey("grow"));

        // fixed ran at 4000, 8000 and 12000, so it is next due at 16000.
        assertEquals(16000, fixed.next_time);
        AutoTask.ResetTaskCD("fixed");
        // ResetTaskCD restarts the wait from now: 14000 + 4000 = 18000.
        assertEquals(18000, fixed.next_time);
        // An unknown name is ignored without an exception.
        AutoTask.ResetTaskCD("unknown");
    }

    @Test
    public void splashOnReturnOnlyOnceTheGameIsShown() {
        // No agreement is stored, so the game is not marked shown and returning adds no view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int views = content(activity).getChildCount();
        controller.pause().stop().restart().resume();
        assertEquals(views, content(activity).getChildCount());

        GameLoader.bShow = true;
        controller.pause().stop().restart().resume();
        // Once bShow is set, returning puts an ImageView on top, which is gone within 2 s.
        assertTrue(topView(activity) instanceof ImageView);
        idle(2);
        assertEquals(views, content(activity).getChildCount());
    }

    @Test
    public void callCheckerMatchesSequencesAndResetsOnStrayMessage() {
        CallChecker checker = new CallChecker();
        assertNull(checker.logMessage("Dismissed:开始"));
        // logMessage returns an event name when a sequence of messages completes and null
        // otherwise.
        assertEquals("Go_Home1", checker.logMessage("Displayed:Home"));

        assertNull(checker.logMessage("Dismissed:Modal - Slime - Completed"));
        assertNull(checker.logMessage("Dismissed:Modal - Slime - Selected"));
        assertNull(checker.logMessage("Dismissed:Gift - Name"));
        // Three dismissals and then this display complete a second, longer sequence.
        assertEquals("Slime_Created_Save", checker.logMessage("Displayed:Select Slime - Play"));

        assertNull(checker.logMessage("Dismissed:开始"));
        // A stray display between the two steps resets the match, so Home alone no longer
        // completes it.
        assertNull(checker.logMessage("Displayed:Other"));
        assertNull(checker.logMessage("Displayed:Home"));
    }
}
