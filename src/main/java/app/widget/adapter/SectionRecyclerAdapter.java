/*
 * Lets each row's ViewTag choose its look. The tag's viewType selects an ItemDelegate from
 * getDelegates; that delegate builds the view and attaches to the new holder, then binds the row's
 * tag each time the holder is bound. The tag's position field is refreshed on every bind.
 */
package app.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.widget.holder.ItemViewHolder;

import androidx.annotation.NonNull;

public abstract class SectionRecyclerAdapter<T extends SectionRecyclerAdapter.ViewTag>  extends ListRecyclerAdapter<T>{

    public SectionRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        T viewTag = getItem(position);
        viewTag.position = position;
        ItemDelegate delegate = holder.getDelegate();
        if (delegate != null)
            delegate.bindHolder(context, holder, viewTag);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Every viewType a tag can carry needs an entry in this SparseArray; without one there is
        // no delegate to create the view.
        ItemDelegate delegate = getDelegates().get(viewType);
        View view = delegate.createView(context);
        final ItemViewHolder holder = new ItemViewHolder(view);
        holder.setDelegate(delegate);
        delegate.attachHolder(holder);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        T viewTag = getItem(position);
        // Positions past the end of the list fall back to type 0.
        if (viewTag == null)
            return 0;

        return viewTag.viewType;
    }

    public abstract SparseArray<ItemDelegate> getDelegates();

    public static class ViewTag {
        public int position;
        public int viewType;
    }

    /**
     * The delegate held by a holder is used raw, so the tag it binds is not type-checked against
     * T.
     */
    public interface ItemDelegate<T extends ViewTag> {
        View createView(Context context);
        void bindHolder(Context context, ItemViewHolder holder, T viewTag);
        void attachHolder(ItemViewHolder holder);
    }
}
