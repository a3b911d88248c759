/*
 * Drives FlowLayout through measure and layout at a fixed width of 250 and checks where it places
 * the child views built by a small adapter. Items are laid left to right with 10 pixels between
 * them. An item wraps to a new line when it would pass the width. Lines are 8 pixels apart, and
 * each is as tall as its tallest item. The same layout is measured again after each change to
 * justification or to the maximum line count. The drag test fixes the height at 60 so that the 128
 * pixel content can scroll.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /**
     * The height is left unspecified so that the measured height equals the full content, and
     * layout then uses that height.
     */
    private static void layout(FlowLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
    }

    /** A layout of items with the given widths and heights and spacing 10, 8. */
    private static FlowLayout flow(int[] widths, int[] heights) {
        FlowLayout layout = new FlowLayout(Robolectric.buildActivity(Activity.class).setup().get());
        layout.setAdapter(new FlowAdapter() {
            @Override
            public int getCount() {
                return heights.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public View getView(Context context, FlowLayout parent, int position) {
                View view = new View(context);
                // MarginLayoutParams gives each child the exact size found at its position in the
                // two arrays.
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(widths[position], heights[position]));
                return view;
            }
        });
        layout.setSpacing(10, 8);
        return layout;
    }

    @Test
    public void wrapsItemsIntoLinesWithSpacingJustificationAndMaxLinesAndReportsClicks() {
        FlowLayout layout = flow(new int[] {100, 100, 100, 100}, new int[] {40, 40, 80, 40});
        List<String> clicks = new ArrayList<>();
        layout.setOnItemClickListener((l, adapter, lineIndex, index) -> clicks.add(lineIndex + ":" + index));
        layout(layout);

        // 100 + 10 + 100 fits in 250; the third item opens line 2, which the tall item makes 80 high
        assertEquals(2, layout.getLineCount());
        // The second item starts at 100 + 10 = 110, and the second line starts 40 + 8 = 48 from
        // the top.
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(48, layout.getChildAt(2).getTop());
        assertEquals(48, layout.getChildAt(3).getTop());
        // 48 for the second line's top plus its 80 pixel height.
        assertEquals(128, layout.getMeasuredHeight());
        assertTrue(layout.isAllItemsShown());
        layout.getChildAt(3).performClick();
        // The item on the second line is reported with line index 2, so reported line numbers
        // count from 1, while the item index 3 counts from 0.
        assertEquals(List.of("2:3"), clicks);

        layout.setJustifyMode(FlowLayout.JUSTIFY_END);
        layout(layout);
        // The first line uses 210 of the 250 pixels, so end justification shifts it by all 40
        // spare pixels and centring shifts it by half of that, 20.
        assertEquals(40, layout.getChildAt(0).getLeft());
        layout.setJustifyMode(FlowLayout.JUSTIFY_CENTER);
        layout(layout);
        assertEquals(20, layout.getChildAt(0).getLeft());

        layout.setMaxLines(1);
        layout(layout);
        assertEquals(1, layout.getLineCount());
        // Only the first line, 40 high, remains, and the two items left out make isAllItemsShown
        // false.
        assertEquals(40, layout.getMeasuredHeight());
        assertFalse(layout.isAllItemsShown());
    }

    @Test
    public void aFirstItemWiderThanTheLayoutStaysOnTheFirstLine() {
        FlowLayout layout = flow(new int[] {300, 100}, new int[] {40, 40});
        layout(layout);
        assertEquals(2, layout.getLineCount());
        // The 300 pixel item overflows the 250 width but still opens the first line at top 0
        // rather than leaving that line empty. The second item wraps below it, giving 40 + 8 + 40
        // = 88.
        assertEquals(0, layout.getChildAt(0).getTop());
        assertEquals(88, layout.getMeasuredHeight());
    }

    @Test
    public void aVerticalDragFromAnItemScrollsTheLayout() {
        FlowLayout layout = flow(new int[] {100, 100, 100, 100}, new int[] {40, 40, 80, 40});
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 250, 60);
        // Touch y goes from 50 to 20 to 10, an upward drag of 40 in all, within the 128 - 60 = 68
        // pixels the content can scroll.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 10}})
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 50, move[1], 0));
        assertEquals(40, layout.getScrollY());
    }
}
