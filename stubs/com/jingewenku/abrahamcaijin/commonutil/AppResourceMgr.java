package com.jingewenku.abrahamcaijin.commonutil;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.util.FileUtils;

/**
 * Stand-in for CommonUtilLibrary's {@code AppResourceMgr} (not served): reads an asset as text.
 */
public final class AppResourceMgr {

    /** The asset's text (UTF-8), or "" when it can't be read. */
    public static String getStringByAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(FileUtils.readStreamBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
