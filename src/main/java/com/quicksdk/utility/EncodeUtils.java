/*
 * Base64-encodes bytes on a single line, with padding kept and no line breaks.
 */
package com.quicksdk.utility;

import android.util.Base64;

/**
 * 编码工具
 */
public class EncodeUtils {

    /**
     * Base64 编码，不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
