/*
 * Resolves the music folder by passing AppConfig2's context and the platform's Music directory
 * name to FileUtils.
 */
package app.player.service;

import android.os.Environment;

import app.util.FileUtils;

import core.AppConfig2;

import java.io.File;

public class MusicDirectories {

    public static File getMusicDirectory() {
        return FileUtils.getOrCreateDir(AppConfig2.getInstance().getContext(), Environment.DIRECTORY_MUSIC);
    }
}
