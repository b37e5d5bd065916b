// Stand-in for the device's OAID provider: derives a stable id from ANDROID_ID.
package com.device.oaid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/** Supplies a per-device advertising id. */
public final class OaidProvider {

    private OaidProvider() {
    }

    /** Name-based UUID of ANDROID_ID ("" when null). */
    public static String getOaid(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
