/*
 * The owner and method are fixed at construction; api sets the path and, in its IRequestApi form,
 * the object whose fields become parameters. request builds the call on the calling thread, parses
 * the answer on OkHttp's callback thread and posts every listener event through HttpUtils.deliver.
 * execute does the same work synchronously and throws instead. Both share newCall and parse, which
 * closes the response and rejects non-2xx statuses.
 */
package app.lib.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.lib.http.HttpUtils;
import app.lib.http.config.IRequestApi;
import app.lib.http.config.IRequestServer;
import app.lib.http.listener.HttpCallback;
import app.lib.http.listener.OnHttpListener;
import app.lib.http.model.HttpMethod;
import app.lib.http.model.ResponseClass;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the configured server: the path (which may carry a query string) and the api
 * object's fields as parameters (query for GET, form body for POST); the JSON answer
 * is parsed with Gson into the listener's (or the response class's) type.
 */
public final class HttpRequest {

    private static final Gson GSON = new Gson();

    private final LifecycleOwner owner;
    private final HttpMethod method;
    private IRequestApi api;
    private String path = "";

    public HttpRequest(LifecycleOwner owner, HttpMethod method) {
        this.owner = owner;
        this.method = method;
    }

    public HttpRequest api(IRequestApi api) {
        this.api = api;
        this.path = api.getApi();
        return this;
    }

    public HttpRequest api(String path) {
        // Only the path changes; an api object set earlier stays and still supplies the
        // parameters.
        this.path = path;
        return this;
    }

    /** Sends the request in the background; the listener hears it on the main thread. */
    public <T> void request(OnHttpListener<T> listener) {
        Call call;
        try {
            // Building fails on a malformed URL or an unreadable field; the listener then gets
            // onFail and onEnd(null), with no onStart.
            call = newCall();
        } catch (Exception e) {
            HttpUtils.deliver(owner, () -> {
                listener.onFail(e);
                listener.onEnd(null);
            });
            return;
        }
        // Posted before enqueue, so it sits ahead of the outcome events in the main queue.
        HttpUtils.deliver(owner, () -> listener.onStart(call));
        Type type = responseType(listener.getClass());
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    T result = parse(response, type);
                    HttpUtils.deliver(owner, () -> {
                        listener.onSucceed(result);
                        listener.onEnd(call);
                    });
                } catch (Exception e) {
                    // Parse errors such as Gson's are wrapped so every failure goes through
                    // onFailure; the listener sees an IOException whose cause is the original.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                HttpUtils.deliver(owner, () -> {
                    listener.onFail(e);
                    listener.onEnd(call);
                });
            }
        });
    }

    /** Sends the request on this thread and returns the parsed answer. */
    public <T> T execute(ResponseClass<T> responseClass) throws Exception {
        // Blocks on network I/O, so it must run off Android's main thread; build, status and parse
        // errors all propagate to the caller.
        return parse(newCall().execute(), responseClass.getType());
    }

    private Call newCall() throws IllegalAccessException {
        IRequestServer server = HttpUtils.getServer();
        // Plain concatenation with no slash added. A host ending in "/" plus the path "user?id=1"
        // keeps that query, and field parameters are appended after it.
        HttpUrl.Builder url = HttpUrl.get(server.getHost() + path).newBuilder();
        Request.Builder request = new Request.Builder();
        if (method == HttpMethod.GET) {
            for (Field field : fields()) {
                // Each non-null field becomes name=value through String.valueOf; for example, an
                // int page holding 2 adds page=2.
                url.addQueryParameter(field.getName(), String.valueOf(field.get(api)));
            }
            request.get();
        } else {
            // POST always sends a form body, which is empty when there are no fields.
            request.post(body());
        }
        return server.getOkHttpClient().newCall(request.url(url.build()).build());
    }

    private RequestBody body() throws IllegalAccessException {
        FormBody.Builder form = new FormBody.Builder();
        for (Field field : fields()) {
            form.add(field.getName(), String.valueOf(field.get(api)));
        }
        return form.build();
    }

    /** The api object's non-null instance fields. */
    private List<Field> fields() throws IllegalAccessException {
        List<Field> fields = new ArrayList<>();
        if (api == null) {
            return fields;
        }
        // Only the api class's own fields are read; fields inherited from a superclass are not
        // sent.
        for (Field field : api.getClass().getDeclaredFields()) {
            // Synthetic fields, such as an inner class's reference to its outer instance, are
            // skipped along with statics.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            // Null values are left out entirely; primitive fields are always sent, since boxing
            // never yields null.
            if (field.get(api) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(Response response, Type type) throws IOException {
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.message());
            }
            String body = r.body().string();
            return type == String.class ? (T) body : GSON.fromJson(body, type);
        }
    }

    /** The type argument the listener's class gives {@link HttpCallback}. */
    private static Type responseType(Class<?> listenerClass) {
        for (Class<?> c = listenerClass; c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            // Only a class declared directly as extends HttpCallback<X> supplies X. A listener
            // implementing OnHttpListener itself falls back to Object, which Gson parses into
            // generic maps, lists and values.
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}
