/*
 * Animates a View's layout height over 200 ms between 0 and its measured height by scaling a 0–1
 * value on each frame and requesting layout. The height is captured at start, so the view must be
 * measured beforehand.
 */
package app.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class HeightAnimator {


    public static void expand(final View view, HeightAnimationListener listener) {
        // from 0 to 1
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(200L);
        valueAnimator.setInterpolator(new AccelerateInterpolator());

        final int targetHeight = view.getMeasuredHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // AccelerateInterpolator squares the elapsed fraction, so for a 300 px target at
                // 100 ms the value is 0.25 and the height is (int)(300*0.25) = 75.
                view.getLayoutParams().height = (int) (targetHeight * (float) animation.getAnimatedValue());
                view.requestLayout();
            }
        });
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }


    public static void collapse(final View view, HeightAnimationListener listener) {
        // from 1 to 0
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(200L);
        valueAnimator.setInterpolator(new AccelerateInterpolator());

        final int targetHeight = view.getMeasuredHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Here the value is 1 minus the squared fraction, so at 100 ms a 300 px view is
                // 225 px; it ends at 0 px without changing visibility.
                view.getLayoutParams().height = (int) (targetHeight * (float) animation.getAnimatedValue());
                view.requestLayout();
            }
        });
        valueAnimator.addListener(listener);
        valueAnimator.start();
    }

    /**
     * Combines both listener types so one object can be passed; above, it is registered only
     * through addListener.
     */
    public interface HeightAnimationListener extends ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    }
}
