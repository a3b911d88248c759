/*
 * Keeps the items in a list held by reference and tells RecyclerView of each change through the
 * notify calls. The RecyclerView is remembered while attached and cleared on detach. ViewHolder is
 * an inner class, so every holder reads the adapter's context, RecyclerView and click listener.
 * Its click handler looks the listener up at click time, not when the holder is created.
 */
package app.core.common.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's RecyclerView adapter over a list of items: each {@link ViewHolder} inflates its
 * layout into the attached RecyclerView and binds in {@link ViewHolder#onBindView(int)}; item
 * clicks go to the {@link OnItemClickListener}; a RecyclerView without a layout manager gets a
 * vertical {@link LinearLayoutManager}.
 */
public abstract class AppAdapter<T> extends RecyclerView.Adapter<AppAdapter<?>.ViewHolder> {

    private final Context context;
    private List<T> data = new ArrayList<>();
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;

    public AppAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // The caller's list is kept, not copied, so addItem and clearData change it too. Null
        // becomes a new empty list, so getCount never sees null.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void addItem(T item) {
        data.add(item);
        // The new item is last: after adding to a list of 3, the size is 4 and position 3 is
        // announced.
        notifyItemInserted(data.size() - 1);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AppAdapter<?>.ViewHolder holder, int position) {
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // An existing layout manager is kept, such as the grid that NavigationAdapter sets before
        // calling here.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(int layoutId) {
            // Inflated against the attached RecyclerView for its layout params but not added to
            // it. A holder made before attach inflates with no parent.
            super(LayoutInflater.from(context).inflate(layoutId, recyclerView, false));
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    // getLayoutPosition gives the item's position as currently laid out, which may
                    // differ from the bound one if the data has changed since.
                    itemClickListener.onItemClick(recyclerView, view, getLayoutPosition());
                }
            });
        }

        public abstract void onBindView(int position);

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
