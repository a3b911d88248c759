/*
 * Declares two ways to load an image: synchronously as a Bitmap at a size, or into an ImageAware
 * with a listener.
 */
package app.image.display;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageLoader {
	Bitmap loadBitmap(final Context context, final String path, ImageSize size);
	void loadImage(final Context context, final String path, final ImageAware imageAware, int width, int height, ImageLoadingListener listener);
}
