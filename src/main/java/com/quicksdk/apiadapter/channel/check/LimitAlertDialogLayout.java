/*
 * Builds, entirely in code, a vertical panel for AlertDialog to show: a bold centred title above a
 * content text that is filled in later through setContent. AlertDialog reads the layout params set
 * on this panel and passes them to setContentView.
 */
package com.quicksdk.apiadapter.channel.check;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A white rounded panel with the title "温馨提示" over a content text.
 */
public class LimitAlertDialogLayout extends LinearLayout {
    private final TextView contentView;

    public LimitAlertDialogLayout(Activity activity) {
        super(activity);
        LayoutHelper layoutHelper = new LayoutHelper(activity);
        setOrientation(LinearLayout.VERTICAL);
        // AlertDialog's constructor reads these params back, so the panel keeps full width and its
        // height wraps the text.
        setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Gives the panel the rounded white background that shows through AlertDialog's
        // transparent window.
        setBackgroundDrawable(layoutHelper.createBackground());

        // 标题
        TextView titleView = new TextView(activity);
        // These margins are in dp. The title has no bottom margin, so the content's 10 dp top
        // margin alone sets the gap between the two texts.
        titleView.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 15, 20, 0));
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("温馨提示");
        titleView.setTextColor(Color.parseColor("#303030"));
        // setTextSize(float) uses sp units, so 18 scales with the user's font size setting.
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);

        // 内容
        contentView = new TextView(activity);
        contentView.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10, 20, 20));
        contentView.setTextColor(Color.parseColor("#000000"));
        contentView.setTextSize(15);
        addView(contentView);
    }

    /**
     * The panel is wrap-content, so it grows to fit longer text.
     */
    public void setContent(CharSequence content) {
        contentView.setText(content);
    }
}
