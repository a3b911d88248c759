/*
 * Holds a ListView adapter's rows in a list supplied through setItems and refreshes the whole list
 * after each edit. The count is 0, and addAll does nothing, until a list is set.
 */
package app.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ObjectListAdapter<T> extends BaseAdapter {

    public Context context;
    private List<T> items;

    public ObjectListAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<T> datas) {
        if (items != null) {
            items.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if (items == null)
            return null;
        if (position < items.size())
            return items.get(position);
        return null;
    }

    public List<T> getItems() { return items; }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * Needs a list from setItems. Items are matched by equals, and only the first equal one is
     * removed.
     */
    public void remove(T item) {
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
