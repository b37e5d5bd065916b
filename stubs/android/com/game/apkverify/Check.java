// Stand-in for a native APK check library: reads the app's signing certificate in Java.
package com.game.apkverify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** Signing-certificate details of the running app. */
public final class Check {

    private Check() {
    }

    /** Returns {subject, issuer, MD5 hex, SHA-1 hex} of the signing certificate. */
    public static String[] getSignInfo(Context ctx) throws Exception {
        byte[] der = certificate(ctx);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        return new String[]{cert.getSubjectX500Principal().toString(),
                cert.getIssuerX500Principal().toString(),
                hex(MessageDigest.getInstance("MD5").digest(der)),
                hex(MessageDigest.getInstance("SHA-1").digest(der))};
    }

    /** Lower-case hex MD5 of the certificate bytes followed by input's UTF-8 bytes. */
    public static String getAPKCharacteristic(Context ctx, String input) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(certificate(ctx));
        md5.update(input.getBytes("UTF-8"));
        return hex(md5.digest());
    }

    @SuppressWarnings("deprecation")
    private static byte[] certificate(Context ctx) throws Exception {
        PackageInfo info = ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            throw new Exception("no signing certificate");
        }
        return signatures[0].toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
