package app.image.display;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for one load. Completion carries an extra data object beside the bitmap, and progress
 * is reported as current out of total.
 */
public interface ImageLoadingListener {
    /**
     * Is called on image loading complete. Loaded bitmap is contained in 'loadedImage' parameter.
     *
     * @param imageUri    Image URI
     * @param loadedImage Loaded bitmap
     */
    void onLoadingComplete(String imageUri, Bitmap loadedImage, Object data);
    
    /**
     * Is called while image progress.
     *
     * @param imageUri Image URI
     * @param view     View the image is loaded for
     * @param current  Current progress
     * @param total    Total size
     */
    void onLoadingProgress(String imageUri, View view, int current, int total);
}
