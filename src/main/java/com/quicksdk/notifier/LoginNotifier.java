/*
 * Login outcome callbacks: a UserInfo on success, message and detail on failure, or a cancel.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * 登录回调
 */
public interface LoginNotifier {

    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String detail);

    void onCancel();
}
