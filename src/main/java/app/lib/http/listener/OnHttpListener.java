/*
 * Only onSucceed and onFail must be written; onEnd receives null when HttpRequest couldn't build
 * the call.
 */
package app.lib.http.listener;

import okhttp3.Call;

/**
 * Hears one request on the main thread: onStart, then onSucceed or onFail, then onEnd.
 */
public interface OnHttpListener<T> {

    default void onStart(Call call) {
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
