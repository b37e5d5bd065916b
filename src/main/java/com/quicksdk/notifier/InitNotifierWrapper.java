/*
 * Decorates an InitNotifier that may be null. The target is fixed at construction, and a null one
 * still gets every event logged.
 */
package com.quicksdk.notifier;

import android.util.Log;

/**
 * 包装游戏设置的初始化回调，记录每次回调后转发，未设置时忽略
 */
public class InitNotifierWrapper implements InitNotifier {

    private static final String TAG = "BaseLib";

    private final InitNotifier notifier;

    public InitNotifierWrapper(InitNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "InitNotifier onSuccess");
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        // A null message or detail appears in the log as the text null.
        Log.d(TAG, "InitNotifier onFailed" + " " + message + " " + detail);
        if (notifier != null) {
            notifier.onFailed(message, detail);
        }
    }
}
