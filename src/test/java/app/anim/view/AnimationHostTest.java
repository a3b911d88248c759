/*
 * Plays a scene on the controller built by SceneTestBase and checks what reaches the screen and
 * how input is routed. It covers redraws and the frame-rate text on a LayerView, drawing on a
 * surface view's own thread, finger scrolling and flinging in a FlingScrollLayer, taps inside a
 * scrolled layer, and stopping or removing what plays. Each test adds nodes through sprite, moves
 * time with frames or the main looper, and feeds input through touch. All timing therefore runs on
 * the fake clock and never on wall time.
 */
package app.anim.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.anim.view.sprite.SpriteFrame;
import app.view.node.TransformNode;

public class AnimationHostTest extends SceneTestBase {

    /**
     * Wraps the bitmap in a node with a default sprite frame, inserts it as the parent's first
     * child and places it at (x, y) in the parent's coordinates.
     */
    private TransformNode sprite(LayerGroup parent, Bitmap bitmap, int x, int y) {
        TransformNode node = TransformNode.create(controller, SpriteFrame.createDefault(controller, bitmap));
        parent.addChild(node, 0);
        node.setOffset(new Point(x, y));
        return node;
    }

    @Test
    public void layerViewRedrawsTheSceneAndItsFrameRate() {
        Bitmap blue = bitmap(20, 10);
        sprite(scene, blue, 5, 5);
        // The flag is cleared first, so the assertion below proves that the frames themselves
        // invalidated the view, not the setup.
        shadowOf(view).clearWasInvalidated();
        frames(3);

        assertTrue(shadowOf(view).wasInvalidated());
        Recorder canvas = new Recorder();
        view.draw(canvas);
        assertEquals(blue, canvas.drawn.get(0));
        assertEquals(new Point(5, 5), canvas.at.get(0));
        // Frames are 50 ms of fake clock apart, so 1000 / 50 gives the expected 20 FPS text.
        assertTrue(canvas.drawn.contains("20 FPS"));
    }

    @Test
    public void surfaceViewDrawsTheSceneOnItsDrawThread() {
        final Recorder canvas = new Recorder();
        // The surface view draws into the recorder instead of a locked surface canvas, so what its
        // draw thread paints can be inspected.
        AnimSurfaceView surface = new AnimSurfaceView(activity) {
            @Override
            public void drawFrame(Canvas locked) {
                super.drawFrame(canvas); // the test has no real surface to lock
            }
        };
        activity.setContentView(surface);
        shadowOf(getMainLooper()).idle();
        // Moves the controller's drawing from the base class's LayerView to this surface before
        // its draw thread is started.
        controller.attachView(surface);
        surface.surfaceCreated(surface.getHolder());
        Bitmap green = bitmap(8, 8);
        sprite(scene, green, 3, 4);
        // frames also idles the draw thread's looper, and that is what lets the surface paint
        // these frames.
        frames(2);

        assertTrue(canvas.drawn.contains(green));
    }

    @Test
    public void flingScrollLayerScrollsWithTheFingerAndFlings() {
        FlingScrollLayer list = FlingScrollLayer.create(controller);
        list.setEnabled(true);
        // The content is made 2000 px taller than the host, so the farthest the layer can scroll
        // is -2000.
        int hostHeight = controller.getBounds().height();
        list.setOverrideSize(320, hostHeight + 2000);
        scene.addChild(list, 0);
        sprite(list, bitmap(10, 10), 0, 0);

        touch(MotionEvent.ACTION_DOWN, 100, 400);
        // Six moves from y 360 to 160, 10 ms apart, drag the finger 240 px up. This gives the
        // layer a negative offset and an upward velocity to fling with.
        for (int y = 360; y >= 160; y -= 40) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(MotionEvent.ACTION_UP, 100, 160);
        int released = list.getOffsetY();
        assertTrue(released < 0);
        frames(10);
        // Ten frames after release the offset is still decreasing, which shows the fling goes on
        // without the finger.
        assertTrue(list.getOffsetY() < released);
        frames(100);
        // After 100 more frames the fling rests at the limit: (hostHeight + 2000) - hostHeight =
        // 2000, taken as negative.
        assertEquals(-2000, list.getOffsetY());
    }

    @Test
    public void tapReachesTheNodeUnderItInAScrolledLayer() {
        LayerGroup layer = LayerGroup.create(controller);
        scene.addChild(layer, 0);
        layer.setOverrideSize(320, 5000);
        // Scrolling by (10, -20) moves the sprite placed at (50, 60) to (60, 40) on screen, and
        // the taps below are measured against that position.
        layer.scrollTo(10, -20);
        final int[] taps = new int[1];
        sprite(layer, bitmap(20, 10), 50, 60).setListener(node -> taps[0]++);

        touch(MotionEvent.ACTION_DOWN, 65, 45); // drawn at (60..80, 40..50)
        touch(MotionEvent.ACTION_UP, 65, 45);
        assertEquals(1, taps[0]);
        // x 45 lies left of 60, so this tap misses the sprite and the count stays at 1.
        touch(MotionEvent.ACTION_DOWN, 45, 45);
        touch(MotionEvent.ACTION_UP, 45, 45);
        assertEquals(1, taps[0]);
    }

    @Test
    public void removingTheOnlySceneTakesItOffScreen() {
        // The scene from setup is the only one playing, so removing it leaves nothing current and
        // nothing to draw.
        controller.removeAnimation(scene);

        assertNull(controller.getCurrentAnimation());
        assertFalse(controller.canDraw());
        controller.reset();
        // Removing a scene that the controller no longer holds must be tolerated after reset.
        controller.removeAnimation(scene); // nothing left to remove
    }

    @Test
    public void aLoopStoppedWhileATickRunsStaysStopped() {
        final int[] ticks = new int[1];
        // updateFps runs once per tick, so counting its calls counts ticks.
        controller.playAnimation(new FpsLayerGroup(controller) {
            @Override
            public void updateFps() {
                if (++ticks[0] == 2) controller.stopLoop(); // as the UI thread may, mid-tick
            }
        });
        frames(5);
        // Five frames are offered, but stopping on the second tick must keep every later tick from
        // running.
        assertEquals(2, ticks[0]);
    }

    @Test
    public void aDestroyedSurfaceEndsItsDrawThread() throws InterruptedException {
        AnimSurfaceView surface = new AnimSurfaceView(activity);
        // Threads are compared before and after surfaceCreated, and the draw thread it starts is
        // picked out by its name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        surface.surfaceCreated(surface.getHolder());
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(thread -> !thread.getName().equals("cSurfaceView"));
        assertEquals(1, started.size());
        surface.surfaceDestroyed(surface.getHolder());
        // join waits at most 2 s; by then the thread must have ended because the surface was
        // destroyed.
        started.get(0).join(2000);
        assertFalse(started.get(0).isAlive());
    }
}
