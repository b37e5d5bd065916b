/*
 * Payment callbacks, each keyed by the game's cpOrderId, which is null when the order had none.
 */
package com.quicksdk.notifier;

/**
 * 支付回调
 */
public interface PayNotifier {

    void onSuccess(String cpOrderId, String queryToken, String rawData);

    void onFailed(String cpOrderId, String message, String code);

    void onCancel(String cpOrderId);
}
