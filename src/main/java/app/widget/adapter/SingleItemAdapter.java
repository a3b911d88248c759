/*
 * Presents one row holding a single item, with a fixed view type set at construction; subclasses
 * build the row's view. The BaseAdapter passed in is stored and returned by getAdapter.
 */
package app.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SingleItemAdapter<T> extends BaseAdapter {
    public Context context;
    public T item;

    public BaseAdapter adapter;
    public int viewType;

    public SingleItemAdapter(Context context, BaseAdapter adapter,
                             int viewType, T data) {
        this.context = context;
        this.adapter = adapter;
        this.viewType = viewType;
        this.item = data;
    }

    public BaseAdapter getAdapter() { return adapter; }

    @Override
    public int getCount() { return 1; }

    /**
     * Every position gets the same item.
     */
    @Override
    public T getItem(int position) { return item; }

    @Override
    public long getItemId(int position) { return position; }

    /**
     * The type is fixed, and getViewTypeCount makes room for it: viewType 2 gives a count of 3,
     * and a negative viewType gives 1.
     */
    @Override
    public int getItemViewType(int position) { return viewType; }

    /** Counts the types up to its own, so a list has a slot for viewType. */
    @Override
    public int getViewTypeCount() { return Math.max(viewType, 0) + 1; }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
