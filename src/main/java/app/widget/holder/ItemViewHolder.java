/*
 * RecyclerView holder that carries a reference to the item delegate in charge of its row.
 */
package app.widget.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.adapter.SectionRecyclerAdapter.ItemDelegate;

/**
 * A row of a SectionRecyclerAdapter, holding the delegate that created it and binds it.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Null until setDelegate is called; the getter returns whatever was last set.
     */
    private ItemDelegate delegate;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public ItemDelegate getDelegate() { return delegate; }

    public void setDelegate(ItemDelegate delegate) { this.delegate = delegate; }
}
