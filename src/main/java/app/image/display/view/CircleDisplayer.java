/*
 * A ViewAware that shows each loaded bitmap as a circle, with an optional stroke border.
 * setImageBitmap wraps the bitmap in a CircleDrawable. The drawable first takes its radius from
 * the bitmap, then, once the view gives it bounds, recomputes the radius from the bounds and
 * scales the bitmap shader to fill them.
 */
package app.image.display.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image.display.LoadedFrom;

public class CircleDisplayer extends ViewAware {
	public Integer borderColor;
	public float borderWidth;
	
	/**
	 * No border: borderColor stays null and borderWidth 0, so no border paint is created.
	 */
	public CircleDisplayer(ImageView imageView) {
		super(imageView.getContext(), imageView);
	}
	
	public CircleDisplayer(ImageView imageView, Integer borderColor) {
		this(imageView, borderColor, 0);
	}
	
	public CircleDisplayer(ImageView imageView, Integer borderColor, float borderWidth) {
		super(imageView.getContext(), imageView);
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
    }
    
    @Override
	public void setImageBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
		imageView.setImageDrawable(new CircleDrawable(bitmap, borderColor, borderWidth));
	}
	
	public static class CircleDrawable extends Drawable {
		public final float borderWidth;
		public final BitmapShader shader;
		public final Paint paint, borderPaint;
		public final RectF bitmapRect;
		public final RectF viewRect = new RectF();
        public float radius, borderRadius;
		
		public CircleDrawable(Bitmap bitmap, Integer borderColor, float borderWidth) {
			// Integer division, so odd sizes round down: for a 101 by 80 bitmap, 80 / 2 gives 40.
			radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
	        paint.setShader(shader);
	        paint.setFilterBitmap(true);
	        paint.setDither(true);
	        
			// A null color means no border; draw checks borderPaint for null, and borderWidth only
			// affects borderRadius.
			if (borderColor == null) {
				borderPaint = null;
			} else {
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setColor(borderColor);
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setAntiAlias(true);
	        }
	        this.borderWidth = borderWidth;
	        // A stroke is centred on its path, so pulling the radius in by half the width keeps
	        // the outer edge on radius: with radius 60 and width 4, borderRadius is 58 and the
	        // stroke spans 56 to 60.
	        borderRadius = radius - borderWidth / 2;
        }

        @Override
        public void draw(Canvas canvas) {
            // The centre is at (radius, radius), so on non-square bounds the circle sits at the
            // top left: bounds of 200 by 120 give a radius of 60 centred at (60, 60).
            canvas.drawCircle(radius, radius, radius, paint);
            if (borderPaint != null) {
                canvas.drawCircle(radius, radius, borderRadius, borderPaint);
            }
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            viewRect.set(0, 0, bounds.width(), bounds.height());
            // Recomputed from the bounds so the circle follows the view size rather than the
            // bitmap size.
            radius = Math.min(bounds.width(), bounds.height()) / 2;
            borderRadius = radius - borderWidth / 2;

            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own, so a 100 by 100 bitmap with 200 by 120 bounds is
            // stretched 2x across and 1.2x down.
            shaderMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public int getOpacity() {
            // Areas outside the circle stay transparent, so the drawable is never opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the color filter go only to the image paint; the border paint keeps its
            // own.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
	}
}
