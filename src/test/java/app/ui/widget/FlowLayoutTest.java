package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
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

    private static void layout(FlowLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
    }

    @Test
    public void wrapsItemsIntoLinesWithSpacingJustificationAndMaxLinesAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] heights = {40, 40, 80, 40};
        FlowLayout layout = new FlowLayout(activity);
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
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, heights[position]));
                return view;
            }
        });
        layout.setSpacing(10, 8);
        List<String> clicks = new ArrayList<>();
        layout.setOnItemClickListener((l, adapter, lineIndex, index) -> clicks.add(lineIndex + ":" + index));
        layout(layout);

        // 100 + 10 + 100 fits in 250; the third item opens line 2, which the tall item makes 80 high
        assertEquals(2, layout.getLineCount());
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(48, layout.getChildAt(2).getTop());
        assertEquals(48, layout.getChildAt(3).getTop());
        assertEquals(128, layout.getMeasuredHeight());
        assertTrue(layout.isAllItemsShown());
        layout.getChildAt(3).performClick();
        assertEquals(List.of("2:3"), clicks);

        layout.setJustifyMode(FlowLayout.JUSTIFY_END);
        layout(layout);
        assertEquals(40, layout.getChildAt(0).getLeft());
        layout.setJustifyMode(FlowLayout.JUSTIFY_CENTER);
        layout(layout);
        assertEquals(20, layout.getChildAt(0).getLeft());

        layout.setMaxLines(1);
        layout(layout);
        assertEquals(1, layout.getLineCount());
        assertEquals(40, layout.getMeasuredHeight());
        assertFalse(layout.isAllItemsShown());
    }
}
