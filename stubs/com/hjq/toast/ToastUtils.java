package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the Toaster library's {@code ToastUtils} (not served): shows a short system toast,
 * from any thread.
 */
public final class ToastUtils {

    private static Application application;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        // Always a plain short system toast in this stub, whereas the Toaster library shows its
        // toasts through its own configurable style.
        Runnable show = () -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            HANDLER.post(show);
        }
    }
}
