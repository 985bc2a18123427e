/*
 * Shows a consent dialog for the user agreement and privacy policy until consent is stored, and
 * opens either document through GameHelper when its link is tapped. checkPrivacy is the entry
 * point and must get an Activity: it initializes GameHelper, keeps the application context, and
 * either reports stored consent at once or builds the fragment dialog in showPrivacyV2. Agreeing
 * stores consent through StoreInfo and then calls the callback with (true, true). Declining
 * reports (false, false) and leaves the app. showPrivacy builds a plain dialog instead, placing
 * clickable spans over two key phrases of a formatted string resource.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ess.game.R;
import com.google.extra.GameHelper;

public class AgreementUtil {

    /**
     * Holds the application context rather than the Activity, so the static field does not keep
     * the Activity alive; it is set only by checkPrivacy.
     */
    private static Context mContext;

    /**
     * Addresses of the two documents: the privacy one opens in GameHelper's dialog web view, the
     * user one through openUserAgreement.
     */
    private static String privacyUrl = "http://oss.agreement-host.example/permission/cnslmgquan_privacy.html";
    private static String userUrl = "http://oss.agreement-host.example/permission/gquan_user.html";

    public static void OpenPrivacyPolicy() {
        GameHelper.getInstance().openDialogWebView(privacyUrl, "《隐私政策》", "");
    }

    public static void OpenUserAgreement() {
        GameHelper.getInstance().openUserAgreement(userUrl);
    }

    /**
     * Initializes GameHelper and keeps the application context, then shows the V2 dialog only
     * while no agreement is stored. If it is already stored, the callback gets (true, false) at
     * once. Only this path checks callback for null; the dialog paths call it directly.
     */
    public static void checkPrivacy(Activity c, AgreementCallback callback) {
        GameHelper.getInstance().init(c);
        mContext = c.getApplicationContext();
        if (!StoreInfo.isUserAgree()) {
            showPrivacyV2(c, callback);
        } else {
            if (callback != null) {
                callback.finishAgreement(true, false);
            }
        }
    }

    /**
     * Builds the tips text with the app name filled in three times, adds two clickable spans over
     * the key phrases, sizes the dialog and wires the exit and enter buttons to the callback.
     */
    private static void showPrivacy(Context context, AgreementCallback callback) {
        PrivacyDialog dialog = new PrivacyDialog(context);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String appName = context.getResources().getString(com.qq.e.R.string.app_name);
        String tips = context.getResources().getString(R.string.privacy_tips, appName, appName, appName);
        String key1 = context.getResources().getString(R.string.privacy_tips_key1);
        // Both key offsets are taken before the statement paragraphs are appended, so a key phrase
        // inside that added text cannot move the span; each key must occur in tips, or the start
        // is -1.
        int key1Start = tips.lastIndexOf(key1);
        int key1End = key1Start + key1.length();
        String key2 = context.getResources().getString(R.string.privacy_tips_key2);
        int key2Start = tips.lastIndexOf(key2);
        int key2End = key2Start + key2.length();
        tips += "<br><br>";
        tips += context.getResources().getString(R.string.to_app_statement_content_1);
        tips += "<br><br>";
        tips += context.getResources().getString(R.string.to_app_statement_content_2);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(Html.fromHtml(tips));
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                OpenUserAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.c_06afc8));
            }
        }, key1Start, key1End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                OpenPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.c_06afc8));
            }
        }, key2Start, key2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap background. LinkMovementMethod is what lets the
        // ClickableSpans receive clicks.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spanBuilder);
        // The context is cast to Activity here, so callers must pass an Activity; the width is 80%
        // of the display, for example 1080 px gives 864.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        // Exit reports (false, false) and finishes the Activity; callback is used without a null
        // check, so it must be non-null.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.finishAgreement(false, false);
                ((Activity) context).finish();
            }
        });
        // Consent is stored before the callback runs, so isUserAgree already returns true inside
        // it.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StoreInfo.userAgree();
                callback.finishAgreement(true, true);
            }
        });
        dialog.show();
    }

    /**
     * Returns without calling the callback if the Activity is finishing or a dialog with the same
     * tag is already attached.
     */
    private static void showPrivacyV2(Activity context, AgreementCallback callback) {
        if (context.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = context.getFragmentManager();
        // The tag lookup stops a second dialog from stacking when checkPrivacy runs again; that
        // later call's callback is then never invoked.
        Fragment prev = fragmentManager.findFragmentByTag("ProtocolDialog");
        if (prev != null) {
            return;
        }
        PrivacyDialogV2 dialog = new PrivacyDialogV2();
        dialog.setContext(context);
        // The two anchor targets are only compared in onClick below, which routes them to the
        // stored document addresses.
        dialog.setMain_content("欢迎使用我们的游戏，我们将依据《用户协议》和《隐私政策》来帮您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的有关权利。\n" +
                "\n" +
                "点击同意即视为您已仔细阅读并同意<a href='https://www.user.com'>《用户协议》</a>、<a href='https://www.privacy.com'>《隐私政策》。</a>");
        dialog.setMain_title("用户须知");
        dialog.setAgree_button("同意");
        dialog.setDisagree_button("不同意");
        dialog.setCallBack(new PrivacyDialogV2.ProvacyCallBack() {
            @Override
            public void onClick(String url) {
                // Only an exact match on the first anchor opens the user agreement; any other url,
                // including null, opens the privacy policy.
                if (TextUtils.equals(url, "https://www.user.com")) {
                    OpenUserAgreement();
                } else {
                    OpenPrivacyPolicy();
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.finishAgreement(false, false);
                // Moves the whole task to the background instead of finishing the Activity, unlike
                // the exit button in showPrivacy.
                context.moveTaskToBack(true);
            }

            @Override
            public void onSuccess(String msg) {
                StoreInfo.userAgree();
                callback.finishAgreement(true, true);
            }
        });
        dialog.show(fragmentManager, "ProtocolDialog");
    }
    /**
     * agree says whether consent is in place; needReportEvent is true only when consent was just
     * given in a dialog, and false when it was read from storage or declined.
     */
    public interface AgreementCallback {
        void finishAgreement(boolean agree, boolean needReportEvent);
    }
}
