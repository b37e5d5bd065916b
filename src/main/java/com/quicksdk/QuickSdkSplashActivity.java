/*
 * A full-screen splash screen that plays each drawable named splash_img_0, splash_img_1 and so on
 * in order, each with a fade in and fade out, then calls the subclass's onSplashStop. When the
 * channel reports support for FuncType.SPLASH, onCreate hands over to the channel through Extend
 * instead, and the built-in sequence starts only from onActivityResult. Subclasses supply the
 * background colour and the action taken when the splash ends. The animating flag and the index
 * passed between animation callbacks keep exactly one image on screen at a time.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickSdkSplashActivity extends Activity {

    /**
     * Filled by startSplash in name order; showSplashImage walks it by index.
     */
    private List<Integer> splashImageIds = new ArrayList<Integer>();

    /**
     * True while an image's animation runs; showSplashImage returns at once while it is set, so
     * two sequences cannot overlap.
     */
    private boolean animating = false;

    private ImageView imageView;

    private RelativeLayout rootLayout;

    /**
     * 获取启动页背景色
     *
     * @return 背景色
     */
    public abstract int getBackgroundColor();

    /**
     * Reached after the last image, when no splash_img_0 drawable exists, or through stopSplash.
     */
    public abstract void onSplashStop();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts the built-in sequence whatever the request or result code.
        startSplash();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d("BaseLib", "splashActivity onCreate");
        // When the channel supports FuncType.SPLASH, the channel shows its own splash and this
        // sequence does not start here. In that case onSplashStop runs only through
        // stopSplash or onActivityResult.
        if (Extend.getInstance().isFunctionSupported(FuncType.SPLASH)) {
            Extend.getInstance().callFunction(this, FuncType.SPLASH);
            return;
        }
        startSplash();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    private void createLayout() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(getBackgroundColor());
        rootLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rootLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, imageParams);
        setContentView(rootLayout, rootLayoutParams);
    }

    /**
     * Each image's animation end calls this with the next index, so the images play one after
     * another. With two images, indexes 0 and 1 play, then index 2 equals the size and
     * onSplashStop runs.
     */
    private void showSplashImage(final int index) {

        if (splashImageIds.size() > index) {
            if (animating) {
                return;
            }
            animating = true;
            imageView.setImageResource(splashImageIds.get(index));

            // The fade in runs from 0 to 500 ms, and the fade out starts at 1500 ms and ends at
            // 2000 ms. Each image therefore lasts two seconds and is fully visible for about one.
            // AnimationSet(false) lets each fade keep its own interpolator.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);

            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(1500);
            fadeOut.setDuration(500);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.addAnimation(fadeOut);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    // The flag is cleared before the recursive call; otherwise the guard would
                    // return immediately and the next image would never show.
                    animating = false;
                    showSplashImage(index + 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootLayout.startAnimation(animation);
            // The layout starts out invisible and is shown as the fade begins.
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            onSplashStop();
        }
    }

    // 淡入后淡出的闪屏动画
    private static Animation createSplashAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        return animation;
    }

    /**
     * Builds a full-screen root with the subclass's background colour, starting invisible, around
     * a center-cropped image view, then starts the sequence at index 0.
     */
    private void showFirstSplash() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(getBackgroundColor());
        rootLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rootLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(imageView, imageParams);
        setContentView(rootLayout, rootLayoutParams);
        showSplashImage(0);
    }

    public void startSplash() {
        // getIdentifier returns 0 when no drawable with that name exists. The loop stops at the
        // first missing number, so the names must be contiguous: with splash_img_0, splash_img_1
        // and splash_img_3 present, only the first two play.
        int id = getResources().getIdentifier("splash_img_0",
                "drawable", getPackageName());
        if (id == 0) {
            //没有启动页，直接回调启动结束
            onSplashStop();
        } else {
            int index = 0;
            id = getResources().getIdentifier("splash_img_" + index,
                    "drawable", getPackageName());
            while (id != 0) {
                splashImageIds.add(id);
                index++;
                id = getResources().getIdentifier("splash_img_" + index,
                        "drawable", getPackageName());
            }
            showFirstSplash();
        }
    }

    /**
     * 关闭闪屏页
     */
    public void stopSplash() {
        // Calls onSplashStop directly and does not cancel an image sequence already playing; such
        // a sequence calls onSplashStop again when it runs out of images.
        onSplashStop();
    }

}
