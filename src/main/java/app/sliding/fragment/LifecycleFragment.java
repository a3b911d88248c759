package app.sliding.fragment;

import android.os.Bundle;
import android.view.View;

import app.anim.view.AnimHost;
import app.anim.view.AnimationController;
import app.anim.view.FpsLayerGroup;

/**
 * 动画生命周期跟随的 BaseFragment
 */

public class LifecycleFragment<T extends BasePresenter> extends BaseFragment<T> {

    /**
     * Null until onCreate runs, and every caller checks for null, so addListener and addCallback
     * calls made before onCreate are dropped without error.
     */
    private AnimationController delegate;

    public AnimationController getDelegate() {
        return delegate;
    }

    public void addListener(AnimHost host) {
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.attachView(host);
        }
    }

    public void addCallback(FpsLayerGroup animation) {
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.playAnimation(animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so getHostContext is called once the base fragment has done
        // its own setup.
        delegate = new AnimationController(getHostContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.stopLoop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            // Paired with resume in onStart; the loop calls are paired separately, in
            // onResume and onPause.
            delegate.stopCurrent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.reset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnimationController delegate = this.delegate;
        if (delegate != null) {
            delegate.startLoop();
        }
    }
}
