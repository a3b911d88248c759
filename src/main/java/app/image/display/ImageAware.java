package app.image.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bridge between a loader and its display target. getWrappedView may return null, so
 * implementations without a view must still accept both setters, typically by dropping the image.
 */
public interface ImageAware {
    /**
     * Returns width of image which should be resized to
     */
    int getWidth();

    /**
     * Returns height of image which should be resized to
     */
    int getHeight();

    /**
     * Returns image aware view wrapped by this ImageAware instance. <br />
     * Returns null if there is no wrapped view.
     */
    View getWrappedView();

    /**
     * Returns <b>true</b> if the wrapped view should no longer be used
     */
    boolean isCollected();

    /**
     * Returns view ID of image aware view wrapped by this ImageAware instance.
     */
    int getId();
    
    /**
     * Sets drawable into image aware view.
     */
    void setImageDrawable(Drawable drawable);

    /**
     * Sets image bitmap into image aware view. Typically it's {@link android.widget.ImageView#setImageBitmap(android.graphics.Bitmap)
     * ImageView.setImageBitmap(...)}
     */
    void setImageBitmap(Bitmap bitmap,LoadedFrom loadedFrom);

    /**
     * Returns tag object bound to image aware view
     */
    Object getTag();
    
}
