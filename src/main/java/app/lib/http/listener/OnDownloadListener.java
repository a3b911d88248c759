/*
 * DownloadRequest posts these through HttpUtils.deliver, so a destroyed owner drops them; each
 * receives the file given to DownloadRequest.file.
 */
package app.lib.http.listener;

import java.io.File;

/**
 * Hears one download on the main thread: onStart, onProgress (percent), then onComplete or
 * onError, then onEnd.
 */
public interface OnDownloadListener {

    void onStart(File file);

    void onProgress(File file, int progress);

    void onComplete(File file);

    void onError(File file, Exception e);

    void onEnd(File file);
}
