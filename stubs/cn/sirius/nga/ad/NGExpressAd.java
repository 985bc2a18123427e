/*
 * Stand-in for the NGA ad SDK's express ad. The ad is a plain placeholder: a solid block with the
 * word AD and its kind, and a close word. onAdShow fires when the block is attached to a window,
 * a tap on it clicks, and the close word closes it: through the dislike callback when one is set
 * (the banner), else by taking it off the screen, rewarding a reward video first.
 */
package cn.sirius.nga.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sirius.nga.dislike.NGAdDislike;

public class NGExpressAd {
    public static final String KIND_REWARD_VIDEO = "REWARD VIDEO";

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    /** Full-screen ads: the reward (reward videos only) and the close. */
    public interface AdCloseListener {
        void onRewardVerify();

        void onAdClose();
    }

    public interface MediationManager {
        boolean isReady();
    }

    private final String kind;
    private final FrameLayout view;
    private ExpressAdInteractionListener interactionListener;
    private NGAdDislike.DislikeInteractionCallback dislikeCallback;
    private AdCloseListener closeListener;

    NGExpressAd(Context context, String kind, int color) {
        this.kind = kind;
        view = new FrameLayout(context);
        view.setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText("AD " + kind);
        label.setTextColor(Color.BLACK);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.BLACK);
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(v -> close());
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(v, 0);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (interactionListener != null) {
                    interactionListener.onAdShow(v, 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public MediationManager getMediationManager() {
        return () -> true;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, NGAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setAdCloseListener(AdCloseListener listener) {
        closeListener = listener;
    }

    /** A real SDK reports the event to its server; there is none here. */
    public void uploadDislikeEvent(String event) {
    }

    public View getExpressAdView() {
        return view;
    }

    /** Shows the ad full screen over the activity's content. */
    public void showInteractionExpressAd(Activity activity) {
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void close() {
        if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, "关闭", false);
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (closeListener != null) {
            if (KIND_REWARD_VIDEO.equals(kind)) {
                closeListener.onRewardVerify();
            }
            closeListener.onAdClose();
        }
    }
}
