package app.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import e.m.a.a_2;
import e.m.a.q;

public class HeightAnimator {


    public static void expand(final View view, HeightAnimationListener l) {
        // from 0 to 1
        q valueAnimator = q.U(0f, 1f);
        valueAnimator.k(200L);
        valueAnimator.l(new AccelerateInterpolator());

        // Captured once, before any frame, so the view must already be measured; later remeasures
        // are ignored.
        final int targetHeight = view.getMeasuredHeight();
        valueAnimator.C(new q.g_2() {
            @Override
            public void e(q valueAnimator) {
                // The int cast truncates, e.g. 100 px at 0.555 gives 55.
                view.getLayoutParams().height = (int) (targetHeight * (float) valueAnimator.K());
            }
        });
        valueAnimator.a(l);
        valueAnimator.q();
    }


    /**
     * Same as expand but runs from the full measured height toward zero.
     */
    public static void collapse(final View view, HeightAnimationListener l) {
        // from 1 to 0
        q valueAnimator = q.U(1f, 0f);
        valueAnimator.k(200L);
        valueAnimator.l(new AccelerateInterpolator());

        final int targetHeight = view.getMeasuredHeight();
        valueAnimator.C(new q.g_2() {
            @Override
            public void e(q valueAnimator) {
                view.getLayoutParams().height = (int) (targetHeight * (float) valueAnimator.K());
            }
        });
        valueAnimator.a(l);
        valueAnimator.q();
    }

    public interface HeightAnimationListener extends q.g_2, a_2.a_3 {

    }
}
