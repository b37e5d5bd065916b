/*
 * Checks two screens. A QuickSdkSplashActivity subclass is taken through Robolectric's lifecycle
 * to see when its splash image appears and when it stops. An AgreementDialogView is shown inside
 * an AlertDialog, and tapping its clickable spans switches it between the agreement page and the
 * policy pages; after each switch the test checks the title, the buttons and the web view's URL.
 * The last test shows that a configured UserUrl replaces the bundled user page.
 */
package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quicksdk.apiadapter.channel.check.AgreementDialogView;
import com.quicksdk.apiadapter.channel.check.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash sequence and the agreement view in its dialog.
 */
public class ScreensTest extends TestSupport {

    /** A game's splash screen. */
    public static class GameSplash extends QuickSdkSplashActivity {

        /**
         * Set only by onSplashStop, so the test can tell whether the splash sequence has ended.
         */
        boolean stopped;

        @Override
        public int getBackgroundColor() {
            return Color.BLACK;
        }

        @Override
        public void onSplashStop() {
            stopped = true;
        }
    }

    @Test
    public void splashShowsTheFirstImageThenStops() {
        ActivityController<GameSplash> controller = Robolectric.buildActivity(GameSplash.class).create();
        GameSplash splash = controller.get();
        // The content frame's first child is the splash root, and that root's first child is the
        // image; the test depends on this view order.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        // After create alone, the first splash image is already set but the sequence has not
        // stopped.
        assertEquals(R.drawable.splash_img_0, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(splash.stopped);
        // Robolectric's choreographer runs the frames of the fade at once when the window shows.
        controller.start().resume().visible();
        assertTrue(splash.stopped);
    }

    /**
     * Fires the span at the given index the way a tap would: index 0 opens the user agreement and
     * index 1 the privacy policy. contentText must hold Spanned text, or the cast fails.
     */
    private static void clickLink(AgreementDialogView view, int index) {
        Spanned text = (Spanned) view.contentText.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(view.contentText);
    }

    @Test
    public void agreementViewSwitchesToAPolicyPageAndBack() {
        AgreementDialogView view = new AgreementDialogView(activity);
        // Layout params from createDialogParams are set before the view is wrapped in the dialog.
        view.setLayoutParams(view.createDialogParams());
        // A one-element array lets the anonymous dialog subclass record the callback, since a
        // captured local must be effectively final.
        final boolean[] dismissed = new boolean[1];
        AlertDialog dialog = new AlertDialog(view) {
            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        };
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The same button object is found in the dialog's window, which shows the view was
        // attached there.
        assertSame(view.agreeButton, ShadowDialog.getLatestDialog().findViewById(AgreementDialogView.AGREE_BUTTON_ID));
        assertEquals("同意", view.agreeButton.getText().toString());
        assertEquals("不同意", view.disagreeButton.getText().toString());
        assertEquals(View.VISIBLE, view.phonePermissionLayout.getVisibility());

        // On a policy page, the agree button reads "返回" and the disagree button is hidden;
        // showAgreementPage restores both and hides the web view.
        clickLink(view, 0);
        assertEquals("file:///android_asset/qk_user.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("用户协议", view.titleView.getText().toString());
        assertEquals("返回", view.agreeButton.getText().toString());
        assertEquals(View.GONE, view.disagreeButton.getVisibility());
        view.showAgreementPage();
        assertEquals("用户协议和隐私政策", view.titleView.getText().toString());
        assertEquals(View.VISIBLE, view.disagreeButton.getVisibility());
        assertEquals(View.GONE, view.webView.getVisibility());
        clickLink(view, 1);
        assertEquals("file:///android_asset/qk_privacy.html", shadowOf(view.webView).getLastLoadedUrl());
        assertEquals("隐私政策", view.titleView.getText().toString());

        // The main looper is idled before the check so that a posted dismiss callback has run.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void aConfiguredUserUrlReplacesTheBundledPage() throws Exception {
        setConfig("UserUrl", "http://127.0.0.1:18080/user.html");
        AgreementDialogView view = new AgreementDialogView(activity);
        clickLink(view, 0);
        assertEquals("http://127.0.0.1:18080/user.html", shadowOf(view.webView).getLastLoadedUrl());
    }
}
