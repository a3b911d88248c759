/*
 * Shows an integer as a row of digits that each roll up into place like a counter wheel. setValue
 * stores the number and restarts a one-second linear animator, whose fraction goes into progress
 * and drives onDraw. For each digit, onDraw draws the column from 0 up to that digit inside a
 * one-cell clip. The column is shifted up by the digit times the cell height times progress, so
 * the target digit lands in the window as progress reaches 1.
 */
package app.ui.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.util.UiUtils;

public class RollingDigitView extends View {

    private Paint textPaint;
    /**
     * Fraction of the current roll from 0 to 1, read by onDraw.
     */
    private float progress = 0f;
    private int value;
    private com.nineoldandroids.animation.ValueAnimator animator;

    public RollingDigitView(Context context) {
        super(context);
        initPaint();
    }

    public RollingDigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RollingDigitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(UiUtils.dpToPx(getContext(), 20));
    }

    private void startAnimation() {
        // Only one roll updates progress: a running one is cancelled first.
        if (animator != null) {
            animator.cancel();
        }
        animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                postInvalidate();
            }
        });
        animator.start();
    }

    public void setValue(int value) {
        this.value = value;
        startAnimation();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setTextSizeDp(int sizeInDp) {
        textPaint.setTextSize(UiUtils.dpToPx(getContext(), sizeInDp));
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        char[] valueChars = String.valueOf(value).toCharArray();
        float textWidth = textPaint.measureText(String.valueOf(value));
        float startX = (getWidth() - textWidth) / 2;
        // The width of H serves as both the width and the height of a digit, so every digit steps
        // right by the same amount.
        float oneCharWidth = textPaint.measureText("H");
        int dividerPadding = UiUtils.dpToPx(getContext(), 2);
        // A cell is one character size plus 2 dp above and below; with H 30 px wide and 2 dp as 4
        // px, a cell is 38 px.
        float oneCharHeight = oneCharWidth + dividerPadding * 2;
        float initStartY = (getHeight() - oneCharHeight) / 2;
        canvas.save();
        // The clip is one cell tall, so only the part of each column crossing the window shows.
        canvas.clipRect(0, initStartY, getWidth(), initStartY + oneCharWidth + 2 * dividerPadding);
        for (int i = 0; i < valueChars.length; i++) {
            int number = valueChars[i] - '0';
            // For digit 7 at progress 0.5 with a 38 px cell, the column starts 7 × 38 × 0.5 = 133
            // px above the window, halfway through its roll.
            float startY = initStartY - oneCharHeight * number * progress;
            for (int j = 0; j <= number; j++) {
                // The baseline sits one character height plus one padding below startY, which puts
                // the glyph inside its cell.
                canvas.drawText(j + "", startX, startY - dividerPadding + oneCharWidth + 2 * dividerPadding, textPaint);
                startY += oneCharHeight;
            }
            startX += oneCharWidth;
        }
        canvas.restore();
    }
}
