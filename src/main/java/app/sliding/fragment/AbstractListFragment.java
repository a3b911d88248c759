/*
 * Builds a pull-to-refresh list page. onCreateView asks the subclass for an adapter and, only if
 * it gets one, puts a LoadMoreListView inside a SwipeRefreshLayout, with a StatusView footer when
 * paging is on. A swipe calls refresh(), which resets hasMore and requests load type 1. Reaching
 * the list end calls loadMore() with type 2, but only when online and hasMore is set. onDataLoaded
 * passes each result to parseItems, replaces the adapter's items for type 1 and appends them for
 * other types, and clears hasMore when a page parses to null or empty.
 */
package app.sliding.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import app.download2.NetworkConfig;
import app.sliding.fragment.page.PageState;
import app.ui.refresh.LoadMoreListView;
import app.ui.refresh.StatusView;
import app.widget.adapter.ObjectListAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import core.result.LoadResult;

import java.util.List;

/**
 * 具有列表功能的fragment
 */
public abstract class AbstractListFragment<T extends FragmentPresenter, K>
        extends BaseFragment<T> {
    /**
     * These stay null when createAdapter returns null, so every data and state callback checks
     * hasAdapter() before touching them.
     */
    public SwipeRefreshLayout refreshLayout;
    public LoadMoreListView listView;
    public StatusView loadingView;
    public ObjectListAdapter<K> adapter;

    /**
     * refresh() sets this back to true; a page that parses to no items sets it false, which stops
     * the end-of-list listener from calling loadMore.
     */
    private boolean hasMore = true;
    /**
     * Read only in onCreateView, so disablePaging must run before the view is created to drop the
     * footer and the load-more listener.
     */
    private boolean pagingEnabled = true;

    @Override
    public PageState createStateView(int typeId, int loadDataType, final Object... args) {
        return super.createStateView(typeId, loadDataType, args);
    }

    public abstract ObjectListAdapter<K> createAdapter();

    public void disablePaging() {
        pagingEnabled = false;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * Load type 2 marks a paging request, so onDataLoaded appends its items instead of replacing
     * the list.
     */
    public void loadMore() {
        requestData(2);
    }

    public StatusView createLoadingView() {
        return new StatusView(getAttachedContext());
    }

    /**
     * A transparent selector, zero divider height and hidden scroll bars leave any row styling to
     * the adapter's views.
     */
    public LoadMoreListView createListView() {
        LoadMoreListView listView = new LoadMoreListView(getAttachedContext());
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        return listView;
    }

    public SwipeRefreshLayout createRefreshLayout() {
        return new SwipeRefreshLayout(getAttachedContext());
    }

    public abstract List<K> parseItems(LoadResult loadResult);

    /**
     * Resetting hasMore first lets paging resume after an earlier empty page; load type 1 makes
     * onDataLoaded replace the adapter's items.
     */
    public void refresh() {
        setHasMore(true);
        requestData(1);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * This and the other loading-view setters do nothing when paging is disabled, because
     * loadingView is then never created.
     */
    public void setLoadingProgress(final int progress) {
        if (loadingView != null) {
            loadingView.setProgress(progress);
        }
    }

    public void startLoadingAnimation(int animId) {
        if (loadingView != null) {
            Animation animation = AnimationUtils.loadAnimation(getAttachedContext(), animId);
            animation.setInterpolator(new LinearInterpolator());
            loadingView.getAnimationView().startAnimation(animation);
        }
    }

    public void showLoadingMessage(String message) {
        if (loadingView != null) {
            loadingView.setMessage(message);
        }
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        adapter = createAdapter();
        if (hasAdapter()) {
            refreshLayout = createRefreshLayout();
            listView = createListView();
            if (pagingEnabled) {
                loadingView = createLoadingView();
                listView.setFooterView(loadingView);
            }
            listView.setAdapter(adapter);
            listView.setLoadMoreEnabled(pagingEnabled);
            showLoadingMessage("正在加载中...");
            // ViewGroup.addView throws if the child already has a parent, so this guards a
            // createListView override that returns an attached view.
            if (listView.getParent() == null) {
                refreshLayout.addView(listView);
            }
            refreshLayout.setOnRefreshListener(refreshListener);
            if (pagingEnabled) {
                listView.setOnLoadMoreListener(loadMoreListener);
            }
            return refreshLayout;
        } else {
            return null;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Hides the paging footer so it does not stay visible during a full reload.
            listView.showFooter(false);
            refresh();
        }
    };

    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // When offline, scrolling to the end requests nothing.
            boolean networkAvailable = NetworkConfig.getInstance().getNetworkHandler().isNetworkAvailable();
            if (!networkAvailable) {
                return;
            }
            if (hasMore()) {
                // The footer is shown before the request; onDataLoaded hides it again when any
                // result arrives.
                listView.showFooter(true);
                loadMore();
            } else {
                // Reached only after a page came back empty and before a refresh has reset
                // hasMore.
                showMessage("At the end of the listView");
            }
        }
    };

    @Override
    public void onDataLoaded(int typeId, int loadDataType, LoadResult loadResult, Object... args) {
        super.onDataLoaded(typeId, loadDataType, loadResult, args);
        if (!hasAdapter()) {
            return;
        }
        // The spinner and footer are cleared for every result, empty or not, before the items are
        // looked at.
        refreshLayout.setRefreshing(false);
        listView.showFooter(false);

        List<K> items = parseItems(loadResult);
        // Type 1 comes from refresh(): an empty first page shows the status layout's empty view,
        // otherwise the items replace the list. Other types append, so a second page of 20 after a
        // first of 20 gives 40 rows, and an empty page only ends paging.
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
        if (!hasAdapter()) {
            return;
        }
        if (loadDataType == 1) {
            List<K> items = parseItems(loadResult);
            if (items == null || items.isEmpty()) {
                return;
            } else {
                adapter.setItems(items);
                super.onDataUpdated(typeId, loadDataType, loadResult);
            }
        }
    }

    @Override
    public void onLoadStateChanged(int type, int loadDataType) {
        if (!hasAdapter()) {
            return;
        }
        // With rows already shown, a refresh uses the swipe spinner and returns so the list stays
        // visible. With an empty list, the root container shows loading on the page style's
        // background, or on the fixed default colour when getPageStyle() is null.
        if (loadDataType == 1) {
            if (!adapter.isEmpty()) {
                refreshLayout.setRefreshing(true);
                return;
            } else {
                refreshLayout.setRefreshing(false);
                int backgroundColor = -592138;
                if (getPageStyle() != null) {
                    backgroundColor = getPageStyle().getBackgroundColor();
                }
                getRootContainer().setBackgroundColor(backgroundColor);
            }
        } else {
            // Other load types show the root container's loading state over a transparent
            // background.
            refreshLayout.setRefreshing(false);
            getRootContainer().setBackgroundColor(Color.TRANSPARENT);
        }
        getRootContainer().showLoading();
    }

    @Override
    public LoadResult createLoadResult(int typeId, int loadDataType, final Object... args) {
        return super.createLoadResult(typeId, loadDataType, args);
    }
}
