/*
 * Abstract activity that sets up a page in a fixed order: inflate the layout, hook the first
 * TitleBar found, apply the status bar, then call initView and initData. It also keeps a
 * main-thread Handler that is cleared on destroy, and a map from random request codes to result
 * callbacks. It supplies default handlers for HTTP results, clicks and the title bar's left
 * button, which subclasses override as needed.
 */
package com.template.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.toast.ToastUtils;

import java.util.Random;

import app.lib.http.listener.OnHttpListener;

/**
 * The app's base activity: lays out {@link #getLayoutId()}, then runs {@link #initView()} and
 * {@link #initData()}; immersive status bar, toasts, delayed posts, results by callback, the title
 * bar's clicks, and the failure toast of HTTP requests made for it.
 */
public abstract class BasePresenter extends AppCompatActivity
        implements OnHttpListener<Object>, OnTitleBarListener, View.OnClickListener {

    /**
     * Bound to the main looper, so postDelayed runnables run on the UI thread; onDestroy drops any
     * that are still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a request code to its callback; an entry lives from startActivityForResult until its
     * result arrives.
     */
    private final SparseArray<OnActivityCallback> activityCallbacks = new SparseArray<>();
    private ImmersionBar statusBarConfig;
    private boolean runInBackground;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Searches from the content root, so a TitleBar anywhere in the layout is found. Without
        // one, no title bar clicks are wired.
        TitleBar titleBar = findTitleBarIn(findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        // Applied before initView and initData, so the status bar is set before the page's own
        // setup starts.
        getStatusBarConfig().init();
        initView();
        initData();
    }

    /**
     * Depth-first search that returns the first TitleBar in child order, or null. A null view also
     * gives null, because instanceof is false for it.
     */
    public static TitleBar findTitleBarIn(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TitleBar titleBar = findTitleBarIn(((ViewGroup) view).getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    /** The status bar settings, made once; subclasses add to them. */
    @NonNull
    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            // Created on the first call; later calls return the same object, so settings added by
            // subclasses build up on it.
            statusBarConfig = ImmersionBar.with(this).statusBarDarkFont(true);
        }
        return statusBarConfig;
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public BasePresenter getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void showToast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void showToast(int id) {
        showToast(getString(id));
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /** The intent extra {@code name}. */
    public String getString(String name) {
        // Null when the intent has no such extra.
        return getIntent().getStringExtra(name);
    }

    /** Sends the clicks of the views to {@link #onClick(View)}. */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void hideKeyboard(View view) {
        // A null view is ignored. The given view's window token picks the window whose keyboard is
        // hidden.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left button acts as Back.
        onBackPressed();
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // The request code falls in 0..65534.
        int requestCode = new Random().nextInt(0xFFFF);
        activityCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes not in the map belong to other callers and go to the default handling.
        OnActivityCallback callback = activityCallbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The entry is removed before the callback runs, so each callback fires once.
        activityCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        showToast(String.valueOf(e.getMessage()));
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message, so delayed work can't touch a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }
}
