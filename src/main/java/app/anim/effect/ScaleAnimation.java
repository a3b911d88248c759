/*
 * Scales the target between start and end factors on the x and y axes. Each running update takes
 * the animator's progress, forced to 1 on the update that finishes, interpolates each axis
 * separately and passes both results to the target's setScale.
 */
package app.anim.effect;

import android.view.animation.Interpolator;

import e.k.a.c.animation.InterpolatedAnimator;
import app.util.MathUtils;

/**
 * 缩放动画
 */
public class ScaleAnimation extends InterpolatedAnimator {
    private float startScaleX = 1.0f; // x开始尺寸
    private float startScaleY = 1.0f; // y开始尺寸
    private float endScaleX = 1.0f;   // x结束尺寸
    private float endScaleY = 1.0f;   // y结束尺寸

    /**
     * 创建动画实例
     *
     * @param startScaleX 开始X比例
     * @param startScaleY 开始Y比例
     * @param endScaleX   结束X比例
     * @param endScaleY   结束Y比例
     * @param duration    动画时长
     */
    public ScaleAnimation(float startScaleX, float startScaleY, float endScaleX, float endScaleY, float duration, Interpolator interpolator) {
        super(duration);
        this.startScaleX = startScaleX;
        this.startScaleY = startScaleY;
        this.endScaleX = endScaleX;
        this.endScaleY = endScaleY;
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    /**
     * Uses one start factor and one end factor for both axes, with no interpolator.
     */
    public static ScaleAnimation scaleTo(float startScale, float endScale, float duration) {
        return new ScaleAnimation(startScale, startScale, endScale, endScale, duration, null);
    }

    /**
     * Starts both axes at 1.0 and scales them to separate x and y end factors.
     */
    public static ScaleAnimation scaleFromTo(float endScaleX, float endScaleY, float duration, Interpolator interpolator) {
        return new ScaleAnimation(1.0f, 1.0f, endScaleX, endScaleY, duration, interpolator);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (running && target != null) {
            // The update that reaches the duration applies the end value.
            float p = isFinished() ? 1.0f : getProgress();
            float scaleX = MathUtils.interpolate(endScaleX, startScaleX, p, startScaleX);
            float scaleY = MathUtils.interpolate(endScaleY, startScaleY, p, startScaleY);
            target.setScale(scaleX, scaleY);
        }
    }
}
