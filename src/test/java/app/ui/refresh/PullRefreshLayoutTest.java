/*
 * Robolectric tests for PullRefreshLayout: dragging down over a scroll view at its top starts a
 * refresh, and dragging up over a list or staggered grid at its end starts a load more. Touch
 * events with only a y coordinate are fed straight into the layout, the main looper is advanced a
 * second so the settle animation ends, and the header or footer panel's recorded statuses and the
 * layout's scrollY are then checked. The layout stays held open while refreshing or loading more
 * until the test clears that state.
 */
package app.ui.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {

    /** Records each status the layout sets; 60 px high, pulls up to 180 px. */
    static class RecordingPanel extends RefreshPanel {
        /**
         * Every status in the order it was set; last() reads the most recent one and fails if none
         * was set yet.
         */
        final List<Integer> statuses = new ArrayList<>();

        RecordingPanel(Activity activity) {
            super(activity);
        }

        @Override
        public void setStatus(int status) {
            super.setStatus(status);
            statuses.add(status);
        }

        int last() {
            return statuses.get(statuses.size() - 1);
        }
    }

    /**
     * Counts callbacks so each test can check a release triggered exactly one refresh or one load.
     */
    static class Counter implements PullRefreshLayout.OnScrollEndListener {
        int refreshes;
        int loads;

        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
            loads++;
        }
    }

    /**
     * Down and event times are 0 and x is fixed at 100, so only the vertical movement differs
     * between events.
     */
    private static MotionEvent event(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 100, y, 0);
    }

    /**
     * Attaches the layout only once, so a later call can relayout after the list is scrolled;
     * idling first runs posted work before the fixed 480 x 800 measure and layout.
     */
    private static void layout(Activity activity, PullRefreshLayout layout) {
        if (layout.getParent() == null) activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    @Test
    public void pullingDownRefreshesAndTheHeaderKeepsItsStatusUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        RecordingPanel header = new RecordingPanel(activity);
        layout.setHeaderPanel(header);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(new LinearLayout(activity), new ScrollView.LayoutParams(-1, 2000));
        layout.addView(scrollView, new RelativeLayout.LayoutParams(-1, -1));
        Counter listener = new Counter();
        layout.setRefreshListener(listener);
        layout(activity, layout);

        // The finger starts at y 100 and drags down: 50 px, then 300 px.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400));
        // Before release, a 300 px drag already has the header at status 3.
        assertEquals(3, header.last());
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500));
        // Released after a 400 px drag, which triggers one refresh.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, listener.refreshes);
        assertTrue(layout.isRefreshing());
        // scrollY -60 is the header's 60 px height, kept in view while refreshing.
        assertEquals(-60, layout.getScrollY());
        // the settle animation leaves "refreshing" in place
        assertEquals(4, header.last());

        // Finishing returns the scroll to 0 and the header ends at status 1.
        layout.finishRefreshing(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(layout.isRefreshing());
        assertEquals(0, layout.getScrollY());
        assertEquals(1, header.last());
    }

    @Test
    public void pullingUpAtTheEndOfAListLoadsMoreUntilLoadingMoreIsCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        RecordingPanel footer = new RecordingPanel(activity);
        layout.setFooterPanel(footer);
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(50, "row")));
        // as the list screens have it: the list inside a SwipeRefreshLayout, found by reflection
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(activity);
        swipe.addView(listView);
        layout.addView(swipe, new RelativeLayout.LayoutParams(-1, -1));
        Counter listener = new Counter();
        layout.setRefreshListener(listener);

        // With row 20 selected, the list can still scroll down, so a 40 px upward drag is left to
        // the list.
        listView.setSelection(20);
        layout(activity, layout);
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 600));
        assertFalse("mid-list drags scroll the list", layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 560)));

        // Row 49 is the last of 50, so the same drag is claimed by the layout.
        listView.setSelection(49);
        layout(activity, layout);
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 600));
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 560)));
        // A 300 px upward drag from the down point at 600, then release: one load, with scrollY
        // 60, the footer's height.
        layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300));
        layout.onTouchEvent(event(MotionEvent.ACTION_UP, 300));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, listener.loads);
        assertTrue(layout.isLoadingMore());
        assertEquals(60, layout.getScrollY());
        assertEquals(4, footer.last());

        // Clearing loading more scrolls back to 0 and the footer returns to status 1.
        layout.setLoadingMore(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(layout.isLoadingMore());
        assertEquals(0, layout.getScrollY());
        assertEquals(1, footer.last());
    }

    @Test
    public void pullingUpAtTheEndOfAFiveColumnStaggeredGridIsClaimed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        layout.setFooterPanel(new RecordingPanel(activity));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        RefreshViewsTest.TypedAdapter items = new RefreshViewsTest.TypedAdapter();
        // 100 items over 5 columns; after scrolling to the last one, an upward drag must be
        // claimed just as for the list.
        items.count = 100;
        grid.setAdapter(items);
        layout.addView(grid, new RelativeLayout.LayoutParams(-1, -1));
        grid.scrollToPosition(99);
        layout(activity, layout);

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 600));
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 560)));
    }
}
