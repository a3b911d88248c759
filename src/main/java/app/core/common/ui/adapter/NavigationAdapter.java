/*
 * Adds one selected index to AppAdapter. Clicks go through onItemClick, which asks the
 * OnNavigationListener; on approval it moves the index and rebinds every item, so both the old and
 * the new item redraw. The grid's column count equals the item count at attach time, so all tabs
 * share one row.
 */
package app.core.common.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitor.gpt.R;

import app.core.common.app.AppAdapter;

/**
 * The bottom navigation: one item per tab in a single row; the selected item shows the selected
 * state of its icon; a click asks the listener and selects the item when it agrees.
 */
public final class NavigationAdapter extends AppAdapter<NavigationAdapter.NavigationItem> {

    private int selectedPosition = 0;
    private OnNavigationListener listener;

    public NavigationAdapter(Context context) {
        super(context);
        setOnItemClickListener(this::onItemClick);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Set before super, so the base class finds a layout manager and keeps it. With 4 items
        // this makes 4 columns, with none yet 1, and items set after attaching leave the count
        // unchanged.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, getCount())));
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setSelectedPosition(int position) {
        // Rebinds all items rather than two, since both the old and the new selection must redraw.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.listener = listener;
    }

    private void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The listener is skipped for the tab already selected and must return true for the
        // change. Selected 0, click 2, listener returns true: 2 becomes selected. If it returns
        // false, 0 stays.
        if (position != selectedPosition && listener != null && listener.onNavigationItemSelected(position)) {
            setSelectedPosition(position);
        }
    }

    private final class ItemViewHolder extends ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;

        ItemViewHolder() {
            super(R.layout.home_navigation_item);
            iconView = findViewById(R.id.iv_home_navigation_icon);
            titleView = findViewById(R.id.tv_home_navigation_title);
        }

        @Override
        public void onBindView(int position) {
            NavigationItem item = getItem(position);
            iconView.setImageDrawable(item.getDrawable());
            titleView.setText(item.getText());
            // Setting selected on both the icon and the title lets any selector on them switch
            // state.
            iconView.setSelected(position == selectedPosition);
            titleView.setSelected(position == selectedPosition);
        }
    }

    public static class NavigationItem {

        private final String text;
        private final Drawable drawable;

        public NavigationItem(String text, Drawable drawable) {
            this.text = text;
            this.drawable = drawable;
        }

        public String getText() {
            return text;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int position);
    }
}
