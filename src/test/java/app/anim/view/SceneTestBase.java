/*
 * Base class for scene tests. Before each test it builds an activity that shows a LayerView,
 * creates an AnimationController, plays a fresh FpsLayerGroup and attaches the view, in that
 * order. Subclasses use frames to advance time, touch to send input to the controller, bitmap to
 * make sprite images and Recorder to capture what is drawn.
 */
package app.anim.view;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene played by a controller on a LayerView in an activity, as a host sets it up. Frames run
 * on the test clock: FpsLayerGroup is instrumented so its System.currentTimeMillis reads that clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.anim.view.FpsLayerGroup")
public abstract class SceneTestBase {
    protected Activity activity;
    protected LayerView view;
    protected AnimationController controller;
    protected FpsLayerGroup scene;

    @Before
    public void setUpScene() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LayerView(activity);
        activity.setContentView(view);
        // Runs the main looper's pending work so the new content view is set up before the
        // controller is created.
        shadowOf(getMainLooper()).idle();
        controller = new AnimationController(activity);
        scene = FpsLayerGroup.create(controller);
        controller.playAnimation(scene);
        controller.attachView(view);
    }

    /** Advances the clock frame by frame (50 ms each) and lets every looper run what is due. */
    protected static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each round first moves the main looper's clock 50 ms and runs everything due, then
            // drains the other loopers, such as a surface's draw thread.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are skipped, so a thread stopped earlier in a
                // test is left alone.
                if (looper != getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    protected static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    protected void touch(int action, float x, float y) {
        // Down time and event time are the same uptime, and that uptime follows the fake clock
        // that frames advances.
        long now = SystemClock.uptimeMillis();
        // Events go straight to the controller's touch handler with the LayerView as their source,
        // so normal view dispatch is bypassed.
        controller.onTouch(view, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Records the bitmaps and texts drawn on it, and the translation each bitmap is drawn at. */
    public static class Recorder extends Canvas {
        public final List<Object> drawn = new ArrayList<>();
        public final List<Point> at = new ArrayList<>();
        private float dx, dy;

        public Recorder() {
            // A 320 x 480 bitmap backs the canvas, so the inherited calls have something to draw
            // on.
            super(bitmap(320, 480));
        }

        @Override
        public void translate(float x, float y) {
            super.translate(x, y);
            // Only the latest translation is kept, not a sum of translations, so at records the
            // last translate made before each bitmap.
            dx = x;
            dy = y;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // super is not called, so nothing is painted; the bitmap is only recorded.
            drawn.add(bitmap);
            at.add(new Point((int) dx, (int) dy));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }
    }
}
