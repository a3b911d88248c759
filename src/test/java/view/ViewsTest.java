/*
 * Checks three custom views inside a Robolectric activity: StubView's deferred inflation,
 * NestedWebView's hand-off of drags to a nested-scrolling parent, and MarginLayout's measuring and
 * placement. Each test builds its views in code and drives them through the ordinary View calls.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void stubViewInflatesItsLayoutWhenFirstShown() {
        // The layout to inflate comes from the android:layout attribute, as with the framework's
        // ViewStub.
        StubView stub = new StubView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout, "@layout/widget_status_layout").build());
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(stub, new FrameLayout.LayoutParams(-1, 200));
        List<String> events = new ArrayList<>();
        stub.setInflateListener(new StubView.InflateListener() {
            @Override
            public void onInflate(StubView stubView, View inflatedView) {
                events.add("inflate");
            }

            @Override
            public void onVisibilityChanged(StubView stubView, int visibility) {
                events.add("visibility " + visibility);
            }
        });
        assertEquals(View.GONE, stub.getVisibility());
        assertNull(stub.getInflatedView());

        stub.setVisibility(View.VISIBLE);
        View inflated = stub.getInflatedView();
        assertSame(inflated, stub.getChildAt(0));
        // The inflated child ends up 200 pixels high, the height the stub was added to its parent
        // with.
        assertEquals(200, inflated.getLayoutParams().height);
        stub.setVisibility(View.GONE);
        stub.setVisibility(View.VISIBLE);
        assertEquals(1, stub.getChildCount());
        // There is one inflate across two showings, and every visibility change reaches the
        // listener as the View constant, VISIBLE (0) or GONE (8).
        assertEquals(List.of("inflate", "visibility 0", "visibility 8", "visibility 0"), events);
    }

    /** A parent that takes each vertical drag before its nested child scrolls. */
    static class Parent extends FrameLayout {
        /**
         * Every dy passed to onNestedPreScroll, in the order received.
         */
        final List<Integer> taken = new ArrayList<>();

        Parent(Activity activity) {
            super(activity);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            return (axes & SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            taken.add(dy);
            // Setting consumed[1] to the whole dy leaves nothing for the web view, which is why
            // its scrollY must stay 0.
            consumed[1] = dy;
        }
    }

    @Test
    public void nestedWebViewPassesDragsToItsNestedScrollingParent() {
        Parent parent = new Parent(activity);
        NestedWebView web = new NestedWebView(activity);
        parent.addView(web);
        activity.setContentView(parent);

        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        assertTrue(web.hasNestedScrollingParent());
        // The finger moves from y 100 to y 60, so dy = 100 - 60 = 40; the parent takes all of it
        // and the page stays at scroll 0.
        web.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
        assertEquals(List.of(40), parent.taken);
        assertEquals(0, web.getScrollY());
        web.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 60, 0));
        assertFalse(web.hasNestedScrollingParent());
    }

    @Test
    public void marginLayoutPlacesChildrenByPaddingAndMargins() {
        MarginLayout layout = new MarginLayout(activity);
        layout.setPadding(4, 4, 4, 4);
        View child = new View(activity);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 50);
        params.setMargins(8, 8, 8, 8);
        layout.addView(child, params);
        View wide = new View(activity);
        layout.addView(wide, new ViewGroup.MarginLayoutParams(60, 90));

        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        layout.measure(spec, spec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        // The margined child needs 100 + 8 + 8 = 116 by 50 + 8 + 8 = 66, and the wide one needs 60
        // by 90. The layout takes the larger of each, 116 and 90, and adds 4 + 4 padding, giving
        // 124 by 98, so the children overlap rather than stack.
        assertEquals(124, layout.getMeasuredWidth());
        assertEquals(98, layout.getMeasuredHeight());
        // Each child starts at the padding plus its own left and top margins: 4 + 8 = 12 for the
        // first child, and 4 for the second, which has no margins.
        assertEquals(new Rect(12, 12, 112, 62), new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
        assertEquals(new Rect(4, 4, 64, 94), new Rect(wide.getLeft(), wide.getTop(), wide.getRight(), wide.getBottom()));
    }
}
