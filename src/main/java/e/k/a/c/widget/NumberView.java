/*
 * Shows an integer with one bitmap per digit, looked up by the digit value 0 to 9. setValue sizes
 * the digits array to the decimal length of the value and restarts elapsed time. Each advance then
 * fills digits with every digit scaled by elapsed over maxValue, which gives a count-up, and
 * onDraw draws them left to right from the node position.
 */
package e.k.a.c.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.SparseArray;

import app.anim.view.AnimationController;
import app.view.node.BaseNode;

/**
 * タイマー等で使う数字表示用WIdget
 */
public class NumberView extends BaseNode {
	private int[] digits;
	private SparseArray<Bitmap> digitBitmaps;
	private int value = 0;
	private int maxValue = 0;
	private Paint bitmapPaint;
	private Matrix matrix;

	public NumberView(AnimationController controller, int value, int maxValue, Bitmap...bitmaps) {
		super(controller);
		this.maxValue = maxValue;
		setValue(value);
		
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
		
		if (bitmaps != null) {
			// A null array skips the digit table, so onDraw draws nothing and size comes from the
			// base node. Any other array, an empty one included, must hold exactly ten bitmaps.
			if (bitmaps.length != 10)
				throw new RuntimeException("");
			
			digitBitmaps = new SparseArray<Bitmap>();
			for(int i = 0; i < bitmaps.length; i++) {
				digitBitmaps.put(i, bitmaps[i]);
			}
		}
	}
	
	public static NumberView create(AnimationController controller, int value, int maxValue, Bitmap...bitmaps) {
		return new NumberView(controller, value, maxValue, bitmaps);
	}
	
	private void clearDigits() {
		for(int i = 0; i < digits.length; i++) {
			digits[i] = 0;
		}
	}
	
	@Override
	public void advance(float deltaT) {
		super.advance(deltaT);
		// Count-up effect: each digit is scaled by elapsed over maxValue, capped at 1. Example:
		// value 57 at scale 0.5 shows 2 and 3. Without a positive maxValue the value shows at once.
		float scale = maxValue <= 0 ? 1.f : getElapsed() / maxValue;
		if (scale > 1.f) scale = 1.f;
		
		char[] valueChars = String.valueOf(this.value).toCharArray();
		// setValue resizes digits together with value, so the lengths normally match.
		if (valueChars.length != digits.length) {
			// 途中からセットされると桁がかわる可能性があるのでペンディング
			return;
		}
		
		// 同じ桁となる場合のみ割合作成.
		clearDigits();
		for(int i = 0; i < valueChars.length; i++) {
			int digit = valueChars[i] - '0';
			// Example: maxValue 2 and elapsed 0.5 give scale 0.25, so value 80 shows 2 and 0. The
			// cast truncates toward zero.
			digits[i] = (int) (digit * scale);
		}
	}

	/* (非 Javadoc)
	 * @see app.view.node.BaseNode#getHeight()
	 */
	@Override
	public int getHeight() {
		if (digitBitmaps != null) {
			// Height comes from the bitmap for 0, so all digit bitmaps are taken to share one
			// height.
			return digitBitmaps.get(0).getHeight();
		}
		return super.getHeight();
	}
	
	public void setValue(int newValue) {
		this.value = newValue;
		
		// 桁数変わったらerrorになるので即時反映
		char[] valueChars = String.valueOf(this.value).toCharArray();
		// Sized to the new digit count so advance and getWidth match it at once. Resetting
		// elapsed restarts the count-up.
		digits = new int[valueChars.length];
	
		resetElapsed();
	}

	/* (非 Javadoc)
	 * @see app.view.node.BaseNode#getWidth()
	 */
	@Override
	public int getWidth() {
		try {
			if (digitBitmaps != null) {
				// Width assumes every digit is as wide as the 0 bitmap. Any exception falls back
				// to the base width.
				return digitBitmaps.get(0).getWidth() * digits.length; // 今の桁(MAX表現)
			}
		} catch(Exception e) {
			;
		}
		return super.getWidth();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if ((this.digitBitmaps == null) || (digits == null)) {
			return; // default描画は無し
		}
		
		Point pos = this.getPosition();
		int x = 0;
		int y = 0;
		if (pos != null) {
			x = pos.x;
			y = pos.y;
		}
		
		for(int i = 0; i < digits.length; i++) {
			// Digits without a bitmap are skipped, and x does not advance for them.
			if (digits[i] < digitBitmaps.size()) {
				Bitmap bmp = digitBitmaps.get(digits[i]);

				matrix.reset();
				matrix.postTranslate(x, y);
				canvas.drawBitmap(bmp, matrix, bitmapPaint);

				x += bmp.getWidth();
			}
		}
	}
	
}
