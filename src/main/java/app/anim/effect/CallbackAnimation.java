/*
 * Runs a callback once, on its first running update, then reports itself finished, so it can mark
 * a point in a sequence of animators such as a group.
 */
package app.anim.effect;

import e.k.a.c.animation.InterpolatedAnimator;

/**
 * 回调动画
 */
public class CallbackAnimation extends InterpolatedAnimator {
    private volatile boolean finished = false;
    private Callback callback;

    public CallbackAnimation(Callback callback) {
        // Zero duration: completion is tracked by the finished flag, not by elapsed time.
        super(0);
        this.callback = callback;
        finished = false;
    }

    public static CallbackAnimation create(Callback callback) {
        return new CallbackAnimation(callback);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        finished = false;
    }

    @Override
    public void stop() {
        super.stop();
        finished = true;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if(!running) return;

        try {
            if (callback != null) {
                callback.run();
            }
        } catch (Exception ignored) {
        }
        // Set even when the callback throws, because the exception is swallowed above, so a
        // failing callback cannot hold up a group waiting on it.
        finished = true;
    }

    public interface Callback {
        /**
         * 运行回调
         */
        void run();
    }
}
