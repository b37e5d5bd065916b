/*
 * Holds the logged-in user for the whole app. Login is handed to the channel's user adapter, and
 * the stored UserInfo stays null until setUserInfo runs, which Connect.login does after the server
 * accepts the account.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AdapterFactoryProvider;

/**
 * 用户相关接口，单例模式
 *
 * @see #login(Activity)
 */
public class User {

    private static User instance = null;

    private UserInfo userInfo = null;

    private User() {
    }

    public static User getInstance() {
        if (User.instance == null) {
            User.instance = new User();
        }
        return User.instance;
    }

    /**
     * 登录：由渠道登录，服务端校验成功后保存用户信息并回调登录回调
     *
     * @param activity 当前Activity
     */
    public void login(Activity activity) {
        // The call is void, so this step stores no user by itself.
        AdapterFactoryProvider.getAdapterFactory().adtUser().login(activity);
    }

    /**
     * 获取已登录的用户信息
     *
     * @return 用户信息，未登录时为 null
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
