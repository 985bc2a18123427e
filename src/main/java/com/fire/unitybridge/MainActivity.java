package com.fire.unitybridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ess.game.R;
import com.ss.fire.AutoTask;
import com.ss.fire.utils.AgreementUtil;
import com.ss.fire.utils.ControlHelper;

/**
 * The launcher activity. The Unity player that fills it in the game is not part of this build, so
 * it shows a plain view; once the privacy agreement is given it starts the game's side.
 */
public class MainActivity extends Activity {
    private static MainActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        View player = new View(this);
        player.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        setContentView(player);
        AgreementUtil.checkPrivacy(this, (agree, needReportEvent) -> {
            if (agree) {
                startGame();
            }
        });
    }

    private void startGame() {
        GameLoader.bShow = true;
        AutoTask.StartTask(this);
        AutoTask.TaskInfo banner = new AutoTask.TaskInfo();
        banner.taskName = AutoTask.TASK_AUTO_SHOW_BANNER;
        banner.interval = 30 * 1000L;
        banner.repeat = -1;
        AutoTask.AddTask(banner, 0);
        AutoTask.TaskInfo playAd = new AutoTask.TaskInfo();
        playAd.taskName = AutoTask.TASK_AUTO_PLAY_AD;
        playAd.interval = ControlHelper.getInstance().getAutoShowAdCD() * 1000L;
        playAd.repeat = -1;
        AutoTask.AddTask(playAd, playAd.interval);
    }

    /**
     * Shows the splash over the running MainActivity, removed after 1.5 s or a tap.
     */
    public static void ShowSplash() {
        if (mInstance == null) {
            return;
        }
        ImageView splash = new ImageView(mInstance);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        Runnable remove = () -> {
            if (splash.getParent() != null) {
                ((ViewGroup) splash.getParent()).removeView(splash);
            }
        };
        splash.setOnClickListener(v -> remove.run());
        mInstance.addContentView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splash.postDelayed(remove, 1500);
    }
}
