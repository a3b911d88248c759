/*
 * Requests read getHost and getOkHttpClient when each call is built; the default client getter
 * returns what HttpUtils.init stored, so it is null until init has run.
 */
package app.lib.http.config;

import app.lib.http.HttpUtils;
import app.lib.http.model.BodyType;
import app.lib.http.model.CacheMode;
import okhttp3.OkHttpClient;

/**
 * The server requests go to: its host, how bodies are sent, and the client that sends them.
 */
public interface IRequestServer {

    String getHost();

    CacheMode getCacheMode();

    /** How long a cached response stays valid, in milliseconds. */
    long getCacheTime();

    BodyType getBodyType();

    /** The client configured in {@link HttpUtils#init}. */
    default OkHttpClient getOkHttpClient() {
        return HttpUtils.getClient();
    }
}
