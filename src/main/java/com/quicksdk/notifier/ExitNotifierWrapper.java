/*
 * Decorates an ExitNotifier that may be null. The wrapped notifier is fixed at construction, so
 * replacing the game's callback needs a new wrapper.
 */
package com.quicksdk.notifier;

import android.util.Log;

/**
 * 包装游戏设置的退出回调，记录每次回调后转发，未设置时忽略
 */
public class ExitNotifierWrapper implements ExitNotifier {

    private static final String TAG = "BaseLib";

    private final ExitNotifier notifier;

    public ExitNotifierWrapper(ExitNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "ExitNotifier onSuccess");
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        // message and detail are concatenated as they are, so a null value shows up as the text
        // null.
        Log.d(TAG, "ExitNotifier onFailed" + " " + message + " " + detail);
        if (notifier != null) {
            notifier.onFailed(message, detail);
        }
    }
}
