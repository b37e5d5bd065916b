/*
 * Sets up the SDK when the app process starts. attachBaseContext first loads AppConfig, registers
 * the global receiver and starts the error collector, then attaches the parent and installs
 * MultiDex. onCreate then initialises the channel adapter and the plugin manager and fires the
 * application-create plugin node, calls the parent's onCreate, loads the optional native check
 * library and finally initialises Connect.
 */
package com.quicksdk;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.xuanqi.ChannelApplication;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.net.Connect;
import com.quicksdk.plugin.PluginManager;
import com.quicksdk.plugin.PluginNode;
import com.quicksdk.plugin.PluginStatus;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.AdapterFactoryProvider;

import java.io.File;
import java.util.List;

public class QuickSdkApplication extends ChannelApplication {

    private IAdapterFactory adapterFactory = null;

    private static String getCurrentProcessName(Context context) {
        try {
            // get process list of the device
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager
                    .getRunningAppProcesses();

            // if can't get the process list, return null
            if (processInfoList == null) {
                return null;
            }

            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process.pid == android.os.Process.myPid() && process.processName != null) {
                    return process.processName;
                }
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("BaseLib", "QuickSdkApplication attachBaseContext");
        // These three use the incoming base context because this application is not attached to a
        // context until super.attachBaseContext runs.
        AppConfig.getInstance().init(base);
        Sdk.getInstance().registerGlobalReceiver(base);
        ExCollector.init(base);
        super.attachBaseContext(base);
        // A MultiDex install failure is logged and swallowed, so startup continues.
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BaseLib", "QuickSdkApplication attachBaseContext");
        }
    }

    /**
     * The library is loaded only when libqkcheck.so exists in the app's native library directory,
     * so a build without it starts without a link error.
     */
    public void loadLib() {
        String libName = "libqkcheck.so";
        String libPath = getApplicationInfo().nativeLibraryDir + File.separator
                + libName;
        File libfile = new File(libPath);
        if (libfile.exists()) {
            System.loadLibrary("qkcheck");
        }
    }


    @Override
    public void onCreate() {
        Log.d("BaseLib", "QuickSdkApplication onCreate");
        // The channel adapter's application init and the plugin node run before super.onCreate;
        // the native library and Connect are set up after it.
        this.adapterFactory = AdapterFactoryProvider.getAdapterFactory();
        adapterFactory.adtActivity().onApplicationInit(this);
        PluginManager.getInstance().init(this);
        PluginManager.getInstance().plugin(PluginNode.ONAPPLICATION_ONCREATE, this, PluginStatus.ONAPPLICATION_ONCREATE);
        super.onCreate();
        loadLib();
        Connect.getInstance().init();
    }

}
