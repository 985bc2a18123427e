/*
 * Runs a one-second timer that fires named ad tasks on their own schedules while the main activity
 * is in the foreground and ads are enabled. Callers register TaskInfo entries with AddTask, and
 * StartTask begins the tick. Each tick advances a shared clock, fires every task whose next_time
 * has passed, and reschedules or removes it. The banner callback feeds banner state back to the
 * banner task, and ShowAd maps a configured number to a kind of ad.
 */
package com.ss.fire;

import android.app.Activity;
import android.os.Handler;

import com.google.unity.ads.UnityAdListener;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IBannerCallBack;
import com.ss.lib_ads.enums.SizeType;
import com.ss.lib_ads.utils.ADLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AutoTask {
    public static final String TASK_AUTO_SHOW_BANNER = "asb";
    public static final String TASK_AUTO_PLAY_VIDEO = "apv";
    public static final String TASK_AUTO_ADD_PAY_BTN = "aapb";
    public static final String TASK_AUTO_APP_INSTALL = "aains";
    public static final String TASK_AUTO_PLAY_REWARD_VIDEO = "aprv";
    public static final String TASK_AUTO_PLAY_AD = "apad";
    private static Activity mActivity;
    /**
     * Created when the class loads, so it binds to that thread's looper; the tick and everything
     * it calls run on that thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Keyed by taskName, so adding a task under an existing name replaces the old entry; every
     * read and write of the entries is done while holding this map's lock.
     */
    private static HashMap<String, TaskInfo> mTaskList = new HashMap<String, TaskInfo>();
    /**
     * Counts in 1000 ms steps only on ticks where the foreground and ad checks pass, so it is a
     * measure of active time, not wall-clock time; every next_time is measured on this clock.
     */
    public static long mTotalTime = 0;
    public static long mPlayCount = 1;
    public static long deputyCount = 0;
    public static UnityAdListener sUnityAdListener;

    /**
     * Fires due tasks once per second and always reposts itself, even on ticks where nothing runs.
     */
    private static Runnable mRunnable = new Runnable() {
        public void run() {
            // When either check fails, the clock stops, no task fires and no task is removed, so
            // schedules resume from where they were.
            if (Utils.IsMainActivityInForeground() && StoreInfo.IsAdEnable()) {
                mTotalTime += 1000L;

                synchronized (mTaskList) {
                    Iterator<Map.Entry<String, TaskInfo>> items = mTaskList.entrySet().iterator();
                    while (items.hasNext()) {
                        Map.Entry<String, TaskInfo> item = items.next();
                        TaskInfo info = item.getValue();

                        boolean remove = false;
                        if (mTotalTime >= info.next_time) {
                            int type = -1;
                            // Maps a task name to an action type; names not listed here, such as
                            // the video and reward video names, stay at -1 and are only
                            // rescheduled.
                            switch (info.taskName) {
                                case TASK_AUTO_SHOW_BANNER:
                                    type = 0;
                                    break;
                                case TASK_AUTO_ADD_PAY_BTN:
                                    type = 2;
                                    break;
                                case TASK_AUTO_PLAY_AD:
                                    type = 1;
                                    break;
                                case TASK_AUTO_APP_INSTALL:
                                    type = 3;
                                default:
                                    break;
                            }
                            switch (type) {
                                case 0:
                                    ADLog.d("banner " + mBannerShowed);
                                    if (!mBannerShowed) {
                                        long curTime = new Date().getTime();
                                        // The banner is requested only when none is showing and
                                        // either it was never closed or 180000 ms (three minutes)
                                        // have passed since it was closed; for example, a close at
                                        // time T blocks requests until T + 180000.
                                        if (mBannerCloseTime == 0 || curTime - mBannerCloseTime >= 180000L) {
                                            AdsManager.GetInstance().showBanner("banner", mActivity, null, false, 30, mBannerCallBack);
                                        }
                                    }
                                    break;
                                case 1: {
                                    // Bit 4 of getAad acts as a switch for this task; when it is
                                    // clear, the task only logs and is still rescheduled.
                                    if ((StoreInfo.getAad() & 4) == 4) {
                                        ControlHelper.TNAutoAdItem autoShowAdConfig = ControlHelper.getInstance().getAutoShowAdConfig();
                                        // Interval and cap are both overwritten from the cloud
                                        // config each time the task fires, so after the growth
                                        // step below is capped, the period stays at cd seconds;
                                        // for example, cd = 30 gives 30000 ms.
                                        info.interval = autoShowAdConfig.cd * 1000;
                                        info.max_interval = autoShowAdConfig.cd * 1000;
                                        ADLog.i("TASK_AUTO_PLAY_AD interval=" + info.interval);
                                        // The branches below read ads[0] and ads[1], so the
                                        // configured list needs at least two entries.
                                        if (autoShowAdConfig.ads != null) {
                                            if (!AdsManager.GetInstance().IsRewardVideoPlaying() && !AdsManager.GetInstance().IsInteractionVideoPlaying("")) {
                                                int n = Utils.getRandomNum(1, 10000);
                                                // prob is a percent scaled to the 1..10000 range:
                                                // prob 30 gives 3000, so n >= 3000 picks ads[0] and
                                                // n < 3000 picks ads[1].
                                                int prob = autoShowAdConfig.prob * 10000 / 100;
                                                if (n >= prob) {
                                                    ADLog.i("auto ShowAd n=" + n + ">=" + prob + ",type0=" + autoShowAdConfig.ads.get(0));
                                                    ShowAd(autoShowAdConfig.ads.get(0));
                                                } else {
                                                    ADLog.i("auto ShowAd n=" + n + "<" + prob + ",type1=" + autoShowAdConfig.ads.get(1));
                                                    ShowAd(autoShowAdConfig.ads.get(1));
                                                }
                                            }
                                        } else {
                                            ADLog.i("config error");
                                        }
                                    } else {
                                        ADLog.i("TASK_AUTO_PLAY_AD flag=" + StoreInfo.getAad());
                                    }
                                    break;
                                }
                                case 2:
                                    break;
                                case 3:
                                    // StartOpenAppInstall returns false, so this task is not
                                    // removed by this path.
                                    remove = StartOpenAppInstall();
                                    break;
                                default:
                                    break;
                            }

                            // Intervals grow by delta each time the task fires, up to
                            // max_interval; for example, interval 5000, delta 1000 and max 8000
                            // give 6000, 7000, 8000, 8000 on later runs.
                            info.interval += info.delta;
                            if (info.interval > info.max_interval) {
                                info.interval = info.max_interval;
                            }

                            info.next_time = mTotalTime + info.interval;

                            // A repeat of -1 means the task never runs out; positive values count
                            // down once per firing.
                            if (info.repeat != -1) {
                                info.repeat--;
                            }
                        }
                        // Checked on every tick, not only when the task is due, so a task added
                        // with repeat 0 is dropped on the next tick without ever firing; removing
                        // through the iterator keeps the loop valid.
                        if (info.repeat == 0 || remove)
                            items.remove();
                    }
                }
            }
            // Only StopTask ends this cycle.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Schedules a task on the active-time clock; first_interval 0 makes it due on the next tick
     * that passes the foreground and ad checks.
     */
    public static void AddTask(TaskInfo info, long first_interval) {
        // With no cap given, the cap equals the starting interval, so a positive delta cannot grow
        // the interval.
        if (info.max_interval == 0) {
            info.max_interval = info.interval;
        }

        long time;
        if (first_interval == 0L) {
            time = mTotalTime;
        } else {
            time = mTotalTime + first_interval;
        }

        info.next_time = time;
        synchronized (mTaskList) {
            mTaskList.put(info.taskName, info);
        }
    }

    public static void RemoveTask(String taskName) {
        synchronized (mTaskList) {
            mTaskList.remove(taskName);
        }
    }

    /**
     * Pushes a task's next run to one full interval from the current active time; unknown names
     * are ignored.
     */
    public static void ResetTaskCD(String taskName) {
        if (mTaskList.containsKey(taskName)) {
            synchronized (mTaskList) {
                ADLog.d("ResetTaskCD next_time1=" + mTaskList.get(taskName).next_time + ",curTime=" + mTotalTime);
                TaskInfo t = mTaskList.get(taskName);
                t.next_time = mTotalTime + t.interval;
                ADLog.d("ResetTaskCD next_time2=" + mTaskList.get(taskName).next_time + ",interval=" + t.interval);
            }
        }
    }

    /**
     * Codes 1 to 4 select interstitial, interstitial video, native and reward video ads; any other
     * value shows nothing.
     */
    public static void ShowAd(int type) {
        switch (type) {
            case 1:
                AdsManager.GetInstance().showInteractionAd("interaction", mActivity, 0, 0, null);
                break;
            case 2:
                AdsManager.GetInstance().showInteractionVideoAd(mActivity, 0, 0, null, false);
                break;
            case 3: {
                // The "native" slot is closed first, then shown again with new parameters.
                AdsManager.GetInstance().closeNativedAd("native");
                AdsManager.GetInstance().showNativeAd("native", mActivity, SizeType.Percent, null, 0, 40, true, null);
                break;
            }
            case 4:
                AdsManager.GetInstance().showRewardVideo("reward", mActivity, null);
                break;
        }
    }

    public static boolean StartOpenAppInstall() {
        return false;
    }

    /**
     * Keeps the flags read by the banner task in step with the banner's real state.
     */
    public static IBannerCallBack mBannerCallBack = new IBannerCallBack() {
        @Override
        public void OnShow(double ecpm) {
            mBannerShowed = true;
            // A successful show clears the close time, so the three-minute wait starts over from
            // the next close.
            mBannerCloseTime = 0;
            if (sUnityAdListener != null) {
                ADLog.d("autotask onAdLoaded");
                sUnityAdListener.onAdLoaded();
            }
        }

        @Override
        public void OnShowFailed(String error) {
            mBannerShowed = false;
        }

        @Override
        public void OnClose(String pos) {
            // Starts the three-minute wait before the banner task asks for a banner again.
            mBannerCloseTime = new Date().getTime();
            mBannerShowed = false;
        }

        @Override
        public void OnClick() {

        }
    };

    public static void setUnityAdListener(UnityAdListener unityAdListener) {
        ADLog.d("autotask setUnityAdListener");
        sUnityAdListener = unityAdListener;
    }

    public static long mBannerCloseTime = 0;
    public static boolean mBannerShowed = false;

    /**
     * Stores the activity used for every ad call and starts the tick after one second; each call
     * posts the runnable again, so pair calls with StopTask.
     */
    public static void StartTask(Activity act) {
        mActivity = act;
        mHandler.postDelayed(mRunnable, 1000L);
    }

    /**
     * Removes any pending tick; the clock and task list are kept, so StartTask resumes them.
     */
    public static void StopTask() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * next_time is on the mTotalTime clock; repeat -1 means unlimited; max_interval 0 is replaced
     * by interval in AddTask.
     */
    public static class TaskInfo {
        public String taskName;
        public long interval;
        public long next_time;
        public long delta;
        public long max_interval;
        public int repeat;
    }
}
