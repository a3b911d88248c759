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

    public static IntAnimation valueTo(int start, int delta, float duration) {
        return new IntAnimation(start, delta, duration, null);
    }

    public static IntAnimation valueFromTo(int start, int delta, float duration, Interpolator interpolator) {
        return new IntAnimation(start, delta, duration, interpolator);
    }

    @Override
    public void update(float progress) {
        super.update(progress);
        if (running && target != null && !isFinished()) {
            float p = getProgress();
            // For example start 10 and delta 40 at p = 0.5 give Y = 30.
            int x = (int) (delta * p);
            target.setY(startValue + x);
        } else if (target != null) {
            // Once not running or finished, Y snaps to the final value startValue + delta on every
            // update.
            target.setY(startValue + delta);
        }
    }
}
