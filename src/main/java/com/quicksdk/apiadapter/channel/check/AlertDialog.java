/*
 * Wraps a platform Dialog around a given view, so that subclasses only need to supply onDismiss.
 * The dialog is fully built in the constructor, and show, dismiss and setCancelable simply forward
 * to it.
 */
package com.quicksdk.apiadapter.channel.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Shows a view in an untitled dialog of the view's context. The window background is
 * transparent so the view's own background (e.g. rounded corners) shows.
 */
public abstract class AlertDialog {
    private final Dialog dialog;

    public AlertDialog(View view) {
        // The dialog borrows the view's context, so a view created from an Activity is needed for
        // the dialog window to show.
        dialog = new Dialog(view.getContext());
        // This has to come before setContentView, because requestWindowFeature throws once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView(view) alone would replace the view's params with MATCH_PARENT.
        if (view.getLayoutParams() != null) {
            dialog.setContentView(view, view.getLayoutParams());
        } else {
            dialog.setContentView(view);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                AlertDialog.this.onDismiss();
            }
        });
    }

    /**
     * Passing false blocks cancelling by the back key and by an outside touch alike.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        // The same Dialog instance is reused, so show can be called again after a dismiss.
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Called when the dialog is dismissed, by dismiss(), back or an outside touch. */
    public abstract void onDismiss();
}
