/*
 * Image span that, in line-centre mode, draws its drawable vertically centred in the line and sets
 * line metrics around the image height. Any other alignment value defers both drawing and sizing
 * to ImageSpan unchanged.
 */
package app.ui.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A subclass of {@link ImageSpan} with an option of centering the icon vertically within the
 * line.
 *
 */
public class SizedImageSpan extends ImageSpan
{
	/**
	 * ALIGN_LINE_CENTER selects the custom centered drawing and metrics; any other value defers to
	 * ImageSpan.
	 */
	private int verticalAlignment = ALIGN_LINE_CENTER;
	public static final int ALIGN_LINE_CENTER = -2;
	/**
	 * ImageSpan's own default alignment is passed up, but the field keeps ALIGN_LINE_CENTER, so
	 * this span draws centred.
	 */
	public SizedImageSpan(Context context, int resourceId)
	{
		super(context, resourceId);
	}
	public SizedImageSpan(Context context, int resourceId, int verticalAlignment)
	{
		super(context, resourceId, verticalAlignment);
		this.verticalAlignment = verticalAlignment;
	}
	public SizedImageSpan(Drawable drawable)
	{
		super(drawable);
	}
	public SizedImageSpan(Drawable drawable, int verticalAlignment)
	{
		super(drawable, verticalAlignment);
		this.verticalAlignment = verticalAlignment;
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint)
	{
		if (verticalAlignment != ALIGN_LINE_CENTER)
		{
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		}
		else
		{
			Drawable drawable = getDrawable();
			canvas.save();
			int transY = top;
			// Centres using the drawable's bottom as its height: a line from 0 to 40 and a
			// drawable bottom of 20 translate by 10.
			transY += (bottom - top - drawable.getBounds().bottom) / 2;
			canvas.translate(x, transY);
			drawable.draw(canvas);
			canvas.restore();
		}
	}
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm)
	{
		if (verticalAlignment != ALIGN_LINE_CENTER)
		{
			return super.getSize(paint, text, start, end, fm);
		}
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null)
		{
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			int textHeight = metrics.bottom - metrics.top;
			int imageHeight = rect.bottom - rect.top;
			// With text height 40 and image height 24, ascent becomes -22 and descent 2, placing
			// the image mostly above the baseline.
			int offsetAscent = imageHeight / 2 - textHeight / 4;
			int offsetDescent = imageHeight / 2 + textHeight / 4;
			fm.ascent = fm.top = -offsetDescent;
			fm.descent = fm.bottom = offsetAscent;
		}
		// The drawable's right edge is used as the advance width, so its bounds are expected to
		// start at zero.
		return rect.right;
	}
}
