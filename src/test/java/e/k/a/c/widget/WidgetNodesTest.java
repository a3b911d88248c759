/*
 * Draws LabelView and NumberView nodes added to the scene of SceneTestBase and inspects what a
 * Recorder canvas captured, including a NumberView's count-up over time. Each digit gets its own
 * bitmap object, so any bitmap in the captured list identifies the digit it shows.
 */
package e.k.a.c.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import app.anim.view.SceneTestBase;

public class WidgetNodesTest extends SceneTestBase {

    private final Bitmap[] digits = new Bitmap[10];

    @Before
    public void setUpDigits() {
        for (int i = 0; i < digits.length; i++) {
            digits[i] = bitmap(8 + i, 12);
        }
    }

    /**
     * Advances count frames through the base class, then draws the view once into a new Recorder,
     * so only that frame's draw calls are captured.
     */
    private Recorder drawFrames(int count) {
        frames(count);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void labelAndNumberDrawTheirValues() {
        LabelView label = LabelView.create(controller);
        label.setText("Score");
        scene.addChild(label, 1);
        scene.addChild(NumberView.create(controller, 57, 1000, digits), 2);

        Recorder halfway = drawFrames(11); // 500 ms of the 1000 ms count-up
        assertTrue(halfway.drawn.contains("Score"));
        assertTrue(halfway.drawn.containsAll(Arrays.asList(digits[2], digits[3])));
        Recorder done = drawFrames(20);
        // After the full count, the drawn items at positions 1 and 2 must be digits 5 and 7 in
        // that order; position 0 is left to the label, which was added first.
        assertEquals(Arrays.asList(digits[5], digits[7]), done.drawn.subList(1, 3));
    }

    @Test
    public void numberWithoutCountUpShowsItsValueAtOnce() {
        // A duration of 0 skips the count-up, so two frames are enough for 57 to appear.
        scene.addChild(NumberView.create(controller, 57, 0, digits), 2);

        Recorder canvas = drawFrames(2);
        assertTrue(canvas.drawn.containsAll(Arrays.asList(digits[5], digits[7])));
    }
}
