/*
 * Keeps one lazily created instance that listens for connectivity broadcasts and writes the active
 * network type into the shared AppConfig, where other code can read it. It also reads the
 * exit-dialog flag back from that same AppConfig. The stored network type only tracks changes
 * after registerGlobalReceiver has been called with a live context.
 */
package com.quicksdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.quicksdk.utility.AppConfig;

/**
 * SDK 全局状态，单例模式
 */
public class Sdk {

    private static Sdk instance = null;

    private Sdk() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static Sdk getInstance() {
        if (Sdk.instance == null) {
            Sdk.instance = new Sdk();
        }
        return Sdk.instance;
    }

    /**
     * 注册网络变化广播，把当前网络类型记入 AppConfig（无网络为 -1）
     *
     * @param context 上下文
     */
    public void registerGlobalReceiver(Context context) {
        // No reference to the anonymous receiver is kept, so each call registers one more
        // receiver, and it cannot be unregistered from here.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // A network that is present but not connected counts the same as no network, and
                // both store -1; otherwise the ConnectivityManager type constant is stored, such
                // as TYPE_WIFI, which is 1.
                int netType = info != null && info.isConnected() ? info.getType() : -1;
                Log.d("BaseLib", "net type " + netType);
                AppConfig.getInstance().setNetType(netType);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * SDK退出弹窗是否显示
     *
     * @return 由 {@link QuickSDK#setShowExitDialog(boolean)} 设置，默认显示
     */
    public boolean isSDKShowExitDialog() {
        return AppConfig.getInstance().isShowExistDialog();
    }
}
