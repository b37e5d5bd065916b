/*
 * Routes crashes and reported errors to Logcat under the BaseLib tag. init puts a handler in front
 * of whatever default handler was already installed, and reportError is the single place that
 * writes the log.
 */
package com.quicksdk.ex;

import android.content.Context;
import android.util.Log;

/**
 * 异常收集，记录未捕获的崩溃和业务流程中的错误
 */
public class ExCollector {

    /**
     * 安装未捕获异常处理器：先上报崩溃，再交给原有的处理器
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // The previous handler is captured before being replaced. Calling init twice therefore
        // chains the handler twice, and a crash is logged twice.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                reportError(throwable, ExNode.CRASH);
                // Forwarding keeps the platform's normal crash handling; when there was no
                // previous handler, nothing else runs after the log.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * 上报错误
     *
     * @param throwable 异常
     * @param node      出错的节点，参考 {@link ExNode}
     */
    public static void reportError(Throwable throwable, String node) {
        Log.e("BaseLib", "error at " + node + ": " + Log.getStackTraceString(throwable));
    }
}
