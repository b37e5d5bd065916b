/*
 * A callback pair for exit results: success, or failure with a message and a detail.
 */
package com.quicksdk.notifier;

/**
 * 退出回调
 */
public interface ExitNotifier {

    void onSuccess();

    void onFailed(String message, String detail);
}
