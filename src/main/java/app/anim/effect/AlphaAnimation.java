/*
 * Fades an animated node's alpha between two values over a fixed duration: each update first lets
 * the base animator advance time, then maps its progress to an alpha in the 0..255 range and sets
 * it on the target.
 */
package app.anim.effect;

import android.view.animation.Interpolator;

import e.k.a.c.animation.InterpolatedAnimator;
import app.view.node.AnimatedNode;

/**
 * 透明度渐变动画
 */
public class AlphaAnimation extends InterpolatedAnimator {
    private int startAlpha = 255;
    private int endAlpha = 255;

    /**
     * 构造函数
     *
     * @param startAlpha 开始透明度
     * @param endAlpha   结束透明度
     * @param duration   动画总时长
     */
    public AlphaAnimation(int startAlpha, int endAlpha, float duration, Interpolator interpolator) {
        super(duration);
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    /**
     * Always starts from fully opaque 255 and leaves the interpolator unset.
     */
    public static AlphaAnimation fadeTo(int endAlpha, float duration) {
        return new AlphaAnimation(255, endAlpha, duration, null);
    }

    public static AlphaAnimation fadeFromTo(int startAlpha, int endAlpha, float duration) {
        return new AlphaAnimation(startAlpha, endAlpha, duration, null);
    }

    public static AlphaAnimation fadeFromTo(int startAlpha, int endAlpha, float duration, Interpolator interpolator) {
        return new AlphaAnimation(startAlpha, endAlpha, duration, interpolator);
    }

    @Override
    public void start(AnimatedNode node) {
        super.start(node);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (running && target != null) {
            // The update that reaches the duration applies the end value.
            float p = isFinished() ? 1.0f : getProgress();
            // Adds 0.5 before the int cast, which truncates toward zero; e.g. start 255, end 0, p
            // 0.5 gives (int)(-127.5 + 0.5) + 255 = -127 + 255 = 128.
            int alpha = (int) ((endAlpha - startAlpha) * p + 0.5f) + startAlpha;

            // 除去边界
            if (alpha < 0) {
                // Out-of-range start or end values are clamped into 0..255 before they reach the
                // target.
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            target.setAlpha(alpha);
        }
    }
}
