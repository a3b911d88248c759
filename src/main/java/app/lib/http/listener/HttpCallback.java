/*
 * Forwards every event unchanged to the wrapped listener, which must not be null. HttpRequest
 * finds T by walking the listener's superclasses, so only a subclass such as new
 * HttpCallback<User>(this) {} yields User; a plain new HttpCallback<User>(this) yields Object.
 */
package app.lib.http.listener;

import okhttp3.Call;

/**
 * Hands each event on to another listener (usually the page that made the request); subclasses
 * add their own handling. Its type argument is the type the response is parsed into.
 */
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener<Object> listener;

    public HttpCallback(OnHttpListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(Call call) {
        listener.onStart(call);
    }

    @Override
    public void onSucceed(T result) {
        listener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        listener.onFail(e);
    }

    @Override
    public void onEnd(Call call) {
        listener.onEnd(call);
    }
}
