/*
 * Decorates a PayNotifier that may be null. The target is fixed at construction, and the order id
 * is written into every log line so events can be matched to orders.
 */
package com.quicksdk.notifier;

import android.util.Log;

/**
 * 包装游戏设置的支付回调，记录每次回调后转发，未设置时忽略
 */
public class PayNotifierWrapper implements PayNotifier {

    private static final String TAG = "BaseLib";

    private final PayNotifier notifier;

    public PayNotifierWrapper(PayNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSuccess(String cpOrderId, String queryToken, String rawData) {
        // Connect.pay passes the server's order_id as queryToken and the full data JSON as
        // rawData, so the whole reply lands in the debug log.
        Log.d(TAG, "PayNotifier onSuccess" + " " + cpOrderId + " " + queryToken + " " + rawData);
        if (notifier != null) {
            notifier.onSuccess(cpOrderId, queryToken, rawData);
        }
    }

    @Override
    public void onFailed(String cpOrderId, String message, String code) {
        // code carries the server error id, or "" when the request threw.
        Log.d(TAG, "PayNotifier onFailed" + " " + cpOrderId + " " + message + " " + code);
        if (notifier != null) {
            notifier.onFailed(cpOrderId, message, code);
        }
    }

    @Override
    public void onCancel(String cpOrderId) {
        Log.d(TAG, "PayNotifier onCancel" + " " + cpOrderId);
        if (notifier != null) {
            notifier.onCancel(cpOrderId);
        }
    }
}
