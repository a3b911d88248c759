/*
 * Moves a node's offset in a straight line to a fixed end point, starting from the node's position
 * on its first update and interpolating x and y by the animator's progress.
 */
package app.anim.effect;

import android.graphics.Point;
import android.view.animation.Interpolator;

import e.k.a.c.animation.InterpolatedAnimator;

/**
 * 关键点移动动画（改变关键点坐标）
 */
public class PointAnimation extends InterpolatedAnimator {
    private Point startPoint;
    private Point endPoint;

    public PointAnimation(int x, int y, float duration, Interpolator interpolator) {
        super(duration);
        endPoint = new Point(x, y);
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    public static PointAnimation moveTo(int x, int y, float duration) {
        return new PointAnimation(x, y, duration, null);
    }

    public static PointAnimation moveTo(int x, int y, float duration, Interpolator interpolator) {
        return new PointAnimation(x, y, duration, interpolator);
    }

    @Override
    public synchronized void reset() {
        super.reset();
    }

    @Override
    public void update(float dt) {
        // The first update only records the target's current position as the start and returns
        // without advancing time, so that frame's dt is dropped; the target must already be
        // non-null at this point.
        if (startPoint == null) {
            startPoint = new Point(target.getPosition());
            return;
        }
		
        super.update(dt);
        if (target != null && startPoint != null && running) {
            // The update that reaches the duration applies the end value.
            float p = isFinished() ? 1.0f : getProgress();
            int x, y;
            // Both branches on each axis compute start + (end - start) * p, and the split only
            // changes the arithmetic form; e.g. start x 100, end x 40 and p 0.5 give 100 - 60 *
            // 0.5 = 70.
            if (endPoint.x < startPoint.x) {
                x = (int) (startPoint.x - (startPoint.x - endPoint.x) * p);
                if (endPoint.y >= startPoint.y) {
                    y = (int) ((endPoint.y - startPoint.y) * p + startPoint.y);
                } else {
                    y = (int) (startPoint.y - (startPoint.y - endPoint.y) * p);
                }
            } else {
                x = (int) ((endPoint.x - startPoint.x) * p + startPoint.x);
                if (endPoint.y >= startPoint.y) {
                    y = (int) ((endPoint.y - startPoint.y) * p + startPoint.y);
                } else {
                    y = (int) (startPoint.y - (startPoint.y - endPoint.y) * p);
                }
            }
            if (target != null) {
                // A new Point is passed to the target on every update.
                target.setOffset(new Point(x, y));
            }
        }
    }
}
