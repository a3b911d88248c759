/*
 * Offers two paths into Glide. loadBitmap blocks on a submitted request, while loadImage starts an
 * asynchronous request whose AwareTarget serves as both listener and target. Glide first calls the
 * listener's onResourceReady, which records the data source. It then calls the target's, which
 * hands the bitmap and that source to the ImageAware and the listener.
 */
package app.image.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * ImageLoader on Glide. Glide reports no byte progress, so onLoadingProgress is not called, and the
 * listener has no failure callback, so a failed load stays silent.
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * Blocks until the bitmap is decoded; call it off the main thread. Null when the load fails.
     */
    @Override
    public Bitmap loadBitmap(Context context, String path, ImageSize size) {
        try {
            // get() waits for decoding; any exception, including an interruption or a failed load,
            // gives null.
            return Glide.with(context).asBitmap().load(path).submit(size.getWidth(), size.getHeight()).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A width or height of 0 or less takes the target's own size.
     */
    @Override
    public void loadImage(Context context, final String path, final ImageAware imageAware, int width, int height, final ImageLoadingListener listener) {
        // For example, a requested width of 0 for an ImageAware that reports 300 loads the image
        // 300 wide.
        AwareTarget target = new AwareTarget(path, imageAware,
                width > 0 ? width : imageAware.getWidth(), height > 0 ? height : imageAware.getHeight(), listener);
        Glide.with(context).asBitmap().load(path).listener(target).into(target);
    }

    private static class AwareTarget extends CustomTarget<Bitmap> implements RequestListener<Bitmap> {
        private final String path;
        private final ImageAware imageAware;
        private final ImageLoadingListener listener;
        /**
         * Stays NETWORK until the listener sees the real source.
         */
        private LoadedFrom loadedFrom = LoadedFrom.NETWORK;

        AwareTarget(String path, ImageAware imageAware, int width, int height, ImageLoadingListener listener) {
            super(width, height);
            this.path = path;
            this.imageAware = imageAware;
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide go on with its usual failure handling for the target.
            return false;
        }

        /**
         * Called by Glide just before onResourceReady of the target, with where the bitmap came from.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // REMOTE counts as network and MEMORY_CACHE as memory. Every other source, local files
            // included, is reported as DISC_CACHE. Returning false lets Glide still deliver the
            // bitmap to the target.
            loadedFrom = dataSource == DataSource.REMOTE ? LoadedFrom.NETWORK
                    : dataSource == DataSource.MEMORY_CACHE ? LoadedFrom.MEMORY_CACHE : LoadedFrom.DISC_CACHE;
            return false;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The ImageAware is set before the listener hears of completion, and the listener's
            // third argument is always null.
            imageAware.setImageBitmap(resource, loadedFrom);
            if (listener != null) {
                listener.onLoadingComplete(path, resource, null);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }
}
