/*
 * Animator that changes nothing on the target and only lets its duration elapse, so inside a group
 * it holds back the animators after it.
 */
package app.anim.effect;

import e.k.a.c.animation.InterpolatedAnimator;

/**
 * 延迟动画（不做任何动画效果的动画，用于动画组播放的延时）
 */
public class DelayAnimation extends InterpolatedAnimator {
    public DelayAnimation(float duration) {
        super(duration);
    }

    public static DelayAnimation delay(float delay) {
        return new DelayAnimation(delay);
    }

    @Override
    public synchronized boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
    }
}
