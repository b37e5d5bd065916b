/*
 * Logs a throwable's full stack trace at error level under the BaseLib tag, with no node label.
 */
package com.quicksdk.ex;

import android.util.Log;

/**
 * 异常工具类
 */
public class ExUtils {

    /**
     * 打印异常堆栈
     *
     * @param throwable 异常
     */
    public static void printThrowableInfo(Throwable throwable) {
        Log.e("BaseLib", Log.getStackTraceString(throwable));
    }
}
