/*
 * Draws a single text button inside a line of text: getSize reserves its width and row height,
 * draw records where the layout placed it and then paints it through drawButton. While focused, a
 * main-looper handler repeatedly toggles a cursor flag and reposts itself, and each tick
 * invalidates the host view. Calling setText resizes the button between the shared default and
 * expanded widths.
 */
package app.ui.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import app.util.UiUtils;

/**
 * A button span showing a text label, with a blinking cursor while focused.
 *
 */
public class LabelButtonSpan extends ButtonSpan
{
	private Paint textPaint = null;
	private Paint backgroundPaint = null;
	private Paint borderPaint = null;
	private boolean focused = false;
	private boolean cursorVisible = false;
	/**
	 * Bound to the main looper, so blink ticks and their invalidations run on the UI thread
	 * whichever thread set focus.
	 */
	private Handler blinkHandler = null;
	private String label = "";
	private int width = defaultWidth;
	/**
	 * A scratch rectangle reused on every draw, so comparing positions allocates nothing.
	 */
	private Rect newBounds = new Rect();
	public LabelButtonSpan(View hostView, int width, int height, int expandedWidth, String label)
	{
		super(hostView);
		this.label = label;
		if (width > 0)
		{
			this.width = width;
		}
		else
		{
			this.width = defaultWidth;
		}
		// These write shared statics, so a positive value here changes the size of every existing
		// button span, not only this one.
		if (expandedWidth > 0)
		{
			ButtonSpan.expandedWidth = expandedWidth;
		}
		if (height > 0)
		{
			rowHeight = height;
		}
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.GRAY);
		backgroundPaint.setStrokeWidth(UiUtils.dpToPx(1.0f));
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(UiUtils.dpToPx(2.0f));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(UiUtils.dpToPx(26.0f));
		blinkHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				LabelButtonSpan.dispatchMessage(LabelButtonSpan.this, msg);
			}
		};
	}
	public LabelButtonSpan(View hostView, String label)
	{
		this(hostView, -1, -1, -1, label);
	}
	public static void dispatchMessage(LabelButtonSpan span, Message msg)
	{
		span.handleBlink(msg);
	}
	private void handleBlink(Message msg)
	{
		// Each tick toggles the cursor and schedules the next one 500 ms later, so the loop keeps
		// running until setFocused(false) removes the pending message.
		if (msg.what == MSG_BLINK)
		{
			cursorVisible = !cursorVisible;
			invalidateView();
			Message nextMessage = blinkHandler.obtainMessage(MSG_BLINK);
			blinkHandler.sendMessageDelayed(nextMessage, 500);
		}
	}
	/**
	 * Main drawing method.
	 * 
	 * @see ReplacementSpan#draw(Canvas, CharSequence, int, int, float, int, int, int, Paint)
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint)
	{
		// When the position differs from the last recorded one, the span stores it, notifies the
		// listener and requests a redraw without painting; only a later pass at the same position
		// draws the button.
		newBounds.set((int) x, top, (int) (x + width), bottom);
		if (!newBounds.equals(bounds))
		{
			bounds.set(newBounds);
			notifyBoundsChanged();
			invalidateView();
			return;
		}
		drawButton(canvas, bounds);
	}
	/**
	 * Sets the focus status of this span, and show/hide the cursor when necessary.
	 * 
	 * @see ButtonSpan#setFocused(boolean)
	 */
	@Override
	public void setFocused(boolean focused)
	{
		this.focused = focused;
		if (focused)
		{
			// Pending ticks are cleared first so that repeated focus calls cannot start a second
			// loop and double the blink rate.
			blinkHandler.removeMessages(MSG_BLINK);
			Message msg = blinkHandler.obtainMessage(MSG_BLINK);
			blinkHandler.sendMessageDelayed(msg, 500);
		}
		else
		{
			blinkHandler.removeMessages(MSG_BLINK);
			cursorVisible = false;
		}
		invalidateView();
	}
	/**
	 * @see ReplacementSpan#getSize(Paint, CharSequence, int, int, FontMetricsInt)
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm)
	{
		if (fm != null)
		{
			// With offsets {12, 28} this sets ascent to -28 and descent to 12, so the line is 40
			// pixels high, matching the row height.
			int[] offsets = computeTextOffsets(paint);
			fm.ascent = fm.top = -offsets[1];
			fm.descent = fm.bottom = offsets[0];
		}
		return width;
	}
	@Override
	public String getText()
	{
		return label;
	}
	@Override
	public float getTextWidth()
	{
		return textPaint.measureText(getText());
	}
	@Override
	public void setText(String text)
	{
		label = text;
		updateWidth();
		invalidateView();
	}
	@Override
	public float getWidth()
	{
		return width;
	}
	/**
	 * Stores the given rectangle as this span's bounds; when a pair span calls this method, the
	 * child then holds the pair's own Rect.
	 */
	public void drawButton(Canvas canvas, Rect bounds)
	{
		this.bounds = bounds;
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textHeight = metrics.bottom - metrics.top;
		// Centres the font box in the row and converts it to a baseline: rowHeight 40, text height
		// 30 and metrics.bottom 7 put the baseline at top + 28.
		float offsetBaseLine = rowHeight - (rowHeight - textHeight) / 2 - metrics.bottom
				+ bounds.top;
		canvas.drawRect(bounds.left + horizontalInset, bounds.top + verticalInset, bounds.right
				- horizontalInset, bounds.bottom - verticalInset, backgroundPaint);
		canvas.save();
		canvas.clipRect(bounds.left + horizontalInset + textPadding, bounds.top
				+ verticalInset, bounds.right - horizontalInset - textPadding, bounds.bottom
				- verticalInset);
		float textOffset = 0;
		float xOffset;
		if (!TextUtils.isEmpty(getText()))
		{
			textOffset = textPaint.measureText(getText());
			// When the text and its padding overflow the button, the text is right-aligned so that
			// its end and the cursor stay visible while its start is clipped. For example, width
			// 80, insets 10, padding 10 and text 50 give 90 > 80 and xOffset = left + 10, so the
			// first 10 pixels fall outside the clip.
			if (textPadding * 2 + textOffset + horizontalInset * 2 > this.bounds.width())
			{
				xOffset = width - textOffset - textPadding - horizontalInset + bounds.left;
			}
			else
			{
				xOffset = (this.bounds.width() - textOffset) / 2 + bounds.left;
			}
			canvas.drawText(getText(), xOffset, offsetBaseLine, textPaint);
		}
		else
		{
			textOffset = 0;
			// With no text, the cursor sits at the horizontal centre of the button.
			xOffset = bounds.left + width / 2;
		}
		if (focused && cursorVisible)
		{
			// The cursor is the row height minus both vertical insets and another 10 dp, centred
			// vertically in the row.
			float offset = rowHeight - verticalInset * 2 - UiUtils.dpToPx(10.0f);
			float cursorX = xOffset + textOffset;
			canvas.drawLine(cursorX, bounds.top + (rowHeight - offset) / 2, cursorX, bounds.top
					+ (rowHeight + offset) / 2, borderPaint);
		}
		canvas.restore();
	}
	/**
	 * Measured text plus padding and insets is clamped to the range from defaultWidth to
	 * expandedWidth; empty text leaves the current width unchanged.
	 */
	public void updateWidth()
	{
		if (!TextUtils.isEmpty(getText()))
		{
			float textWidth = getTextWidth() + textPadding * 2 + horizontalInset * 2;
			if (textWidth > expandedWidth)
			{
				width = expandedWidth;
			}
			else if (textWidth > defaultWidth)
			{
				width = (int) textWidth;
			}
			else
			{
				width = defaultWidth;
			}
		}
	}
	private static final int MSG_BLINK = 1;
}
