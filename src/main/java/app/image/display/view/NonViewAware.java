/*
 * An ImageAware with no view behind it: the size is the full screen, both image setters discard
 * their input, and the tag is null. It suits loads where the bitmap is wanted without showing it.
 */
package app.image.display.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.image.display.ImageAware;
import app.image.display.LoadedFrom;

public class NonViewAware implements ImageAware {
	private Context context;
	
	public NonViewAware(Context context) {
		this.context = context;
    }

    @Override
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    @Override
	public void setImageDrawable(Drawable drawable) {
	}
    
	@Override
	public int getId() {
		// Object's hashCode is based on identity, so each instance reports its own id.
		return super.hashCode();
    }
	
	@Override
	public Object getTag() {
		return null;
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap, LoadedFrom loadedFrom) {
	}

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }
}
