package com.umeng.cconfig;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for Umeng's remote config ({@code com.umeng.umsdk:cconfig}, not served): instead of
 * Umeng's servers, the values come from a local settings file in properties form, read on each
 * call so a run can change it: the file named by the system property {@code umeng.remote.config}
 * if set, else {@code remote_config.properties} in the app's files directory when present
 * (tests write it there), else the asset of that name (the shipped settings).
 */
public final class UMRemoteConfig {

    public static final String FILE_NAME = "remote_config.properties";
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private Context context;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The value of the key, or null when the settings have none. */
    public String getConfigValue(String key) {
        Properties values = new Properties();
        String path = System.getProperty("umeng.remote.config");
        File file = path != null ? new File(path) : new File(context.getFilesDir(), FILE_NAME);
        // Any failure to open or parse the settings, including a missing asset, is caught and
        // gives null.
        try (InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(FILE_NAME)) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
        return values.getProperty(key);
    }
}
