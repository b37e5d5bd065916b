/*
 * Builds request payloads and their signatures. buildJsonData merges the caller's parameters with
 * the channel code and device ID into JSON. getSign hashes the sorted parameters together with the
 * configured product_key. Both read AppConfig, so they depend on its init having loaded the
 * config.
 */
package com.quicksdk.utility;

import android.content.Context;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求数据与签名
 */
public class SignUtils {

    /**
     * 把参数连同渠道号、设备号转成 JSON 文本
     *
     * @param context 上下文
     * @param map     参数
     * @return json_data
     */
    public static String buildJsonData(Context context, Map map) {
        // Copied into a new map so the caller's map stays unchanged; channel_code and device_id
        // overwrite any keys of the same name.
        Map<Object, Object> data = new HashMap<Object, Object>(map);
        // Sent as a string, for example "1", not as a JSON number.
        data.put("channel_code", AppConfig.getInstance().getChannelType() + "");
        data.put("device_id", DeviceInfo.getInstance(context).getDeviceId());
        return new JSONObject(data).toString();
    }

    /**
     * 签名：按键排序的 k=v 以 &amp; 连接，后接 product_key，取小写十六进制 MD5
     *
     * @param map 参与签名的参数
     * @return 签名
     */
    public static String getSign(Map map) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts by natural key order, so keys must be mutually comparable, such as all
        // Strings, and a null key throws. For example, {b=2, a=1} gives a=1&b=2. Values go in raw,
        // without URL encoding.
        for (Map.Entry<?, ?> entry : new TreeMap<Object, Object>(map).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // product_key is appended with no separator, so the hashed text is "a=1&b=2" immediately
        // followed by the key.
        builder.append(AppConfig.getInstance().getConfigValue("product_key"));
        return md5(builder.toString().getBytes());
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte is zero-padded to two hex digits, for example 10 becomes 0a, so the
                // result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is required on every Java platform, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
