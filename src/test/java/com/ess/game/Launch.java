/*
 * Runs the app under Robolectric for a set time and reports its state. It starts a local config
 * host from the stubs directory, sets ecpm.cloud.url to that host's URL, builds MainActivity and,
 * if asked, taps agree in the privacy dialog. It then advances the main looper in 100 ms steps for
 * launch.seconds. At the end it prints the config, agreement and auto-task state and the shown
 * texts, and draws the activity, with any showing dialog centred on top, into target/screen.png.
 */
package com.ess.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ess.stub.ConfigHost;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.AutoTask;
import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.StoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: Robolectric, the Android host here, creates the app from its manifest and launches
 * MainActivity, with the config host stand-in on loopback. Not part of the plain test run:
 * mvn test -Dtest=Launch [-Dlaunch.seconds=240] [-Dlaunch.agree=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        ConfigHost host = new ConfigHost(Paths.get("stubs").toAbsolutePath());
        System.setProperty("ecpm.cloud.url", host.url());
        int seconds = Integer.getInteger("launch.seconds", 240);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken right after setup, in case no later dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs the work already posted to the main looper, so a dialog shown through a post exists
        // before the agree check.
        shadowOf(Looper.getMainLooper()).idle();
        if (Boolean.getBoolean("launch.agree") && ShadowDialog.getLatestDialog() != null) {
            dialog = ShadowDialog.getLatestDialog();
            System.out.println("screen (privacy dialog):\n" + texts(dialog.getWindow().getDecorView()));
            // Runs the agree button's listener: the dialog is dismissed and the callback's
            // onSuccess runs.
            dialog.findViewById(R.id.btn_enter).performClick();
        }
        // seconds * 10 steps of 100 ms each; the default of 240 s makes 2400 steps. idleFor moves
        // the looper's clock and runs the delayed tasks that fall due, such as the 30 s banner
        // task. The 5 ms sleep gives real time to background threads, which adds about 12 s of
        // wall time at the default.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        Thread.sleep(300);
        // Read again, because a dialog shown during the run replaces the one found earlier.
        dialog = ShadowDialog.getLatestDialog();
        System.out.println("config applied: " + SmoSdkApplication.ecpmSuccess + ", ss=" + StoreInfo.getAad()
                + ", auto ad cd=" + ControlHelper.getInstance().getAutoShowAdCD() + " s, ads=" + ControlHelper.getInstance().getAutoShowAdConfig().ads);
        System.out.println("agreed: " + StoreInfo.isUserAgree() + ", active time: " + AutoTask.mTotalTime / 1000 + " s, banner shown: " + AutoTask.mBannerShowed);
        System.out.println("screen:\n" + texts(activity.getWindow().getDecorView()));
        View root = activity.getWindow().getDecorView();
        // The picture takes the decor view's laid-out size.
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:\n" + texts(dialog.getWindow().getDecorView()));
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: a root 1080 px wide and a dialog 800 px wide shift it by (1080 -
            // 800) / 2 = 140 px.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
        host.stop();
    }

    /**
     * Walks the views depth first and collects each shown TextView's text on its own indented
     * line; buttons are included, since Button extends TextView.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
