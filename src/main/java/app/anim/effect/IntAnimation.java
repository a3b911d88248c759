/*
 * Animates the target's y coordinate from a start value by a delta, scaling the delta by progress
 * and truncating it. It sets the final value once the animator has finished or is not running.
 */
package app.anim.effect;

import android.view.animation.Interpolator;

import e.k.a.c.animation.InterpolatedAnimator;

public class IntAnimation extends InterpolatedAnimator {
    private int startValue = 0;
    private int delta = 0;

    public IntAnimation(int startValue, int delta, float duration, Interpolator interpolator) {
        super(duration);
        this.startValue = startValue;
        this.delta = delta;
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    public static IntAnimation valueTo(int startValue, int delta, float duration) {
        return new IntAnimation(startValue, delta, duration, null);
    }

    public static IntAnimation valueFromTo(int startValue, int delta, float duration, Interpolator interpolator) {
        return new IntAnimation(startValue, delta, duration, interpolator);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (running && target != null && !isFinished()) {
            float p = getProgress();
            // The int cast truncates toward zero: delta -10 at p 0.55 gives -5.
            int step = (int) (delta * p);
            target.setY(startValue + step);
        } else if (target != null) {
            // Also runs whenever the animator is not running, so a target that is set but never
            // started is placed at startValue + delta.
            target.setY(startValue + delta);
        }
    }
}
