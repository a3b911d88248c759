/*
 * Base for button spans that keep a hit-test rectangle, report changes of it to one registered
 * listener, and derive line metrics from a shared row height. Subclasses fill bounds while
 * drawing, containsPoint tests against getBounds, and notifyBoundsChanged passes that same
 * rectangle on to the listener.
 */
package app.ui.span;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.util.UiUtils;

/**
 * A basic abstract class representing the button entities, it serves as a base class for all kinds
 * of button spans.
 */
public abstract class ButtonSpan extends InteractiveSpan
{
	/**
	 * Non-final statics are shared by every button span; subclass constructors and bounds
	 * listeners overwrite them, so one change resizes all instances.
	 */
	public static int defaultWidth = UiUtils.dpToPx(80.0f);
	public static int rowHeight = UiUtils.dpToPx(40.0f);
	public static int expandedWidth = UiUtils.dpToPx(120.0f);
	public static final int textPadding = UiUtils.dpToPx(10.0f);
	public static final int horizontalInset = UiUtils.dpToPx(10.0f);
	public static final int verticalInset= UiUtils.dpToPx(2.0f);
	public Rect bounds  = new Rect();
	private BoundsListener listener = null;
	public ButtonSpan(View hostView)
	{
		super(hostView);
	}
	@Override
	public Rect getBounds()
	{
		return bounds;
	}
	@Override
	public boolean containsPoint(int x, int y)
	{
		Rect rect = getBounds();
		if (rect != null)
		{
			return rect.contains(x, y);
		}
		return false;
	}
	/**
	 * Centres text in a row by placing a quarter of the font height on each side of the middle:
	 * rowHeight 40 and text height 32 give {12, 28}, and callers use the second entry as the
	 * ascent depth.
	 */
	public int[] computeTextOffsets(Paint paint)
	{
		Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
		int textHeight = metricsInt.bottom - metricsInt.top;
		int offsetAscent = rowHeight / 2 - textHeight / 4;
		int offsetDescent = rowHeight / 2 + textHeight / 4;
		return new int[] { offsetAscent, offsetDescent };
	}
	public abstract String getText();
	public abstract void setText(String text);
	public abstract float getWidth();
	public abstract float getTextWidth();
	public void notifyBoundsChanged()
	{
		BoundsListener listener = this.listener;
		if (listener != null)
		{
			listener.onBoundsChanged(getBounds());
		}
	}
	public void setBoundsListener(BoundsListener listener)
	{
		this.listener = listener;
	}
	public static interface BoundsListener
	{
		public void onBoundsChanged(Rect newBounds);
	}
}
