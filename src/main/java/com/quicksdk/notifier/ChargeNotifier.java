package com.quicksdk.notifier;

/**
 * 充值回调
 */
public interface ChargeNotifier {
}
