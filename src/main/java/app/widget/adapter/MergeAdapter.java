/*
 * Joins several child ListAdapters into one list, laying their rows end to end in list order. Each
 * position-based call walks the children, subtracting each child's count until the position falls
 * inside one, then asks that child with the local index. View types are shifted past the type
 * slots of earlier children, so the list never recycles one child's view for another child. A
 * shared observer on every registered child relays its change and invalidation notices as this
 * adapter's own.
 */
package app.widget.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MergeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The children in row order. It is null only after setAdapters(null), which every reader
     * treats as no rows.
     */
    private List<ListAdapter> adapters = new ArrayList<>();
    /** The children the observer sits on; a child the caller put into the held list is not one. */
    private List<ListAdapter> registered = new ArrayList<>();
    /**
     * One observer instance is shared by all children, so it can be unregistered from each of them
     * by reference.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };


    public MergeAdapter(Context context){
        this.context = context;
    }

    /**
     * Appends a child and starts relaying its notices. The merged count grows at once, but no
     * change notice is sent here.
     */
    public void addAdapter(BaseAdapter adapter){
        adapters.add(adapter);
        adapter.registerDataSetObserver(dataSetObserver);
        registered.add(adapter);
    }

    public Context getContext(){
        return context;
    }

    /**
     * Detaches from every registered child before emptying the list, so a cleared child can no
     * longer trigger notices here.
     */
    public void clearAdapters(){
        if (adapters != null){
            for (int i = 0; i < registered.size(); i++)
                registered.get(i).unregisterDataSetObserver(dataSetObserver);
            registered.clear();

            adapters.clear();
            notifyDataSetChanged();
        }
    }

    public void setAdapters(List<ListAdapter> adapters){
        // The given list itself is held, and the merged rows follow its contents.
        // The children held before stop notifying this adapter; the new ones start.
        for (int i = 0; i < registered.size(); i++)
            registered.get(i).unregisterDataSetObserver(dataSetObserver);
        registered.clear();

        this.adapters = adapters;

        // A null or empty list leaves no child registered and the merged count at 0.
        if (adapters != null && !adapters.isEmpty())
            for (int i = 0; i < this.adapters.size(); i++){
                this.adapters.get(i).registerDataSetObserver(dataSetObserver);
                registered.add(this.adapters.get(i));
            }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (adapters == null) return 0;

        int count = 0;

        for (int i = 0; i < adapters.size(); i++)
            count += adapters.get(i).getCount();

        return count;
    }

    @Override
    public Object getItem(int position) {
        if (adapters == null) return null;

        int index = position;

        // Example: with children of 3 and 2 rows, position 4 is not below 3, so index becomes 1,
        // which is below 2; the result is the second child's item 1. A position past the end
        // yields null.
        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);

            int count = adapter.getCount();

            if (index < count)
                return adapter.getItem(index);

            index -= count;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if (adapters == null) return 0;

        int index = position;

        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);

            int count = adapter.getCount();

            if (index < count)
                return adapter.getItemId(index);

            index -= count;
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (adapters == null) return super.getItemViewType(position);

        int index = position;
        // A child's types come after the type slots of the children before it, so no two children
        // share a type. An ignored (negative) type stays as it is.
        int typeOffset = 0;

        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);

            int count = adapter.getCount();

            if (index < count) {
                // Example: the first child has 3 rows and 2 types. Position 4 reaches the second
                // child at index 1, and that child's type 0 becomes 2.
                int viewType = adapter.getItemViewType(index);
                return viewType < 0 ? viewType : typeOffset + viewType;
            }

            index -= count;
            // A child reporting fewer than one type still takes one slot, the same way
            // getViewTypeCount counts it.
            typeOffset += Math.max(adapter.getViewTypeCount(), 1);
        }

        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (adapters == null) return null;

        int index = position;

        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);

            int count = adapter.getCount();

            // convertView is passed on as is. Because types are offset per child, a recycled view
            // of this type was made by this same child.
            if (index < count)
                return adapter.getView(index, convertView, parent);

            index -= count;
        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        // With no children it still reports one type, the least a list adapter may report.
        if (adapters == null || adapters.size() == 0)
            return 1;

        int totalViewTypeCount = 0;

        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);
            int viewTypeCount = adapter.getViewTypeCount();
            totalViewTypeCount += Math.max(viewTypeCount, 1);
        }

        return totalViewTypeCount;
    }

    @Override
    public boolean isEnabled(int position) {
        if (adapters == null)
            return super.isEnabled(position);

        int index = position;
        for (int i = 0; i < adapters.size(); i++){
            ListAdapter adapter = adapters.get(i);

            int count = adapter.getCount();

            if (index < count)
                return adapter.isEnabled(index);

            index -= count;
        }

        return super.isEnabled(position);
    }
}
