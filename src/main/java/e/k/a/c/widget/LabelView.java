/*
 * Node that draws one text string, optionally over an icon stretched to its bounds. Its size falls
 * back to the measured text when the node's own width or height is not positive, and onDraw picks
 * the baseline from the gravity anchor using the paint's font metrics. Pressing switches the paint
 * to overrideColor, and releasing restores the color last given to setColor.
 */
package e.k.a.c.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.anim.view.AnimationController;
import app.view.node.BaseNode;

/**
 * 文字列表示ノード.<br/>
 */
public class LabelView extends BaseNode {
	private Paint textPaint;
	private String text;
	private Drawable icon;
	/**
	 * Matches the color initPaint sets, so a release before any setColor keeps red.
	 */
	private int textColor = Color.RED;
	private int overrideColor = Color.WHITE;
	private Anchor gravity = Anchor.CENTER_CENTER;

	/**
	 * constructor.<br/>
	 *
	 */
	public LabelView(AnimationController controller) {
		super(controller);
		
		initPaint();
	}

	/**
	 * Instance作成.<br/>
	 *
	 * @return
	 */
	public static LabelView create(AnimationController controller) {
		return new LabelView(controller);
	}
	
	/**
	 * フォントの高さ.<br/>
	 *
	 * @return
	 */
	private int getFontHeight() {
		int height = 0;
		if (textPaint != null) {
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			height = (int)(metrics.bottom - metrics.top);
		}
		return height;
	}

	private int getTextWidth() {
		int width = 0;
		if ((textPaint != null) && !TextUtils.isEmpty(text)) {
			width = (int) textPaint.measureText(text);
		}
		return width;
	}

	/**
	 * Paint初期化.<br/>
	 */
	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(26);
	}

	/**
	 * Icon定義
	 *
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * 文字のサイズ
	 *
	 */
	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	/**
	 * Paint定義
	 * 
	 * @param textPaint
	 */
	public void setTextPaint(Paint textPaint) {
		// The replacement paint keeps its own color and size. textColor is reapplied only on
		// release or setColor.
		this.textPaint = textPaint;
	}
	
	public void setOverrideColor(int color) {
		overrideColor = color;
	}

	/**
	 * Text define. not null check.<br/>
	 *
	 * @param text Text
	 */
	public synchronized void setText(String text) {
		this.text = text;
	}

	public void setGravity(Anchor anchor) {
		gravity = anchor;
	}
	
	@Override
	public int getHeight() {
		int height = super.getHeight();
		// Non-positive means no explicit height. Font height is metrics bottom minus top, so top
		// -24 and bottom 6 give 30.
		if (height <= 0) {
			height = getFontHeight();
		}
		return height;
	}
	
	/* (非 Javadoc)
	 * @see app.view.node.BaseNode#getWidth()
	 */
	@Override
	public synchronized int getWidth() {
		int width = super.getWidth();
		if (width <= 0) {
			width = getTextWidth();
		}
		return width;
	}
	
	/* (非 Javadoc)
	 * @see app.view.node.BaseNode#isRenderable()
	 */
	@Override
	public boolean isRenderable() {
		return super.isRenderable();
	}
	
	@Override
	public boolean handleTouch(MotionEvent event) {
		return super.handleTouch(event);
	}

	@Override
	public void onPress() {
		super.onPress();
		// -1 は押下色なし
		if (overrideColor != -1) {
			// Set on the paint itself, so it stays until onRelease or setColor replaces it.
			textPaint.setColor(overrideColor);
		}
	}
	@Override
	public void onRelease() {
		super.onRelease();
		textPaint.setColor(textColor);
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// When text is null or empty nothing is drawn, not even the icon.
		if (TextUtils.isEmpty(text) || (textPaint == null)) {
			// 表示無し
			return;
		}
		
		if (icon != null) {
			int x = getPosition().x;
			int y = getPosition().y;
			// The icon uses getWidth and getHeight, which fall back to text width and font height,
			// so it matches the text box when no size is set. It is drawn first, so the text lands
			// on top.
			icon.setBounds(x, y, x+getWidth(), y+getHeight());
			icon.draw(canvas);
		}
		
		int x = 0;
		int y = 0;
		Paint.FontMetrics metrics;
		switch (gravity) {
		case TOP_LEFT: {
			x = getPosition().x;
			y = getPosition().y;
			
			// drawText takes a baseline, so the top anchors move it down by the font height to
			// keep the glyphs inside the node.
			y += getFontHeight();
			break;
		}
		case TOP_CENTER: {
			// With width 100 and text width 60, x is position x plus 20. If the text is wider than
			// the node, the offset goes negative.
			x = getPosition().x + (getWidth()-getTextWidth())/2;
			y = getPosition().y;
			
			y += getFontHeight();
			break;
		}
		case TOP_RIGHT: {
			x = getPosition().x + getWidth()-getTextWidth();
			y = getPosition().y;
			
			y += getFontHeight();
			break;
		}
		case CENTER_LEFT: {
			x = getPosition().x;
			metrics = textPaint.getFontMetrics();
			// (height - bottom - top)/2 with height 40, top -24 and bottom 6 gives 29, so the
			// glyphs span 5 to 35 and sit centred.
			y = (int) ((getHeight() - metrics.bottom - metrics.top) / 2 + getPosition().y);
			break;
		}
		case CENTER_CENTER: {
			x = getPosition().x + (getWidth()-getTextWidth())/2;
			metrics = textPaint.getFontMetrics();
			y = (int) ((getHeight() - metrics.bottom - metrics.top) / 2 + getPosition().y);
			break;
		}
		case CENTER_RIGHT: {
			x = getPosition().x + getWidth()-getTextWidth();
			metrics = textPaint.getFontMetrics();
			y = (int) ((getHeight() - metrics.bottom - metrics.top) / 2 + getPosition().y);
			break;
		}
		case BOTTOM_LEFT: {
			x = getPosition().x;
			y = getPosition().y;
			
			// Bottom anchors put the baseline on the node's bottom edge, so descenders extend
			// below it.
			y += getHeight();
			break;
		}
		case BOTTOM_CENTER: {
			x = getPosition().x + (getWidth()-getTextWidth())/2;
			y = getPosition().y;
			
			y += getHeight();
			break;
		}
		case BOTTOM_RIGHT: {
			x = getPosition().x + getWidth()-getTextWidth();
			y = getPosition().y;
			
			y += getHeight();
			break;
		}
		default:
			x = getPosition().x + (getWidth()-getTextWidth())/2;
			
			y = getPosition().y;
			
			// Centres the baseline between node height and font height, without the metric offsets
			// that the CENTER cases use.
			y += (getHeight() + getFontHeight())/2;
			break;
		}
		canvas.drawText(text,  x,  y, textPaint);
	}

	/* (非 Javadoc)
	 * @see app.view.node.BaseNode#setColor(int)
	 */
	@Override
	public void setColor(int color) {
		this.textColor = color;
		textPaint.setColor(this.textColor);
	}

}
