/*
 * Setters only record transform values, and nothing is computed until onDraw, so they can be
 * called in any order between frames. Each draw turns them into a fresh Matrix and draws the
 * bitmap through it with a shared Paint that carries the alpha and the bitmap filtering.
 */
package app.anim.view.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.anim.view.AnimationController;
import app.view.node.AnimatedNode;

/**
 * Draws one bitmap with the scale, pivot, rotation, skew, translation and alpha that a
 * TransformNode, a Particle or a FrameAnimation set on it. The caller has already moved the canvas
 * to the node's position, so the bitmap is drawn relative to the origin.
 */
public class SpriteFrame extends AnimatedNode {
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Scale starts at 1, so an untouched sprite draws at its bitmap size. posY is added to
     * translateY at draw time, which lets setY move the sprite vertically apart from the
     * translation.
     */
    private float scaleX = 1.0f, scaleY = 1.0f, pivotX, pivotY, translateX, translateY, posY;
    private float rotation, skewX, skewY;

    public SpriteFrame(AnimationController host, Bitmap bitmap) {
        super(host);
        this.bitmap = bitmap;
    }

    public static SpriteFrame createDefault(AnimationController host, Bitmap bitmap) {
        return new SpriteFrame(host, bitmap);
    }

    public float getBaseScaleX() {
        return 1.0f;
    }

    public float getBaseScaleY() {
        return 1.0f;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void setTranslation(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void setY(float posY) {
        this.posY = posY;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setSkew(float skewX, float skewY) {
        this.skewX = skewX;
        this.skewY = skewY;
    }

    @Override
    public int getWidth() {
        // Only scale counts here, truncated toward zero: a 101-pixel-wide bitmap at scaleX 0.5
        // reports 50. Rotation and skew are ignored.
        return bitmap == null ? 0 : (int) (bitmap.getWidth() * scaleX);
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : (int) (bitmap.getHeight() * scaleY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || !isVisible()) {
            return;
        }
        // The matrix is reused, so it is reset first. Each post call applies after the previous
        // ones, giving scale, then skew, then rotation, all about the pivot, and then the move.
        // With a 100x50 bitmap, scale 2 and pivot (50, 25), the corner (0, 0) lands at (-50, -25)
        // before translation.
        matrix.reset();
        matrix.postScale(scaleX, scaleY, pivotX, pivotY);
        matrix.postSkew(skewX, skewY, pivotX, pivotY);
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.postTranslate(translateX, translateY + posY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
