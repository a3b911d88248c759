/*
 * Image span that also acts as a click listener; it adds no behaviour itself, leaves onClick to
 * concrete subclasses and passes each constructor argument straight to SizedImageSpan.
 */
package app.ui.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A subclass of {@link SizedImageSpan} which also handles the click event.
 *
 */
public abstract class ClickableImageSpan extends SizedImageSpan implements View.OnClickListener
{
	/**
	 * With no alignment argument, the span keeps line-centred drawing.
	 */
	public ClickableImageSpan(Context context, int resourceId)
	{
		super(context, resourceId);
	}
	public ClickableImageSpan(Context context, int resourceId, int verticalAlignment)
	{
		super(context, resourceId, verticalAlignment);
	}
	public ClickableImageSpan(Drawable drawable)
	{
		super(drawable);
	}
	public ClickableImageSpan(Drawable drawable, int verticalAlignment)
	{
		super(drawable, verticalAlignment);
	}
}
