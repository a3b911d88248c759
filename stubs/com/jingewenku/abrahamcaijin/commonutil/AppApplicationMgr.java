package com.jingewenku.abrahamcaijin.commonutil;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Stand-in for CommonUtilLibrary's {@code AppApplicationMgr} (not served): the MD5 (hex) of a
 * package's first signing certificate.
 */
public final class AppApplicationMgr {

    /** The signature's MD5 in upper-case hex, or "" when the package or its signature is missing. */
    public static String getAppSign(Context context, String packageName) {
        try {
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
