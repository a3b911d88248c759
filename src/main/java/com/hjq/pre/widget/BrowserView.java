/*
 * WebView subclass that enables JavaScript and DOM storage when it is built. It ties its resume,
 * pause and teardown to a lifecycle: setLifecycleOwner registers the view as an observer, and
 * onStateChanged maps each lifecycle event to the matching WebView call.
 */
package com.hjq.pre.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import view.NestedWebView;

/**
 * The app's web view: a {@link NestedWebView} with JavaScript and DOM storage on, resumed, paused
 * and destroyed with the lifecycle of its owner (the page that shows it).
 */
public class BrowserView extends NestedWebView implements LifecycleEventObserver {

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // Until this is called, the view follows no lifecycle and is never destroyed
        // automatically.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // The observer is removed first, so no later event reaches a destroyed view.
            // stopLoading runs before destroy to halt any page still loading.
            source.getLifecycle().removeObserver(this);
            stopLoading();
            destroy();
        }
    }
}
