/*
 * Shows a URL in a dialog built in code, on the activity stored by init: a title line, a close
 * button and a WebView below them. getInstance creates the one shared instance on its first call.
 */
package com.google.extra;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opens the agreement pages in a dialog with a WebView on the activity given to init.
 */
public class GameHelper {
    private static GameHelper instance = null;
    private Activity mActivity;

    public static GameHelper getInstance() {
        if (null == instance) {
            instance = new GameHelper();
        }
        return instance;
    }

    /**
     * Must be called before any open call, because the dialog and each of its views are created on
     * this activity.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the URL under a fixed title, with an empty third argument.
     */
    public void openUserAgreement(String url) {
        openDialogWebView(url, "《用户协议》", "");
    }

    public void openDialogWebView(String url, String title, String third) {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(mActivity);
        titleView.setText(title);
        layout.addView(titleView);
        Button close = new Button(mActivity);
        close.setText("关闭");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        WebView webView = new WebView(mActivity);
        webView.loadUrl(url);
        // MATCH_PARENT in the vertical layout gives the WebView the space below the title and the
        // button.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(layout);
        dialog.show();
    }
}
