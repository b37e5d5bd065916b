/*
 * A callback pair for initialisation results: success, or failure with a message and a detail.
 */
package com.quicksdk.notifier;

/**
 * 初始化回调
 */
public interface InitNotifier {

    void onSuccess();

    void onFailed(String message, String detail);
}
