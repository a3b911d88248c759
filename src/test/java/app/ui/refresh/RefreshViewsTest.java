/*
 * Robolectric tests for the refresh package's views: HeaderFooterRecyclerView, LoadMoreListView
 * with its StatusView footer, RollingDigitView, CircleWaveView and SlidingPanelLayout. Views are
 * measured and laid out at fixed sizes, animations are driven by advancing the main looper's
 * clock, and private animation fields are read by reflection to check progress. TypedAdapter is
 * shared with PullRefreshLayoutTest, which sets its count for a larger grid.
 */
package app.ui.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RefreshViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Exact measure specs give the view the given size whether or not it is attached to a window.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * getDeclaredField looks only at the runtime class, so the field must be declared there and
     * not on a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Four rows of view types 0, 1, 0, 1; records the types it is asked to create. */
    static class TypedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<Integer> createdTypes = new ArrayList<>();
        /**
         * Not final so other tests can set a larger count, such as 100 for the staggered grid.
         */
        int count = 4;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            createdTypes.add(viewType);
            TextView view = new TextView(parent.getContext());
            // Every row is 50 px high, so the four rows plus a 50 px header and footer take 300 px
            // and all fit in 800.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions are type 0 and odd ones type 1.
            return position % 2;
        }
    }

    @Test
    public void headersAndFootersShowAroundTheWrappedAdapterAndTheBottomAsksForTheNextPage() {
        HeaderFooterRecyclerView recyclerView = new HeaderFooterRecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        TextView header = new TextView(activity);
        header.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
        TextView footer = new TextView(activity);
        footer.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
        recyclerView.addHeaderView(header);
        recyclerView.addFooterView(footer);
        TypedAdapter items = new TypedAdapter();
        recyclerView.setAdapter(items);
        int[] pages = new int[1];
        recyclerView.setLoadMoreListener(() -> pages[0]++);
        activity.setContentView(recyclerView);
        layout(recyclerView, 480, 800);

        // Header, four rows and footer: six children, all laid out, with the rows at indexes 1 to
        // 4.
        assertEquals(6, recyclerView.getChildCount());
        assertSame(header, recyclerView.getChildAt(0));
        assertEquals("item 0", ((TextView) recyclerView.getChildAt(1)).getText().toString());
        assertEquals("item 3", ((TextView) recyclerView.getChildAt(4)).getText().toString());
        assertSame(footer, recyclerView.getChildAt(5));
        // the wrapped adapter gets back its own view types
        assertEquals(List.of(0, 1), items.createdTypes.subList(0, 2));
        // The adapter is never asked to create a header or footer type, only its own 0 and 1.
        assertTrue(items.createdTypes.stream().allMatch(type -> type < 2));

        // The 300 px of content cannot scroll inside 800 px, so the view is already at its bottom
        // and going idle asks for one more page.
        assertFalse(recyclerView.canScrollVertically(1));
        recyclerView.getScrollListener().onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, pages[0]);
    }

    @Test
    public void aFiveColumnStaggeredGridStopsScrollingDownAtItsLastItem() {
        HeaderFooterRecyclerView recyclerView = new HeaderFooterRecyclerView(activity);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new TypedAdapter());
        activity.setContentView(recyclerView);
        layout(recyclerView, 480, 800);

        // Four items across five columns make one 50 px row, which leaves nothing to scroll to.
        assertFalse(recyclerView.canScrollVertically(1));
    }

    @Test
    public void aListWithLoadMoreOffStillPassesScrollsToTheCallersListener() {
        LoadMoreListView listView = new LoadMoreListView(activity);
        List<String> events = new ArrayList<>();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                events.add("state " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                events.add("scroll " + first);
            }
        });
        listView.setLoadMoreEnabled(false);
        // With load more off, the scroll and the idle state (0) still reach the caller's listener
        // in order.
        listView.onScroll(listView, 5, 4, 20);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of("scroll 5", "state 0"), events);
    }

    @Test
    public void loadMoreListShowsItsStatusFooterAndAsksForMoreAtTheEnd() {
        LoadMoreListView listView = new LoadMoreListView(activity);
        StatusView footer = new StatusView(activity);
        listView.setFooterView(footer);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(20, "row")));
        int[] loads = new int[1];
        listView.setOnLoadMoreListener(() -> loads[0]++);
        footer.setMessage("正在加载中...");
        footer.setProgress(50);

        listView.showFooter(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Showing the footer adds it to the list as its one footer view.
        assertEquals(1, listView.getFooterViewsCount());
        // A total of 21 is the 20 rows plus the footer; rows 5 to 8 are far from the end, so going
        // idle loads nothing.
        listView.onScroll(listView, 5, 4, 21);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("not yet at the end", 0, loads[0]);
        // Rows 16 to 19 include the last row, and going idle asks for exactly one load.
        listView.onScroll(listView, 16, 4, 21);
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        // Hiding sets the footer to GONE.
        listView.showFooter(false);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void rollingDigitViewRollsToItsNumberInOneSecond() throws Exception {
        RollingDigitView view = new RollingDigitView(activity);
        // After 500 ms progress is near half, and after 1.2 s in total it has reached exactly 1.
        view.setValue(123);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        float half = (float) field(view, "progress");
        assertTrue(half > 0.3f && half < 0.7f);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(1f, (float) field(view, "progress"), 0f);
    }

    @Test
    public void circleWaveViewScrollsItsBitmapScaledToTheViewHeight() throws Exception {
        CircleWaveView view = new CircleWaveView(activity);
        layout(view, 100, 100);
        view.setBitmap(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        try {
            ShadowLooper.idleMainLooper(1250, TimeUnit.MILLISECONDS);
            // After 1.25 s of clock the wave's offsetX is within 45 to 55.
            int offset = (int) field(view, "offsetX");
            assertTrue(offset >= 45 && offset <= 55);

            float[] scale = new float[1];
            // The canvas subclass keeps the x factor of the scale call, which is height over
            // bitmap height: 100 / 60, about 1.667.
            view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
                @Override
                public void scale(float sx, float sy) {
                    scale[0] = sx;
                }
            });
            assertEquals(100f / 60f, scale[0], 0.001f);
        } finally {
            // the wave repeats forever; stop it so later tests' nineoldandroids animations get frames
            ((com.nineoldandroids.animation.ValueAnimator) field(view, "animator")).cancel();
        }
    }

    @Test
    public void circleWaveViewStopsItsWaveWhenDetachedAndStartsItAgainWhenAttached() throws Exception {
        CircleWaveView view = new CircleWaveView(activity);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(view);
        view.setBitmap(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        // Removing the view from its parent stops the wave; adding it back starts it again.
        parent.removeView(view);
        assertFalse(((com.nineoldandroids.animation.ValueAnimator) field(view, "animator")).isRunning());
        parent.addView(view);
        assertTrue(((com.nineoldandroids.animation.ValueAnimator) field(view, "animator")).isRunning());
        // Removing it at the end stops the repeating wave again.
        parent.removeView(view);
    }

    @Test
    public void slidingPanelLayoutSlidesItsContentAndReportsOpenedAndClosed() {
        SlidingPanelLayout layout = new SlidingPanelLayout(activity);
        List<String> events = new ArrayList<>();
        layout.setPanelSlideListener(new SlidingPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                events.add("opened");
            }

            @Override
            public void onPanelClosed(View panel) {
                events.add("closed");
            }
        });
        // Fade colour 0 so the closed panel is drawn without a tint.
        layout.setSliderFadeColor(0);
        FrameLayout content = new FrameLayout(activity);
        // The first child lies underneath; the second is the one passed to setContentView, which
        // slides.
        layout.addView(new View(activity), new ViewGroup.LayoutParams(-1, -1));
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        layout.setContentView(content);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        layout(layout, 480, 800);

        // Opening moves the content right and reports opened once; closing brings its left edge
        // back to 0 and reports closed.
        layout.openPane();
        settle(layout);
        assertEquals(List.of("opened"), events);
        assertTrue(content.getLeft() > 0);
        layout.closePane();
        settle(layout);
        assertEquals(List.of("opened", "closed"), events);
        assertEquals(0, content.getLeft());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A down at (10, 10) is consumed while dragging is on; with dragging off it is neither
        // handled nor intercepted.
        assertTrue(layout.onTouchEvent(down));
        layout.setDragEnabled(false);
        assertFalse(layout.isDragEnabled());
        assertFalse(layout.onTouchEvent(down));
        assertFalse(layout.onInterceptTouchEvent(down));
    }

    /**
     * Unlike the fragment test's settle, this one does no measure; the layout was sized
     * beforehand, and each of the 100 frames of 16 ms is followed by computeScroll to apply the
     * scroll.
     */
    private static void settle(SlidingPanelLayout layout) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }
}
