/*
 * Checks the custom text spans under Robolectric by drawing them onto a canvas that records calls
 * instead of painting. Button spans are sized and drawn at an x offset. They are then hit-tested
 * with points on either side of that offset or in either row. A focused label gets half a second
 * of main-looper time before its last drawing step is compared. Image spans are checked for their
 * size, the font metrics they write back and the translation that centres the drawable, and the
 * clickable one is wired up as a plain click listener.
 */
package app.ui.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpansTest {

    /** Records the text, lines and translations drawn on it. */
    static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawn.add("line");
        }

        @Override
        public void translate(float dx, float dy) {
            drawn.add("translate " + (int) dx + "," + (int) dy);
        }
    }

    @Test
    public void labelAndPairButtonSpansDrawTheirLabelsAndHitTestTheirHalves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView host = new TextView(activity);
        Paint paint = new Paint();

        LabelButtonSpan label = new LabelButtonSpan(host, "abc");
        assertEquals(ButtonSpan.defaultWidth, label.getSize(paint, "x", 0, 1, new Paint.FontMetricsInt()));
        List<Integer> boundsWidths = new ArrayList<>();
        label.setBoundsListener(bounds -> boundsWidths.add(bounds.width()));
        RecordingCanvas canvas = new RecordingCanvas();
        // The span starts at x 10 in a line running from top 0 to bottom 40, so x 15 falls inside
        // it and x 5 falls to its left.
        label.draw(canvas, "x", 0, 1, 10f, 0, 30, 40, paint);
        // Only the first draw has run at this point, and the listener has been told the span's
        // width exactly once.
        assertEquals(List.of(ButtonSpan.defaultWidth), boundsWidths);
        label.draw(canvas, "x", 0, 1, 10f, 0, 30, 40, paint);
        // Two draws onto the same canvas have run, yet the expected list holds the label a single
        // time.
        assertEquals(List.of("abc"), canvas.drawn);
        assertTrue(label.containsPoint(15, 20));
        assertFalse(label.containsPoint(5, 20));
        label.setFocused(true);
        // The half second of looper time lets the focus blink run before the next draw, whose
        // final recorded step must be a line.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        label.draw(canvas, "x", 0, 1, 10f, 0, 30, 40, paint);
        assertEquals("the blinking cursor", "line", canvas.drawn.get(canvas.drawn.size() - 1));
        label.setFocused(false);

        PairButtonSpan pair = new PairButtonSpan(host, "first", "second");
        canvas = new RecordingCanvas();
        // The span is drawn from top 0 to two row heights, so each label takes one row: y 5 lies
        // in the first row and rowHeight + 5 in the second.
        pair.draw(canvas, "x", 0, 1, 0f, 0, 50, 2 * ButtonSpan.rowHeight, paint);
        assertEquals(List.of("first", "second", "line"), canvas.drawn);
        assertTrue(pair.containsPoint(5, 5));
        // getText follows the half last hit by containsPoint, and the setText below changes that
        // same half, here the second.
        assertEquals("first", pair.getText());
        assertTrue(pair.containsPoint(5, ButtonSpan.rowHeight + 5));
        pair.setText("2nd");
        assertEquals("2nd", pair.getText());
        // Three row heights lies below the bottom of the two-row span, so no half is hit.
        assertFalse(pair.containsPoint(5, 3 * ButtonSpan.rowHeight));
    }

    @Test
    public void imageSpansCentreTheirImageInTheLineAndTakeClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorDrawable image = new ColorDrawable(0xff00ff00);
        image.setBounds(0, 0, 40, 40);
        SizedImageSpan sized = new SizedImageSpan(image);
        Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
        assertEquals(40, sized.getSize(new Paint(), "x", 0, 1, metrics));
        // getSize writes the image height into the metrics passed in, so the line grows to fit the
        // 40 pixel image.
        assertEquals(40, metrics.descent - metrics.ascent);
        RecordingCanvas canvas = new RecordingCanvas();
        sized.draw(canvas, "x", 0, 1, 5f, 0, 50, 60, new Paint());
        // The line is 60 high and the image 40, so the image is moved down by (60 - 40) / 2 = 10
        // and right to x 5. The drawable's own painting does not appear in the record.
        assertEquals(List.of("translate 5,10"), canvas.drawn);

        List<View> clicked = new ArrayList<>();
        ClickableImageSpan clickable = new ClickableImageSpan(image) {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        };
        TextView host = new TextView(activity);
        // The span itself is the view's click listener, so a click on the host reaches its onClick
        // with the host as argument.
        host.setOnClickListener(clickable);
        host.performClick();
        assertEquals(List.of(host), clicked);
    }
}
