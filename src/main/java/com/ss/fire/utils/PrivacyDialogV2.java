/*
 * The caller stores the activity, the texts and the callback through the setters before the
 * fragment is shown, because onCreateDialog reads them to fill a PrivacyDialog. Links in the
 * content are rewritten to hand their href to the callback's onClick rather than open anything.
 * Each button dismisses the fragment first, then calls onSuccess or onFailure with its own label.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ess.game.R;

/**
 * The agreement dialog: a title, the content as HTML whose links call back onClick with their
 * href, and the agree and disagree buttons. Not cancelable.
 */
public class PrivacyDialogV2 extends DialogFragment {
    private Activity mContext;
    private String main_title;
    private String main_content;
    private String agree_button;
    private String disagree_button;
    private ProvacyCallBack mCallBack;

    public void setContext(Activity context) {
        mContext = context;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public void setMain_content(String main_content) {
        this.main_content = main_content;
    }

    public void setAgree_button(String agree_button) {
        this.agree_button = agree_button;
    }

    public void setDisagree_button(String disagree_button) {
        this.disagree_button = disagree_button;
    }

    public void setCallBack(ProvacyCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's cancelable flag is the one that governs the back key, so it is set here
        // as well as in PrivacyDialog.
        setCancelable(false);
        PrivacyDialog dialog = new PrivacyDialog(mContext);
        ((TextView) dialog.findViewById(R.id.tv_privacy_title)).setText(main_title);
        // HTML parsing folds newlines into spaces, so each one becomes a <br> first; "a\nb" then
        // shows on two lines.
        SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(main_content.replace("\n", "<br>")));
        for (URLSpan link : content.getSpans(0, content.length(), URLSpan.class)) {
            // Each link's href is captured on its own, so every ClickableSpan reports its own
            // link.
            final String url = link.getURL();
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mCallBack.onClick(url);
                }
            }, content.getSpanStart(link), content.getSpanEnd(link), content.getSpanFlags(link));
            // The new span copies the old one's start, end and flags, which can only be read while
            // the URLSpan is still attached. Removing the URLSpan afterwards keeps a tap from also
            // running its own open action.
            content.removeSpan(link);
        }
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        tips.setText(content);
        // Without LinkMovementMethod the TextView passes no taps to the spans.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        TextView agree = dialog.findViewById(R.id.btn_enter);
        agree.setText(agree_button);
        agree.setOnClickListener(v -> {
            // Dismissing first means the dialog is gone before the callback's code runs.
            dismiss();
            mCallBack.onSuccess(agree_button);
        });
        TextView disagree = dialog.findViewById(R.id.btn_exit);
        disagree.setText(disagree_button);
        disagree.setOnClickListener(v -> {
            dismiss();
            mCallBack.onFailure(disagree_button);
        });
        return dialog;
    }

    /**
     * onClick receives a link's href; onSuccess and onFailure receive the label of the button that
     * was pressed.
     */
    public interface ProvacyCallBack {
        void onClick(String url);

        void onFailure(String msg);

        void onSuccess(String msg);
    }
}
