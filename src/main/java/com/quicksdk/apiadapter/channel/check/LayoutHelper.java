/*
 * Reads the screen density once and uses it to build LinearLayout params and a white rounded
 * background. LimitAlertDialogLayout uses these for its panel and its text views.
 */
package com.quicksdk.apiadapter.channel.check;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * Builds layout params and backgrounds for the check dialogs. Sizes are in px and pass straight
 * through (-1 = MATCH_PARENT, -2 = WRAP_CONTENT); margins are in dp.
 */
public class LayoutHelper {
    private final float density;

    public LayoutHelper(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. At
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px, and 15 dp gives 41.25 + 0.5 =
        // 41.75, so 41 px.
        return (int) (value * density + 0.5f);
    }

    public LinearLayout.LayoutParams createParams(int w, int h) {
        return createParams(w, h, 0, 0, 0, 0);
    }

    public LinearLayout.LayoutParams createParams(int w, int h, int l, int t, int r, int b) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        // Only the margins pass through dp(); w and h reach the params unchanged, so the -1 and -2
        // sentinels stay intact.
        params.setMargins(dp(l), dp(t), dp(r), dp(b));
        return params;
    }

    public LinearLayout.LayoutParams createMarginParams(int w, int h) {
        return createMarginParams(w, h, 0, 0, 0, 0);
    }

    // LinearLayout.LayoutParams already carries margins, so this is the same as createParams.
    public LinearLayout.LayoutParams createMarginParams(int w, int h, int l, int t, int r, int b) {
        return createParams(w, h, l, t, r, b);
    }

    // 白色圆角背景
    public Drawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // setCornerRadius takes pixels, so the value is converted first; at density 2, 10 dp gives
        // a 20 px radius.
        drawable.setCornerRadius(dp(10));
        return drawable;
    }
}
