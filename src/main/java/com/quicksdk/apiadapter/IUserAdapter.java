package com.quicksdk.apiadapter;

import android.app.Activity;

/**
 * 渠道的账号适配
 */
public interface IUserAdapter {

    /**
     * 渠道登录，账号交给 {@link com.quicksdk.net.Connect#login} 校验
     */
    void login(Activity activity);
}
