/*
 * Writes a 40×40 blue PNG to the app cache and loads it through GlideImageLoader twice: into a
 * plain ViewAware target and into a CircleDisplayer target. It then pumps the main looper until
 * the listener has heard both loads. NATIVE graphics mode gives bitmaps real pixels, so
 * compressing, decoding and reading a pixel back all work.
 */
package app.image.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.image.display.view.CircleDisplayer;
import app.image.display.view.ViewAware;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {

    @Test
    public void loadsIntoAViewTargetAndACircleTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded centre pixel is still exactly blue.
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final List<String> loaded = new ArrayList<>();
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, Bitmap loadedImage, Object data) {
                // Each completed load is recorded as its URI plus the decoded width.
                loaded.add(imageUri + " " + loadedImage.getWidth());
            }

            @Override
            public void onLoadingProgress(String imageUri, View view, int current, int total) {
            }
        };
        ImageView plain = new ImageView(app);
        ImageView round = new ImageView(app);

        ImageLoader loader = new GlideImageLoader();
        loader.loadImage(app, file.getPath(), new ViewAware(app, plain), 40, 40, listener);
        loader.loadImage(app, file.getPath(), new CircleDisplayer(round, Color.RED, 2f), 40, 40, listener);
        // Glide decodes on its own threads and answers on the main looper.
        for (int i = 0; i < 500 && loaded.size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, loaded.size());
        // Both loads use the same URI and size, so the first entry matches whichever target
        // finished first.
        assertEquals(file.getPath() + " 40", loaded.get(0));
        assertEquals(Color.BLUE, ((BitmapDrawable) plain.getDrawable()).getBitmap().getPixel(20, 20));
        // The circle target shows its own drawable rather than a BitmapDrawable.
        assertTrue(round.getDrawable() instanceof CircleDisplayer.CircleDrawable);
    }
}
