/*
 * Builds a recycler-based list page. onCreateView puts a HeaderFooterRecyclerView with a vertical
 * LinearLayoutManager inside a SwipeRefreshLayout. onViewCreated then wires the listeners and
 * creates the adapter, so hasAdapter() is false until it runs. Only results with typeId 0 touch
 * the list: load type 1 replaces the adapter's items, other types append them, and an empty page
 * clears hasMore. pagingEnabled chooses where paging starts: the recycler's bottom-reached
 * listener when true, or the pull layout's load-more callback when false.
 */
package app.sliding.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.download2.NetworkConfig;
import app.sliding.fragment.page.PageState;
import app.ui.refresh.HeaderFooterRecyclerView;
import app.ui.refresh.PullRefreshLayout;
import app.widget.adapter.ListRecyclerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import core.result.LoadResult;

import java.util.List;

/**
 * 具有列表功能的fragment
 */
public abstract class AbstractRecyclerFragment<T extends FragmentPresenter, K>
        extends BaseFragment<T> {
    private static final String TAG = "RecycleViewListFragment";

    public SwipeRefreshLayout refreshLayout;
    public HeaderFooterRecyclerView recyclerView;

    public ListRecyclerAdapter<K> adapter;

    /**
     * refresh() sets this back to true; it is cleared when a page parses to null or no items,
     * after which reaching the end only shows a message.
     */
    private boolean hasMore = true;
    /**
     * Decides which of the two end-of-list listeners requests pages; change it through
     * setPagingEnabled so the pull layout's load-more flag follows it.
     */
    private boolean pagingEnabled = true;

    @Override
    public PageState createStateView(int typeId, int loadDataType, final Object... args) {
        return super.createStateView(typeId, loadDataType, args);
    }

    public abstract ListRecyclerAdapter<K> createAdapter();

    public HeaderFooterRecyclerView createRecyclerView() {
        return new HeaderFooterRecyclerView(getContext());
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    /**
     * Dereferences adapter, so callers check hasAdapter() first, as onLoadStateChanged does.
     */
    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Load type 2 makes onDataLoaded append the page rather than replace the list.
     */
    public void loadMore() {
        requestData(2);
    }

    public abstract List<K> parseItems(LoadResult loadResult);

    /**
     * Resetting hasMore first lets paging resume after an empty page; type 1 makes onDataLoaded
     * replace the list.
     */
    public void refresh() {
        setHasMore(true);
        requestData(1);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
        // The pull layout's own load-more is on only when paging is off, so only one of
        // loadMoreListener and reachEndListener can request a page for a scroll to the end.
        getPullRefreshLayout().setEnableLoadMore(!pagingEnabled);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(getContext());
        // Only the recycler view is made through an overridable factory; the SwipeRefreshLayout is
        // always created here.
        recyclerView = createRecyclerView();
        refreshLayout.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return refreshLayout;
    }

    private PullRefreshLayout.OnScrollEndListener loadMoreListener = new PullRefreshLayout.OnScrollEndListener() {


        // Swipe refreshes go through refreshListener instead, and onViewCreated turns off the pull
        // layout's refresh.
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // list paging is handled by the recycler view itself in this mode
            if (isPagingEnabled()) {
                return;
            } else {
                boolean networkAvailable = NetworkConfig.getInstance().getNetworkHandler().isNetworkAvailable();
                if (!networkAvailable) {
                    return;
                }
                if (hasMore()) {
                    loadMore();
                } else {
                    showMessage("At the end of the recycleView");
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears the load-more flag so a later bottom reach is not blocked by the
            // isLoadingMore check.
            getPullRefreshLayout().setLoadingMore(false);
            refresh();
        }
    };

    private HeaderFooterRecyclerView.OnBottomReachedListener reachEndListener = new HeaderFooterRecyclerView.OnBottomReachedListener() {
        @Override
        public void onBottomReached() {
            if (!isPagingEnabled()) {
                return;
            }
            // isLoadingMore stops a second page request while one is pending; onDataLoaded resets
            // it when the result arrives.
            boolean isLoadingMore = getPullRefreshLayout().isLoadingMore();
            if (isLoadingMore) {
                return;
            }
            boolean networkAvailable = NetworkConfig.getInstance().getNetworkHandler().isNetworkAvailable();
            if (!networkAvailable) {
                return;
            }
            if (hasMore()) {
                getPullRefreshLayout().setLoadingMore(true);
                loadMore();
            } else {
                showMessage("At the end of the recycleView");
            }
        }
    };

    @Override
    public void onDataLoaded(int typeId, int loadDataType, LoadResult loadResult, Object... args) {
        super.onDataLoaded(typeId, loadDataType, loadResult, args);
        // Results for other type ids are handled only by the superclass.
        if (typeId != 0) {
            return;
        }
        if (!hasAdapter()) {
            return;
        }
        // Both indicators are cleared for every typeId-0 result, even an empty one, so
        // isLoadingMore cannot stay set after a page arrives.
        refreshLayout.setRefreshing(false);
        getPullRefreshLayout().setLoadingMore(false);

        List<K> items = parseItems(loadResult);
        // A first page of 10 items replaces the list; a following page of 10 gives 20 rows; an
        // empty paging page ends paging without showing the empty view.
        if (loadDataType == 1) {
            if (items == null || items.isEmpty()) {
                setHasMore(false);
                showEmptyView();
            } else {
                adapter.setItems(items);
            }
        } else {
            if (items == null || items.isEmpty()) {
                setHasMore(false);
            } else {
                adapter.addAll(items);
            }
        }
    }

    public void showEmptyView() {
        getStatusLayout().showEmpty("", "暂无数据");
    }

    @Override
    public void onDataUpdated(int typeId, int loadDataType, LoadResult loadResult) {
        // For typeId 0 the list changes only on load type 1 with at least one item, and the early
        // returns skip super.onDataUpdated too; other type ids go straight to super.
        if (typeId == 0) {
            if (!hasAdapter()) {
                return;
            }
            if (loadDataType != 1) {
                return;
            }
            List<K> items = parseItems(loadResult);
            if (items == null || items.isEmpty()) {
                return;
            }
            adapter.setItems(items);
        }
        super.onDataUpdated(typeId, loadDataType, loadResult);
    }

    @Override
    public void onLoadStateChanged(int typeId, int loadStateType) {
        super.onLoadStateChanged(typeId, loadStateType);
        if (typeId != 0) {
            return;
        }
        if (!hasAdapter()) {
            return;
        }
        // A refresh over existing rows shows the swipe spinner, while other load types hide it;
        // updateLoadingState then runs for both, but the empty-list branch returns before it.
        if (loadStateType == 1) {
            if (isEmpty()) {
                //第一次刷新没有数据时，页面展示避免一只展示刷新，这里第一次刷新时，不设置刷新
                refreshLayout.setRefreshing(false);
                return;
            } else {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
        updateLoadingState();
    }

    @Override
    public LoadResult createLoadResult(int typeId, int loadDataType, final Object... args) {
        return super.createLoadResult(typeId, loadDataType, args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Both built-in gestures of the pull layout start off: swipes go to refreshLayout, and
        // load-more stays off until setPagingEnabled(false) turns it on.
        getPullRefreshLayout().setEnableRefresh(false);
        getPullRefreshLayout().setEnableLoadMore(false);
        getPullRefreshLayout().setRefreshListener(loadMoreListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setLoadMoreListener(reachEndListener);
        // The adapter is created after the listeners are attached; data callbacks arriving before
        // this find hasAdapter() false and return.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }
}
