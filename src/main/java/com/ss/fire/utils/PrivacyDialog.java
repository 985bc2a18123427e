package com.ss.fire.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ess.game.R;

/**
 * The older agreement dialog: the tips and the two buttons, which its caller fills in.
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
