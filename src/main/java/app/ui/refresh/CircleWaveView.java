/*
 * Draws a filled circle with two wave layers clipped to it: a bitmap tiled across at a slant and
 * slid sideways, then a translucent curved shape. setBitmap stores the tile and starts an endless
 * five-second linear animator whose value sets offsetX. Each update posts a redraw, so onDraw
 * shifts the tiles. Detaching cancels the animator and attaching starts it again. Nothing is drawn
 * until a bitmap is set.
 */
package app.ui.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircleWaveView extends View {

    /**
     * Wave tile. While it is null, onDraw returns at once; while it is null or recycled,
     * startAnimation does nothing.
     */
    private Bitmap bitmap = null;
    /**
     * Sideways shift of the tiles, from 0 up to the bitmap width, written by the animator and read
     * by onDraw.
     */
    private int offsetX = 0;
    /**
     * Null until startAnimation first runs with a usable bitmap; onAttachedToWindow treats
     * non-null as the sign that a wave ran before.
     */
    private com.nineoldandroids.animation.ValueAnimator animator;
    private Paint circlePaint;
    private Paint wavePaint;
    private Path clipPath;

    public CircleWaveView(Context context) {
        super(context);
        initPaints();
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xfffbf39a);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(0xffffd33a);
        // Alpha 102 of 255 makes the second wave about 40 percent opaque over the circle and the
        // tiles.
        wavePaint.setAlpha(102);
        clipPath = new Path();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        startAnimation();
    }

    public void startAnimation() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Cancelling first keeps a single animator writing offsetX when setBitmap is called again.
        if (animator != null) {
            animator.cancel();
        }
        animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(com.nineoldandroids.animation.ValueAnimator.INFINITE);
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // value times the bitmap width; 0.25 with a 200 px bitmap gives 50.
                offsetX = (int) (value * bitmap.getWidth());
                postInvalidate();
            }
        });
        animator.start();
    }

    /** A wave stopped at detach starts again when the view is attached once more. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isRunning()) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        //画出最底层的圆背景
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, circlePaint);

        //画波浪
        float scale = (float) getHeight() / bitmap.getHeight();
        //画波浪1
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        canvas.translate(0, getHeight() * 2f / 3f);
        canvas.rotate(-30);
        // Scaling by view height over bitmap height makes one tile as tall as the view, so a 50 px
        // tile in a 100 px view is drawn at 2x.
        canvas.scale(scale, scale);
        // The loop starts at -offsetX and steps one bitmap width per tile. As a do-while it draws
        // at least one tile, and it stops once curX reaches getWidth(). Because offsetX runs up to
        // a full width, the strip loops without a visible jump.
        int curX = -offsetX;
        do {
            canvas.drawBitmap(bitmap, curX, 0, null);
            curX += bitmap.getWidth();
        } while (curX < getWidth());
        canvas.restore();

        //画波浪2
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        // The path is reset and reused for the wave outline; the canvas keeps the circle clip
        // until restore.
        clipPath.reset();
        // The outline starts three quarters down the left edge and curves to the top right corner.
        // It then curves back through a control point far below and to the right, and the closed
        // shape is filled with wavePaint.
        clipPath.moveTo(0, (float) getHeight() * 3 / 4);
        clipPath.quadTo(getWidth(), (float) getHeight() * 3 / 4, getWidth(), 0);
        clipPath.quadTo(getWidth() * 2, (float) getHeight() * 3, 0, (float) getHeight() * 3 / 4);
        canvas.drawPath(clipPath, wavePaint);
        canvas.restore();
    }
}
