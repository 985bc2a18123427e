/*
 * Tests the privacy prompt: AgreementUtil.checkPrivacy shows a DialogFragment tagged
 * ProtocolDialog and passes each answer to a callback as (agree, report), which answers records.
 * Agreeing stores the choice and lets MainActivity show the game. Declining moves the task back
 * and stores nothing. The spans in the tips text open their pages in a dialog that holds a
 * WebView.
 */
package com.ss.fire.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ess.game.GameTestBase;
import com.ess.game.R;
import com.fire.unitybridge.GameLoader;
import com.fire.unitybridge.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class AgreementTest extends GameTestBase {
    private final List<String> answers = new ArrayList<>();

    private Dialog privacyDialog(Activity activity) {
        // Runs pending main-looper work first so that a dialog from a posted fragment commit
        // exists; with no fragment under the tag, the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ProtocolDialog");
        return fragment == null ? null : fragment.getDialog();
    }

    private Activity checkPrivacy() {
        // A plain Activity tests AgreementUtil without MainActivity's own start-up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementUtil.checkPrivacy(activity, (agree, report) -> answers.add(agree + "," + report));
        return activity;
    }

    @Test
    public void firstLaunchShowsDialogAndAgreeStartsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = privacyDialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals("用户须知", ((TextView) dialog.findViewById(R.id.tv_privacy_title)).getText().toString());
        // The game stays hidden until the user agrees.
        assertFalse(GameLoader.bShow);

        dialog.findViewById(R.id.btn_enter).performClick();
        // Runs the work posted by the click before the dialog and flags are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(StoreInfo.isUserAgree());
        assertTrue(GameLoader.bShow);
    }

    @Test
    public void agreeCallsBackOnceAndThenAtOnce() {
        Activity activity = checkPrivacy();
        privacyDialog(activity).findViewById(R.id.btn_enter).performClick();
        // The first agreement reports agree true, report true.
        assertEquals("[true,true]", answers.toString());

        Activity second = checkPrivacy();
        // With agreement already stored, checkPrivacy answers at once with true,false and shows no
        // dialog.
        assertEquals("[true,true, true,false]", answers.toString());
        assertNull(privacyDialog(second));
    }

    @Test
    public void disagreeCallsBackAndMovesTaskBack() {
        Activity activity = checkPrivacy();
        privacyDialog(activity).findViewById(R.id.btn_exit).performClick();
        // Declining reports false,false, moves the task back and leaves nothing stored.
        assertEquals("[false,false]", answers.toString());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(StoreInfo.isUserAgree());
    }

    private String clickLink(int index) {
        // Each call builds a new activity and dialog; index picks the link span in text order.
        TextView tips = privacyDialog(checkPrivacy()).findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(tips);
        // The page opens as the newest dialog, and the WebView inside it gives the loaded URL.
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        ViewGroup layout = (ViewGroup) page.findViewById(android.R.id.content);
        WebView webView = findWebView(layout);
        assertNotNull(webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static WebView findWebView(View view) {
        // Depth-first search of the view tree; returns the first WebView found, or null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void linksOpenTheAgreementPages() {
        // The first span loads the user agreement page and the second the privacy page.
        assertEquals("http://oss.agreement-host.example/permission/gquan_user.html", clickLink(0));
        assertEquals("http://oss.agreement-host.example/permission/cnslmgquan_privacy.html", clickLink(1));
    }
}
