/*
 * Hosts two list screens in a BaseActivity: one ListView-based, one RecyclerView-based. Each is
 * fed from a queue of pages, one page per createLoadResult call, and each call logs its typeId,
 * its loadDataType and whether it ran on the main thread. After anything that starts a load,
 * loaded() runs the IO looper and then the main looper. The tests cover the first load, appending
 * a page at the end of the list, the end of paging on an empty page, refresh replacing the items,
 * and the empty message.
 */
package app.sliding.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.service.handler.IoHandlerService;
import app.widget.adapter.ListRecyclerAdapter;
import app.widget.adapter.ObjectListAdapter;
import app.widget.holder.ItemViewHolder;
import core.result.LoadResult;
import ui.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentsTest {

    /**
     * Carries a page's items, which parseItems casts back out.
     */
    static class Page extends LoadResult {
        final List<String> items;

        Page(List<String> items) {
            this.items = items;
        }
    }

    /** Pages served in turn by createLoadResult, which notes the thread and typeId it ran with. */
    static class Pages {
        final Deque<List<String>> pages = new ArrayDeque<>();
        final List<String> calls = new ArrayList<>();

        Pages(String... pages) {
            for (String page : pages) {
                // An empty string becomes an empty page, which ends paging. "a,b" becomes two
                // items in a list that can still be changed.
                this.pages.add(new ArrayList<>(page.isEmpty() ? List.of() : Arrays.asList(page.split(","))));
            }
        }

        LoadResult next(int typeId, int loadDataType) {
            // Logged as "typeId/loadDataType", plus " main" on the main thread. None of the
            // expected logs has " main", so every load must run off the main thread.
            calls.add(typeId + "/" + loadDataType + (Looper.myLooper() == getMainLooper() ? " main" : ""));
            return new Page(pages.poll());
        }
    }

    public static class Rows extends AbstractListFragment<FragmentPresenter, String> {
        Pages pages;

        @Override
        public ObjectListAdapter<String> createAdapter() {
            return new ObjectListAdapter<String>(getContext()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = new TextView(parent.getContext());
                    row.setText(getItem(position));
                    return row;
                }
            };
        }

        @Override
        public List<String> parseItems(LoadResult loadResult) {
            return ((Page) loadResult).items;
        }

        @Override
        public LoadResult createLoadResult(int typeId, int loadDataType, Object... args) {
            return pages.next(typeId, loadDataType);
        }
    }

    public static class Cards extends AbstractRecyclerFragment<FragmentPresenter, String> {
        Pages pages;

        @Override
        public ListRecyclerAdapter<String> createAdapter() {
            return new ListRecyclerAdapter<String>(getContext()) {
                @Override
                public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    TextView row = new TextView(parent.getContext());
                    // A fixed height of 300 px (-1 means match parent) makes four cards, 1200 px,
                    // taller than the 800 px layout. The list can then be scrolled to an end.
                    row.setLayoutParams(new RecyclerView.LayoutParams(-1, 300));
                    return new ItemViewHolder(row);
                }

                @Override
                public void onBindViewHolder(ItemViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(getItem(position));
                }
            };
        }

        @Override
        public List<String> parseItems(LoadResult loadResult) {
            return ((Page) loadResult).items;
        }

        @Override
        public LoadResult createLoadResult(int typeId, int loadDataType, Object... args) {
            return pages.next(typeId, loadDataType);
        }
    }

    private BaseActivity activity;

    @Before
    public void setUp() {
        // setup takes the activity through resume, so commitNow can attach the fragment and create
        // its view.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        // commitNow adds the fragment at once, so its first load is already queued when loaded()
        // runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        loaded();
    }

    /** Lets the app's IO thread run the pending loads, then the main thread take their results. */
    static void loaded() {
        // Picks the IO thread's looper out of every looper by its thread name. Its queued loads
        // run before the main looper handles the results they post back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive() && looper.getThread().getName().equals(IoHandlerService.IO_HANDLER)) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static void layout(View view) {
        // An exact 480×800 pass makes the RecyclerView lay out its children, so it can tell
        // whether its bottom is reached.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static MotionEvent event(int action, float y) {
        // A touch at x 100 and the given y, with no modifier state.
        return MotionEvent.obtain(0, 0, action, 100, y, 0);
    }

    private static String shown(BaseFragment<?> fragment) {
        // Reads the status layout's third child as the message view and returns "" while it is
        // hidden.
        TextView message = (TextView) fragment.getStatusLayout().getChildAt(2);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
    }

    @Test
    public void listScreenLoadsPagesAppendsRefreshesAndShowsTheEmptyView() throws Exception {
        Rows rows = new Rows();
        rows.pages = new Pages("a,b", "c", "", "x", "");
        show(rows);
        // The first load is logged as "0/1"; later pages are logged as "0/2".
        assertEquals(List.of("0/1"), rows.pages.calls);
        assertEquals(List.of("a", "b"), rows.adapter.getItems());

        // scrolled to the end: the next page is appended, an empty one ends the paging
        rows.listView.onScroll(rows.listView, 0, 2, 3);
        rows.listView.onScrollStateChanged(rows.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        loaded();
        assertEquals(List.of("a", "b", "c"), rows.adapter.getItems());
        // The next page is empty, so paging stops and the items stay as they were.
        rows.listView.onScrollStateChanged(rows.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        loaded();
        assertFalse(rows.hasMore());
        assertEquals(List.of("a", "b", "c"), rows.adapter.getItems());
        // With paging over, reaching the end only shows a toast and starts no load.
        rows.listView.onScrollStateChanged(rows.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("At the end of the listView", ShadowToast.getTextOfLatestToast());

        // pull to refresh replaces the items and pages again
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(rows.refreshLayout);
        refresh.onRefresh();
        loaded();
        // The refresh replaces the old items with "x" and turns paging back on.
        assertEquals(List.of("x"), rows.adapter.getItems());
        assertTrue(rows.hasMore());
        assertEquals("", shown(rows));

        refresh.onRefresh();
        loaded();
        // A refresh that yields an empty page shows the empty message. The log has only "0/1" for
        // refreshes and "0/2" for pages.
        assertEquals("暂无数据", shown(rows));
        assertEquals(List.of("0/1", "0/2", "0/2", "0/1", "0/1"), rows.pages.calls);
    }

    @Test
    public void recyclerScreenPagesAtTheBottomOrByPullingUp() {
        Cards cards = new Cards();
        // The pages come in this order: "a,b" on show, "c,d" at the list's bottom, "e" from the
        // pull up, and "" from the refresh.
        cards.pages = new Pages("a,b", "c,d", "e", "");
        show(cards);
        assertEquals(2, cards.adapter.getItemCount());

        // the list's own bottom reached: next page
        layout(cards.getView());
        // An idle state at the bottom starts loading more, and the flag stays on until loaded()
        // delivers the page.
        cards.recyclerView.getScrollListener().onScrollStateChanged(cards.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(cards.getPullRefreshLayout().isLoadingMore());
        loaded();
        assertFalse(cards.getPullRefreshLayout().isLoadingMore());
        assertEquals(List.of("a", "b", "c", "d"), cards.adapter.getItems());

        // paging by pulling up the outer layout at the end of the list
        cards.setPagingEnabled(false);
        layout(cards.getView());
        // Scrolls far past the content so the list rests at its end.
        cards.recyclerView.scrollBy(0, 2000);
        layout(cards.getView());
        cards.recyclerView.getScrollListener().onScrollStateChanged(cards.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(4, cards.adapter.getItemCount());
        View pull = cards.getPullRefreshLayout();
        // Drags from y 600 up to 300, a 300 px pull upward at the end of the list. A second of
        // main-looper time then lets the release finish and the load start.
        pull.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 600));
        pull.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 560));
        pull.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300));
        pull.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        loaded();
        assertEquals(List.of("a", "b", "c", "d", "e"), cards.adapter.getItems());
        // Three loads in all, none of them on the main thread.
        assertEquals(List.of("0/1", "0/2", "0/2"), cards.pages.calls);

        // The refresh takes the last page, which is empty, so the empty message is shown.
        cards.refresh();
        loaded();
        assertEquals("暂无数据", shown(cards));
    }
}
