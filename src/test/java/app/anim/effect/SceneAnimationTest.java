/*
 * Scene test that places five probe sprites on one layer and gives each a different kind of
 * animation. It advances frames through the SceneTestBase harness and checks the end state. Probe
 * overrides the setters so the test can read back the values the animations write.
 */
package app.anim.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;

import app.anim.view.AnimationController;
import app.anim.view.LayerGroup;
import app.anim.view.SceneTestBase;
import app.anim.view.sprite.SpriteFrame;
import app.view.node.TransformNode;

public class SceneAnimationTest extends SceneTestBase {

    /** A sprite node that keeps the alpha and Y its animations set. */
    static class Probe extends TransformNode {
        int alpha;
        float y;

        Probe(AnimationController host) {
            super(host, SpriteFrame.createDefault(host, bitmap(20, 10)));
        }

        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
            this.alpha = alpha;
        }

        @Override
        public void setY(float y) {
            super.setY(y);
            this.y = y;
        }
    }

    private Probe probe(LayerGroup layer) {
        Probe node = new Probe(controller);
        layer.addChild(node, 0);
        return node;
    }

    @Test
    public void sceneLayerPlaysEveryAnimationToItsEndValue() {
        LayerGroup layer = LayerGroup.create(controller);
        scene.addChild(layer, 0);
        Probe fade = probe(layer), grow = probe(layer), move = probe(layer), flip = probe(layer), lift = probe(layer);
        // A one-element array, so the callback lambda can change the count.
        final int[] calls = new int[1];
        fade.addAnimation(AlphaAnimation.fadeFromTo(0, 255, 300));
        grow.addAnimation(ScaleAnimation.scaleTo(1, 2, 300));
        move.addAnimation(PointAnimation.moveTo(100, 120, 300));
        FrameAnimation frames = FrameAnimation.create();
        frames.addFrame(bitmap(20, 10), 100);
        frames.addFrame(bitmap(30, 30), 100);
        flip.addAnimation(frames);
        // The group runs a 200 ms delay, then the int animation, then the callback, so the count
        // stays 0 until the value animation ends.
        lift.addAnimation(GroupAnimation.group(DelayAnimation.delay(200), IntAnimation.valueTo(10, 40, 300),
                CallbackAnimation.create(() -> calls[0]++)));

        frames(8); // the delay is over, the move up is under way
        assertEquals(0, calls[0]);
        assertTrue(lift.y > 10f && lift.y < 50f);
        // Twelve more frames, twenty in all, must carry every animation to its end.
        frames(12);

        assertEquals(255, fade.alpha);
        // The probe bitmap is 20 px wide, so scaling to 2 gives 40.
        assertEquals(40, grow.getWidth());
        assertEquals(new Point(100, 120), move.getPosition());
        // The frame animation ends on its second bitmap, which is 30 by 30.
        assertEquals(30, flip.getWidth());
        assertEquals(50f, lift.y, 0f);
        // The callback ran exactly once, after the group finished.
        assertEquals(1, calls[0]);
    }
}
