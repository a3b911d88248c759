/*
 * Drives one AnimationController from the fragment lifecycle, so animations pause and resume with
 * the screen. The controller is built in onCreate from the host context. The frame loop is started
 * in onViewCreated and again on each onResume, and stopped in onPause. The current animation is
 * stopped in onStop and resumed in onStart, and onDestroy resets the controller. Each hook calls
 * super first and then the controller.
 */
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
     * Null until onCreate runs, and every caller checks for null, so attachView and playAnimation
     * calls made before onCreate are dropped without error.
     */
    private AnimationController animationController;

    /**
     * Returns null before onCreate has run, so callers must check it.
     */
    public AnimationController getAnimationController() {
        return animationController;
    }

    public void attachView(AnimHost host) {
        if (animationController != null) {
            animationController.attachView(host);
        }
    }

    public void playAnimation(FpsLayerGroup animation) {
        if (animationController != null) {
            animationController.playAnimation(animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animationController = new AnimationController(getHostContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animationController != null) {
            animationController.startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animationController != null) {
            animationController.stopLoop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animationController != null) {
            // Paired with resume in onStart; the loop calls are paired separately, in
            // onResume and onPause.
            animationController.stopCurrent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (animationController != null) {
            animationController.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationController != null) {
            // Reset runs after super.onDestroy, as the last controller call of the lifecycle.
            animationController.reset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (animationController != null) {
            // Starting here as well as in onResume means the loop runs as soon as the view exists,
            // before the first resume.
            animationController.startLoop();
        }
    }
}
