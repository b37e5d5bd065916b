/*
 * A callback pair for logout results: success, or failure with a message and a detail.
 */
package com.quicksdk.notifier;

/**
 * 注销回调
 */
public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String detail);
}
