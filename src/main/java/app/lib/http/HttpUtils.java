/*
 * Holds the process-wide client and server that every HttpRequest and DownloadRequest reads, plus
 * the main-thread delivery both use for their listener events. init must run before the first
 * request, because the getters return whatever was last stored, which is null until then. post and
 * get differ only in the method handed to HttpRequest.
 */
package app.lib.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.lib.http.config.IRequestServer;
import app.lib.http.model.HttpMethod;
import app.lib.http.request.DownloadRequest;
import app.lib.http.request.HttpRequest;
import okhttp3.OkHttpClient;

/**
 * Entry to the HTTP layer: requests to the configured server ({@link #post}, {@link #get}) and
 * file downloads ({@link #with}). Events are delivered on the main thread while the owner
 * (an activity) is not destroyed.
 */
public final class HttpUtils {

    /**
     * Bound to the main looper, so deliver's events run on the UI thread in the order they were
     * posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;
    private static IRequestServer server;

    /** Sets the client and the server every request uses; called once by the Application. */
    public static void init(OkHttpClient okHttpClient, IRequestServer requestServer) {
        client = okHttpClient;
        server = requestServer;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static IRequestServer getServer() {
        return server;
    }

    public static HttpRequest post(LifecycleOwner owner) {
        return new HttpRequest(owner, HttpMethod.POST);
    }

    public static HttpRequest get(LifecycleOwner owner) {
        return new HttpRequest(owner, HttpMethod.GET);
    }

    public static DownloadRequest with(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** Runs the event on the main thread unless the owner has been destroyed by then. */
    public static void deliver(LifecycleOwner owner, Runnable event) {
        MAIN.post(() -> {
            // Checked when the event runs, not when it is posted. A null owner always runs it; a
            // destroyed owner drops it, onEnd included.
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                event.run();
            }
        });
    }
}
