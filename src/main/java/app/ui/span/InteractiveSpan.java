package app.ui.span;

import android.graphics.Rect;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * A basic abstract class representing the interactive entities, it serves to handle events on a
 * host view.
 */
public abstract class InteractiveSpan extends ReplacementSpan implements View.OnClickListener
{
	private View hostView = null;
	public InteractiveSpan(View hostView)
	{
		this.hostView = hostView;
	}
	public View getView()
	{
		return hostView;
	}
	public abstract Rect getBounds();
	public abstract boolean containsPoint(int x, int y);
	public abstract void setFocused(boolean focused);
	@Override
	public void onClick(View v)
	{
	}
	/**
	 * Redraws the host view; postInvalidate may be called from any thread. Does nothing when the
	 * span was built without a host view.
	 */
	public void invalidateView()
	{
		if (getView() != null)
		{
			getView().postInvalidate();
		}
	}
}
