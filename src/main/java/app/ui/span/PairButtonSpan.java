/*
 * Stacks two label buttons in one span: the first fills the top row and the second fills the rest,
 * with a divider across the middle. Hit tests choose which child is active, and text, focus and
 * getText are forwarded to that child. The span is as wide as the wider child and twice the row
 * height tall.
 */
package app.ui.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.util.UiUtils;

/**
 * A button which has a pair of {@link LabelButtonSpan}s.
 *
 */
public class PairButtonSpan extends ButtonSpan implements ButtonSpan.BoundsListener
{
	private LabelButtonSpan firstButton = null;
	private LabelButtonSpan secondButton = null;
	private ButtonSpan activeButton = null;
	private Rect firstBounds = new Rect();
	private Rect secondBounds = new Rect();
	private Paint dividerPaint = null;
	public PairButtonSpan(View hostView, String firstLabel, String secondLabel)
	{
		super(hostView);
		firstButton = new LabelButtonSpan(hostView, firstLabel);
		// Both children report their bounds back to this span through onBoundsChanged.
		firstButton.setBoundsListener(this);
		secondButton = new LabelButtonSpan(hostView, secondLabel);
		secondButton.setBoundsListener(this);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setColor(Color.BLACK);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(UiUtils.dpToPx(2.0f));
	}
	@Override
	public boolean containsPoint(int x, int y)
	{
		// Besides answering the hit test, this records the touched child as active; the first row
		// is checked first, and a miss clears the selection.
		if (firstBounds.contains(x, y))
		{
			activeButton = firstButton;
			return true;
		}
		else if (secondBounds.contains(x, y))
		{
			activeButton = secondButton;
			return true;
		}
		activeButton = null;
		return false;
	}
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint)
	{
		float width = getWidth();
		firstBounds.set((int) x, top, (int) (x + width), top + rowHeight);
		// The second row runs from the end of the first row down to the line bottom, so it takes
		// up any extra line height.
		secondBounds.set((int) x, top + rowHeight, (int) (x + width), bottom);
		firstButton.drawButton(canvas, firstBounds);
		secondButton.drawButton(canvas, secondBounds);
		float centerY = (top + bottom) / 2;
		canvas.drawLine(x, centerY, x + width, centerY, dividerPaint);
	}
	@Override
	public void setFocused(boolean focused)
	{
		// Both children lose focus first, so at most one is ever focused; if nothing was hit,
		// focusing chooses the lower button.
		firstButton.setFocused(false);
		secondButton.setFocused(false);
		if (focused && activeButton == null)
		{
			activeButton = secondButton;
		}
		if (activeButton != null)
		{
			activeButton.setFocused(focused);
		}
	}
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm)
	{
		int[] offsets = secondButton.computeTextOffsets(paint);
		if (fm != null)
		{
			// The offsets are doubled because the span covers two rows: with {12, 28} the line
			// spans -56 to 24, which is twice the row height.
			fm.ascent = fm.top = -offsets[1] * 2;
			fm.descent = fm.bottom = offsets[0] * 2;
		}
		return (int) getWidth();
	}
	@Override
	public String getText()
	{
		if (activeButton != null)
		{
			return activeButton.getText();
		}
		return "";
	}
	@Override
	public float getWidth()
	{
		float w1 = firstButton.getWidth();
		float w2 = secondButton.getWidth();
		return w1 < w2 ? w2 : w1;
	}
	@Override
	public float getTextWidth()
	{
		return 0;
	}
	@Override
	public void setText(String text)
	{
		if (activeButton != null)
		{
			activeButton.setText(text);
		}
	}
	@Override
	public void onBoundsChanged(Rect newBounds)
	{
		// This writes the shared static, so a child's new width becomes the default width for
		// every button span.
		ButtonSpan.defaultWidth = newBounds.width();
		invalidateView();
	}
	@Override
	public void onClick(View v)
	{
	}
}
