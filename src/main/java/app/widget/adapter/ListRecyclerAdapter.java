/*
 * Keeps a RecyclerView adapter's rows in a list supplied through setItems and reports each edit as
 * a precise insert, a removal or a full change. Until setItems runs, the count is 0 and addAll
 * does nothing.
 */
package app.widget.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.holder.ItemViewHolder;

import java.util.List;

public abstract class ListRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    public Context context;
    private List<T> items;

    public ListRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Skips an item already present by equals. Both add and remove read the list directly, so they
     * need setItems first.
     */
    public void add(T item) {

        if (!items.contains(item)) {
            items.add(item);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addAll(List<T> datas) {
        if (items != null) {
            items.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() { return items == null ? 0 : items.size();  }

    public T getItem(int position) {
        if (items == null)
            return null;
        if (position < items.size())
            return items.get(position);
        return null;
    }
    public List<T> getItems() { return items; }

    @Override
    public long getItemId(int position) { return position; }

    public void remove(T item) {
        // The index is taken before removal because it is the row the removal notice must name.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(item);
            notifyItemRemoved(index);
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
