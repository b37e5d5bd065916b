/*
 * Answers device questions used in requests. It gets the Android ID through AppConfig, memory
 * through ActivityManager, and also reads the locale, build fields and screen metrics, and runs a
 * root check. Identifiers it does not read come back as fixed values. One instance is cached per
 * application context, and getInstance replaces it only when a different context arrives. Every
 * getter reads live values on each call; only the context is kept.
 */
package com.quicksdk.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * 设备信息。IMEI、IMSI、Wi-Fi MAC 等系统已不再提供的标识返回空字符串
 */
public class DeviceInfo {

    private static DeviceInfo instance = null;

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        // Prefers the application context so the cached instance never holds an Activity. The
        // fallback covers a context whose getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity. Repeated calls from the same app reuse the instance,
        // while a different context replaces it.
        if (instance == null || instance.context != appContext) {
            instance = new DeviceInfo(appContext);
        }
        return instance;
    }

    public String getDeviceId() {
        return AppConfig.getInstance().getAndroidIDwithSDK(context);
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        // The system fills a new MemoryInfo on each call, so the figures are current, not cached.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 当前可用内存（字节）
     */
    public long getCrashMem() {
        return getMemoryInfo().availMem;
    }

    /**
     * 总内存（字节）
     */
    public long getTotalMem() {
        return getMemoryInfo().totalMem;
    }

    public String getCpuName() {
        return Build.HARDWARE;
    }

    public String getOsLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public int getIsMobileDevice() {
        return 1;
    }

    public String getDmiid() {
        return "";
    }

    public String getImiid() {
        return "";
    }

    public String getWmcid() {
        return "";
    }

    /**
     * 是否已 root：系统目录中有 su 时为 1
     */
    public int getIsJailbroken() {
        // Checks only these two su paths. A root setup without an su binary at either path gives
        // 0.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0;
    }

    public String getDeviceOs() {
        return "Android";
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenHeight() {
        // Sizes in pixels. getDpi returns densityDpi, the density bucket such as 480.
        return getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getDpi() {
        return getDisplayMetrics().densityDpi;
    }
}
