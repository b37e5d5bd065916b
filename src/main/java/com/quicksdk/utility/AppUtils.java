/*
 * Static helpers for requests and for app and device facts. They build URL queries with UTF-8
 * encoding, forward signing to SignUtils and turn dialog text into formatted HTML. They also read
 * the app label, the MD5 of the signing certificate, the battery level and external storage sizes.
 * Each method stands alone and keeps no state.
 */
package com.quicksdk.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 与 {@link SignUtils#getSign(Map)} 相同的签名
     */
    public static String getSign(Map map) {
        return SignUtils.getSign(map);
    }

    /**
     * 拼接 url?k=v&amp;k=v，键和值均做 URL 编码
     */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        // The first pair gets '?' and every later pair gets '&', so an empty map returns url
        // unchanged. url should carry no query of its own, since the first pair always opens with
        // '?'.
        char separator = '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder applies form encoding, so a space becomes '+', and String.valueOf
                // turns a null value into the text "null".
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * 限制弹窗的文字：服务端消息中的换行和 HTML 标记按格式显示
     */
    public static CharSequence formatDialogContent(String content) {
        // Newlines become <br/> before parsing because HTML treats raw newlines as spaces. A null
        // content shows as empty text.
        return Html.fromHtml(content == null ? "" : content.replace("\n", "<br/>"));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getGameName(Context context) {
        return getAppName(context);
    }

    /**
     * 应用签名证书的 MD5，无法读取时为空字符串
     */
    public static String getSignMd5(Context context) {
        try {
            // Only the first signature is hashed. A missing package, an empty signatures array or
            // any other failure yields "".
            return SignUtils.md5(context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 电量百分比，未知时为 -1
     */
    public static int getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery intent returns the last broadcast
        // without subscribing to later ones.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        // Scales the level to a percentage with integer division: level 45 at scale 50 gives 4500
        // / 50 = 90.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    public static long getSdTotalMemory() {
        // Byte counts for the primary external storage volume, read fresh on each call.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getSdAvailableMemory() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
