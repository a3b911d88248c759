/*
 * Checks that PressAlphaTextView halves its alpha while pressed and returns to fully opaque on
 * release; the zero delta requires exact values.
 */
package widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PressAlphaTextViewTest {

    @Test
    public void dimsWhilePressed() {
        PressAlphaTextView view = new PressAlphaTextView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setPressed(true);
        assertEquals(0.5f, view.getAlpha(), 0f);
        view.setPressed(false);
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
