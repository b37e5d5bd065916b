/*
 * Account-switch callbacks: the new UserInfo on success, message and detail on failure, or a
 * cancel.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * 切换账号回调
 */
public interface SwitchAccountNotifier {

    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String detail);

    void onCancel();
}
