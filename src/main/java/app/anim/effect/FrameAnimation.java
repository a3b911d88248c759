/*
 * Flipbook animation: frames are bitmaps with per-frame durations, and their sum becomes the
 * animator's duration. Each update wraps the elapsed time modulo that total, picks the matching
 * frame and hands its bitmap to the target node's delegate.
 */
package app.anim.effect;

import android.graphics.Bitmap;

import e.k.a.c.animation.InterpolatedAnimator;
import app.view.node.TransformNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧动画
 */
public class FrameAnimation extends InterpolatedAnimator {
    private List<Frame> frames;

    public FrameAnimation() {
        super(0);
    }

    public static FrameAnimation create() {
        return new FrameAnimation();
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (running && target != null && target instanceof TransformNode && ((TransformNode) target).getDelegate() != null && frames != null && !frames.isEmpty()) {
            // Guards the modulo below against a zero duration, which is the state before any frame
            // has been added.
            if (getDuration() <= 0) return;
            TransformNode n = (TransformNode) target;
            float elapsed = getElapsed() % getDuration();
            int addDuration = 0;
            Frame current = null;
            for (int i = 0; i < frames.size(); i++) {
                Frame f = frames.get(i);
                // Picks the last frame that starts before the elapsed time: with durations 100 and
                // 100 and elapsed 150, frame 0 raises the sum to 100 and frame 1 raises it to 200,
                // so frame 1 is chosen; at elapsed exactly 0 no frame is chosen and the bitmap is
                // left as it is.
                if (addDuration < elapsed) {
                    addDuration += f.duration;
                    current = f;
                } else {
                    break;
                }
            }

            if (current != null) {
                n.getDelegate().setBitmap(current.bitmap);
            }
        }
    }

    public void addFrame(Bitmap image, int duration) {
        if (frames == null) {
            frames = new ArrayList<>();
        }
        // The list is created even for a null image, which is then ignored without changing the
        // duration.
        if (image == null) return;
        Frame f = new Frame();
        f.bitmap = image;
        f.duration = duration;
        frames.add(f);
        setDuration(getDuration() + duration);
    }

    public class Frame {
        public Bitmap bitmap;
        public int duration;

        private Frame() {
        }
    }
}
