/*
 * Decorates a LoginNotifier that may be null. Connect.login's own null checks sit alongside this
 * wrapper, and the target is fixed once it is constructed.
 */
package com.quicksdk.notifier;

import android.util.Log;

import com.quicksdk.entity.UserInfo;

/**
 * 包装游戏设置的登录回调，记录每次回调后转发，未设置时忽略
 */
public class LoginNotifierWrapper implements LoginNotifier {

    private static final String TAG = "BaseLib";

    private final LoginNotifier notifier;

    public LoginNotifierWrapper(LoginNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // UserInfo defines no toString, so the log shows the class name and hash rather than the
        // account fields.
        Log.d(TAG, "LoginNotifier onSuccess" + " " + userInfo);
        if (notifier != null) {
            notifier.onSuccess(userInfo);
        }
    }

    @Override
    public void onFailed(String message, String detail) {
        // Connect.login fills detail with the server error id, or with "" when an exception
        // occurred.
        Log.d(TAG, "LoginNotifier onFailed" + " " + message + " " + detail);
        if (notifier != null) {
            notifier.onFailed(message, detail);
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "LoginNotifier onCancel");
        if (notifier != null) {
            notifier.onCancel();
        }
    }
}
