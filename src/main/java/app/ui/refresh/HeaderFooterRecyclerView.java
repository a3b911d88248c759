/*
 * Extends RecyclerView so fixed header and footer views can surround any adapter's rows, and so a
 * listener hears when scrolling stops at the last row. setAdapter wraps the given adapter in
 * HeaderFooterAdapter, which shares this view's header and footer lists. The wrapper places
 * headers first, then wrapped rows, then footers, and maps view types and positions between the
 * two. Change events from the wrapped adapter are passed on with positions shifted by the header
 * count. canScrollVertically refuses downward scrolling once the last row is shown, and a scroll
 * listener set by every constructor calls OnBottomReachedListener when scrolling settles at the
 * end.
 */
package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterRecyclerView extends RecyclerView {
    /**
     * Shared by reference with the wrapping adapter; list order is the display order of the fixed
     * rows.
     */
    private List<View> headerViews;
    private List<View> footerViews;
    private OnBottomReachedListener loadMoreListener;

    public HeaderFooterRecyclerView(Context context) {
        super(context);
        // The lists are created before initScrollListener, so they exist before any add call or
        // scroll event.
        this.footerViews = new ArrayList<>();
        this.headerViews = new ArrayList<>();
        initScrollListener();
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.footerViews = new ArrayList<>();
        this.headerViews = new ArrayList<>();
        initScrollListener();
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.footerViews = new ArrayList<>();
        this.headerViews = new ArrayList<>();
        initScrollListener();
    }

    private void initScrollListener() {
        // This uses the single-listener setter, so another call to setOnScrollListener on this
        // view replaces this listener; getScrollListener hands it out so it can be reused.
        setOnScrollListener(scrollListener);
    }

    /**
     * @param lastPositions The positions of the last item in each staggered grid column
     * @return the largest position in lastPositions
     */
    private int findMax(int[] lastPositions) {
        // Expects at least one element, since an empty array throws at index 0. With {4, 9, 7} the
        // result is 9.
        int max = lastPositions[0];

        for(int i = 1; i < lastPositions.length; ++i) {
            int value = lastPositions[i];
            if (value > max) {
                max = value;
            }
        }

        return max;
    }

    public void addHeaderView(View header) {
        // notifyDataSetChanged rebinds every row because a new header shifts all positions below
        // it. With no adapter set yet, the shared list is read once one is set.
        this.headerViews.add(header);
        if (this.getAdapter() != null) {
            this.getAdapter().notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        this.footerViews.add(footer);
        if (this.getAdapter() != null) {
            this.getAdapter().notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View header) {
        // List.remove drops only the first equal entry; a view that is not in the list changes
        // nothing, though the rows are still refreshed.
        this.headerViews.remove(header);
        if (this.getAdapter() != null) {
            this.getAdapter().notifyDataSetChanged();
        }
    }

    public void removeFooterView(View footer) {
        this.footerViews.remove(footer);
        if (this.getAdapter() != null) {
            this.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Null is allowed; the scroll listener checks for it before calling.
     */
    public void setLoadMoreListener(OnBottomReachedListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The wrapper shares these lists, so later add and remove calls change its counts: headers
        // and footers added after this call show too. A null adapter is passed on as it is.
        if (adapter == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderFooterRecyclerView.HeaderFooterAdapter(adapter, headerViews, footerViews));
        }
    }

    @Override
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        super.setItemAnimator(animator);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    public int getHeaderCount() {
        return headerViews != null ? headerViews.size() : 0;
    }

    public int getFooterCount() {
        return footerViews != null ? footerViews.size() : 0;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (getAdapter() == null) {
            return super.canScrollVertically(direction);
        } else if (direction > 0) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // This is the wrapper's count, so it includes headers and footers, and the last
            // position is the last footer when there are footers.
            int itemCount = getAdapter().getItemCount();
            // The last row must be fully in view: with 12 rows, downward scrolling is refused only
            // when this returns 11. GridLayoutManager also takes this branch.
            if (layoutManager instanceof LinearLayoutManager && itemCount > 0) {
                int lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == itemCount - 1) {
                    return false;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Reads one position per column; the largest is compared with the last position.
                int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // The largest per-column position stands for the furthest row reached.
                int maxPosition = this.findMax(lastPositions);
                if (maxPosition == itemCount - 1) {
                    return false;
                }
            }

            // Other layout managers, or a last row not yet reached, report that downward scrolling
            // is possible.
            return true;
        } else {
            return super.canScrollVertically(direction);
        }
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    // Notifies the listener when scrolling stops with the last item reached.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            // These counts come from the layout manager, so they also include header and footer
            // rows.
            int totalItemCount = layoutManager.getItemCount();
            int visibleItemCount = layoutManager.getChildCount();
            int lastVisibleItem = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
            // The prefix ++ turns an index into a count, so with 10 items, index 9 matches. Fires
            // only when newState is SCROLL_STATE_IDLE and visibleItemCount is positive.
            if (visibleItemCount > 0 && newState == SCROLL_STATE_IDLE && ++lastVisibleItem == totalItemCount && loadMoreListener != null) {
                loadMoreListener.onBottomReached();
            }
        }
    };

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class HeaderFooterAdapter extends RecyclerView.Adapter {
        private List<View> headerViews;
        private List<View> footerViews;
        private RecyclerView.Adapter wrappedAdapter;
        /**
         * Passes on the wrapped adapter's events with headerCount() added, so with 2 headers a
         * change at wrapped position 0 is reported at position 2.
         */
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                HeaderFooterAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeChanged(headerCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeInserted(headerCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                HeaderFooterAdapter.this.notifyItemMoved(headerCount() + fromPosition, headerCount() + toPosition);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                HeaderFooterAdapter.this.notifyItemRangeRemoved(headerCount() + positionStart, itemCount);
            }
        };

        public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter, List<View> headerViews, List<View> footerViews) {
            this.wrappedAdapter = wrappedAdapter;
            this.headerViews = headerViews;
            this.footerViews = footerViews;
            wrappedAdapter.registerAdapterDataObserver(dataObserver);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Attach and detach calls are passed through, so the wrapped adapter sees the same
            // RecyclerView lifecycle.
            this.wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            this.wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types below headerCount are headers and the next footerCount types are footers;
            // anything higher goes to the wrapped adapter less both counts.
            if (viewType < this.headerCount()) {
                View itemView = this.headerViews.get(viewType);
                // Fixed rows get a plain holder around the stored view, and onBindViewHolder
                // leaves it as it is.
                return new HeaderFooterRecyclerView.FixedViewHolder(itemView);
            } else if (viewType < this.headerCount() + this.footerCount()) {
                View itemView = this.footerViews.get(viewType - this.headerCount());
                return new HeaderFooterRecyclerView.FixedViewHolder(itemView);
            } else {
                // Subtracting both counts undoes the shift from getItemViewType: with 2 headers
                // and 1 footer, wrapped type 0 arrives as 3 and is passed on as 0.
                return this.wrappedAdapter.onCreateViewHolder(parent, viewType - this.headerCount() - this.footerCount());
            }
        }

        @Override
        public int getItemCount() {
            // Null lists or a null adapter count as zero; 2 headers, 10 rows and 1 footer give 13.
            int count = 0;
            if (this.headerViews != null) {
                count += this.headerViews.size();
            }

            if (this.footerViews != null) {
                count += this.footerViews.size();
            }

            if (this.wrappedAdapter != null) {
                count += this.wrappedAdapter.getItemCount();
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, so an id follows the slot, not the row content.
            return position;
        }

        // Headers and footers use their own index as view type; wrapped types are shifted past them.
        @Override
        public int getItemViewType(int position) {
            int headerSize = this.headerCount();
            int footerSize = this.footerCount();
            // Take 2 headers, 10 wrapped rows and 1 footer. Position 1 gives type 1, and position
            // 5 gives 3 plus the wrapped type of row 3. Position 12 gives 12 minus 10, which is 2,
            // the footer's type.
            if (position < headerSize)
                return position;
            else if (position < headerSize + wrappedAdapter.getItemCount())
                return headerSize + footerSize + wrappedAdapter.getItemViewType(position - headerSize);
            else
                return  position - wrappedAdapter.getItemCount();
        }

        private int headerCount() {
            return this.headerViews != null ? this.headerViews.size() : 0;
        }

        private int footerCount() {
            return this.footerViews != null ? this.footerViews.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only wrapped rows are bound, at the position less the header count.
            if (position >= this.headerCount() && position < this.headerCount() + this.wrappedAdapter.getItemCount()) {
                this.wrappedAdapter.onBindViewHolder(holder, position - this.headerCount());
            }

        }
    }

    /**
     * Holder for a header or footer view, carrying no extra state.
     */
    public class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called from the scroll listener when scrolling stops with the last row in view.
     */
    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
