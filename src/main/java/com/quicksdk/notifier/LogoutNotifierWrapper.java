/*
 * Decorates a LogoutNotifier that may be null. The target is fixed at construction, and every
 * event is logged even without one.
 */
package com.quicksdk.notifier;

import android.util.Log;

/**
 * 包装游戏设置的注销回调，记录每次回调后转发，未设置时忽略
 */
public class LogoutNotifierWrapper implements LogoutNotifier {

    private static final String TAG = "BaseLib";

    private final LogoutNotifier notifier;

    public LogoutNotifierWrapper(LogoutNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "LogoutNotifier onSuccess");
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        // A null message or detail appears in the log as the text null.
        Log.d(TAG, "LogoutNotifier onFailed" + " " + message + " " + detail);
        if (notifier != null) {
            notifier.onFailed(message, detail);
        }
    }
}
