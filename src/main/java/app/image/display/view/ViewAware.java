/*
 * Adapts an ImageView to ImageAware. It reports the view's measured size, falls back to the screen
 * size, and forwards images and the tag to the view. Every method allows a null imageView.
 */
package app.image.display.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.image.display.ImageAware;
import app.image.display.LoadedFrom;

/**
 * @see ImageAware
 */
public class ViewAware implements ImageAware {
	public ImageView imageView;
	private Context context;
	
	public ViewAware(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
    }
    
	@Override
	public int getId() {
		// Uses the view's hash, so two ViewAware objects wrapping the same ImageView report the
		// same id.
		return imageView == null ? super.hashCode() : imageView.hashCode();
    }
    
    @Override
    public int getHeight() {
			// Before layout the measured height is 0, so the screen height is used instead;
			// getWidth follows the same rule.
			if (imageView != null && imageView.getMeasuredHeight() != 0) {
				return imageView.getMeasuredHeight();
			}
			return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getWidth() {
			if (imageView != null && imageView.getMeasuredWidth() != 0) {
				return imageView.getMeasuredWidth();
			}
			return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    @Override
	public void setImageDrawable(Drawable drawable) {
		if (imageView != null)
	       	imageView.setImageDrawable(drawable);
	}

    @Override
    public View getWrappedView() {
        return imageView;
    }

    @Override
    public boolean isCollected() {
        // A wrapped view is never reported as collected, even when imageView is null.
        return false;
    }

	@Override
	public Object getTag() {
		// Without a view there is no tag to return.
		if (imageView == null) return null;
	    return imageView.getTag();
    }
    
    @Override
	public void setImageBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
		if (imageView != null)
	       imageView.setImageBitmap(bitmap);
	}

}
