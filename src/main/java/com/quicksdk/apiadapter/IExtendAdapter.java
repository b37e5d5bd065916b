/*
 * Lets callers reach channel functions by integer id in three ways: returning a string, passing
 * arguments, or reporting through a callback. isFunctionSupported lets them check an id first.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

/**
 * 渠道的扩展功能适配，功能 ID 参考 {@link com.quicksdk.FuncType}
 */
public interface IExtendAdapter {

    String callFunction(Activity activity, int funcType);

    void callFunctionWithParams(Activity activity, int funcType, Object... params);

    void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callback, Object... params);

    boolean isFunctionSupported(int funcType);
}
