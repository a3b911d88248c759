/*
 * onCreateContentView builds the view tree once per view: a PageState from createStateView, a
 * PullRefreshLayout with its footer, and the subclass's content. onViewCreated then calls
 * requestData(1), which reports the load through onLoadStateChanged, runs createLoadResult on the
 * IO service's thread and posts the result to onDataLoaded on the main thread. rootContainer and
 * pullRefreshLayout are null until onCreateContentView has run, so the other members need the
 * view.
 */
package app.sliding.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.service.handler.IoHandlerService;
import app.sliding.fragment.page.PageState;
import app.ui.refresh.PullRefreshLayout;
import app.ui.refresh.RefreshPanel;
import core.result.LoadResult;

/**
 * A page that loads its data: the content view of onCreateView(Bundle) is wrapped in a
 * PullRefreshLayout inside the page's status container, and requestData loads on the app's IO
 * thread and hands the result back on the main thread. The first page is requested once the view
 * is created.
 */
public class BaseFragment<T extends BasePresenter> extends NavFragment {
    /**
     * Carries results from the IO thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PageState rootContainer;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * The page's colours; null for the defaults.
     */
    public interface PageStyle {
        int getBackgroundColor();
    }

    /**
     * The page's content, or null for none.
     */
    public View onCreateView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateContentView(ViewGroup container, Bundle savedInstanceState) {
        // The hook a subclass overrides to supply its own container; typeId and loadDataType are
        // both 0 here.
        rootContainer = createStateView(0, 0);
        pullRefreshLayout = new PullRefreshLayout(getHostContext());
        // The footer serves pull-up paging, off until a page turns it on.
        pullRefreshLayout.setFooterPanel(new RefreshPanel(getHostContext()));
        pullRefreshLayout.setEnableLoadMore(false);
        View content = onCreateView(savedInstanceState);
        if (content != null) {
            pullRefreshLayout.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Index 0 puts the content beneath the progress and message views that PageState added
        // first, so the state shows on top.
        rootContainer.addView(pullRefreshLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return rootContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so coming back from the back stack reloads the first page.
        requestData(1);
    }

    /**
     * The container that shows the page's loading and empty states over its content.
     */
    public PageState createStateView(int typeId, int loadDataType, Object... args) {
        return new PageState(getHostContext());
    }

    /**
     * Loads the data; runs on the IO thread.
     */
    public LoadResult createLoadResult(int typeId, int loadDataType, Object... args) {
        return null;
    }

    /**
     * Loads with type 1 (refresh, replace the data) or 2 (the next page, to append), as type 0.
     */
    public void requestData(final int loadDataType) {
        // Runs on the caller's thread, before the load is queued.
        onLoadStateChanged(0, loadDataType);
        // Needs the IO service registered under IO_HANDLER; otherwise the lookup gives null and
        // post throws.
        IoHandlerService io = (IoHandlerService) getSystemService(IoHandlerService.IO_HANDLER);
        io.post(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so createLoadResult must not touch views.
                final LoadResult result = createLoadResult(0, loadDataType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result when the view was destroyed meanwhile; a view recreated
                        // meanwhile does receive it.
                        if (getView() != null) {
                            onDataLoaded(0, loadDataType, result);
                        }
                    }
                });
            }
        });
    }

    public void onLoadStateChanged(int typeId, int loadDataType) {
    }

    public void onDataLoaded(int typeId, int loadDataType, LoadResult loadResult, Object... args) {
        // Subclasses that override this without calling super keep whatever state is showing.
        rootContainer.showContent();
    }

    public void onDataUpdated(int typeId, int loadDataType, LoadResult loadResult) {
    }

    /**
     * Shows the loading state over the content.
     */
    public void updateLoadingState() {
        rootContainer.showLoading();
    }

    public void showMessage(String message) {
        Toast.makeText(getHostContext(), message, Toast.LENGTH_SHORT).show();
    }

    public Context getAttachedContext() {
        return getHostContext();
    }

    public PageState getRootContainer() {
        return rootContainer;
    }

    public PageState getStatusLayout() {
        // Same object as getRootContainer.
        return rootContainer;
    }

    public PageStyle getPageStyle() {
        return null;
    }

    public PullRefreshLayout getPullRefreshLayout() {
        return pullRefreshLayout;
    }
}
