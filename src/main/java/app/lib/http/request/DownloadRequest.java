/*
 * Stores the target, verb, URL, optional MD5 and listener; start then sends one request through
 * the server's client and streams the body into the file on OkHttp's callback thread, digesting
 * the same bytes. Every failure, from building the request to the MD5 check, goes through fail.
 * Each start therefore yields onStart, then onComplete or onError, then onEnd, all via
 * HttpUtils.deliver.
 */
package app.lib.http.request;

import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import app.lib.http.HttpUtils;
import app.lib.http.listener.OnDownloadListener;
import app.lib.http.model.HttpMethod;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file, reporting percent progress; with an MD5 given, a file whose digest
 * differs fails.
 */
public final class DownloadRequest {

    private final LifecycleOwner owner;
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private String md5;
    private OnDownloadListener listener;

    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Posted before the call is built, so onStart still precedes onError when building fails;
        // the listener must be set before start.
        HttpUtils.deliver(owner, () -> listener.onStart(file));
        Call call;
        try {
            // OkHttp rejects a POST without a body and a GET with one, so POST gets an empty byte
            // array and GET gets null.
            call = HttpUtils.getServer().getOkHttpClient().newCall(new Request.Builder().url(url)
                    .method(method.name(), method == HttpMethod.POST ? RequestBody.create(new byte[0]) : null).build());
        } catch (Exception e) {
            // A malformed or null url throws from Request.Builder.url and reaches the listener
            // like any network error.
            fail(e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // A non-2xx status becomes an exception so it takes the same fail path, and
                    // nothing is written.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    save(r.body());
                    // Posted after save returns, so onComplete follows every progress event
                    // already queued on the main thread.
                    HttpUtils.deliver(owner, () -> {
                        listener.onComplete(file);
                        listener.onEnd(file);
                    });
                } catch (Exception e) {
                    fail(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }
        });
    }

    private void save(ResponseBody body) throws Exception {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        long total = body.contentLength();
        long written = 0;
        int lastProgress = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                digest.update(buffer, 0, n);
                written += n;
                // Percent written: with total 20000, reads of 8192 bytes give 40, then 81, then
                // 100. An unknown length (-1) keeps it at 0, and only changed values are posted.
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    HttpUtils.deliver(owner, () -> listener.onProgress(file, progress));
                }
            }
        }
        // %032x restores the leading zeros BigInteger drops, so the hex always has 32 characters
        // to compare against.
        String actual = String.format("%032x", new BigInteger(1, digest.digest()));
        // A null or empty md5 skips the check. A mismatch reaches onError only after the whole
        // file has been written, and that file is left in place.
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(actual)) {
            throw new IOException("MD5 mismatch: " + actual);
        }
    }

    private void fail(Exception e) {
        HttpUtils.deliver(owner, () -> {
            listener.onError(file, e);
            listener.onEnd(file);
        });
    }
}
