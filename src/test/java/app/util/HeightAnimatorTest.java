/*
 * Animates a view's height open and closed with HeightAnimator while the main looper is advanced
 * by hand, sampling the height on every frame. The sampling listener is added when the animation
 * starts, after the animator's own update listener. Each sample therefore sees the height the
 * animator has just set.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HeightAnimatorTest {

    @Test
    public void expandAndCollapseResizeTheViewFrameByFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Runs the pending layout so the view has its 100 pixel height before any animation
        // measures it.
        ShadowLooper.idleMainLooper();
        // Records the view's height at each frame after the animator's own update.
        List<Integer> heights = new ArrayList<>();
        HeightAnimator.HeightAnimationListener listener = new HeightAnimator.HeightAnimationListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) { }
            @Override public void onAnimationStart(Animator animation) {
                ((ValueAnimator) animation).addUpdateListener(a -> heights.add(view.getHeight()));
            }
            @Override public void onAnimationEnd(Animator animation) { }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        };

        HeightAnimator.expand(view, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A middle sample below 100 shows that the height grew over several frames rather than
        // jumping. On failure, the message prints all the samples.
        assertTrue(heights.toString(), heights.get(heights.size() / 2) < 100);
        assertEquals(100, view.getHeight());
        HeightAnimator.collapse(view, listener);
        // One second of looper time is enough for each animation to reach its end, after which the
        // height is 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, view.getHeight());
    }
}
