/*
 * A ListView that asks an OnLoadMoreListener for more rows when scrolling settles near the end,
 * and that shows or hides a StatusView footer. It is its own scroll listener: onScroll records
 * whether the bottom is reached, and onScrollStateChanged fires onLoadMore on idle. Both pass each
 * event on to the listener stored by setOnScrollListener. setFooterView must be called before
 * showFooter or updateFooter runs with an adapter set and load-more on.
 */
package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener loadMoreListener;
    private StatusView footerView;
    private AbsListView.OnScrollListener userScrollListener;
    private boolean atBottom;
    private boolean loadMoreEnabled = true;
    public LoadMoreListView(Context context) {
        super(context);
        // The call goes to super because this class's setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setFooterView(StatusView footerView){
        this.footerView = footerView;
        addFooterView(footerView);
        updateFooter(false);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void showFooter(boolean show) {
        updateFooter(show);
    }

    public void updateFooter(boolean show) {
        if (getAdapter() == null || !loadMoreEnabled) return;
        footerView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            footerView.setPadding(0, 0, 0, 0);
            // Selecting the last position of getAdapter() scrolls the list down to its end,
            // bringing the shown footer into view.
            setSelection(getAdapter().getCount() - 1);
        } else {
            // A top padding of minus its height shifts the hidden footer up by its full height.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        }
    }

    public final void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
        if (loadMoreEnabled && loadMoreListener != null) {
            // With 20 rows, first visible 15 and 4 visible, 19 >= 19 sets atBottom, so one row
            // short of the end counts. While load-more is off, the last value is kept.
            atBottom = totalCount > 0 && (firstVisibleItem + visibleCount >= totalCount - 1);
        }
        if (userScrollListener != null) userScrollListener.onScroll(view, firstVisibleItem, visibleCount, totalCount);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on each move to idle while atBottom holds, so settling at the bottom again fires
        // it again.
        if (loadMoreEnabled && scrollState == OnScrollListener.SCROLL_STATE_IDLE && loadMoreListener != null && atBottom) {
            loadMoreListener.onLoadMore();
        }
        if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public final void setOnScrollListener(OnScrollListener listener) {
        // Final and store-only: callers get every event passed on but cannot replace this view as
        // the real listener.
        this.userScrollListener = listener;
    }
}
