// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe; not served by any registry): only the members this app calls.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows contain a {@link com.daimajia.swipe.SwipeLayout}. Subclasses
 * call {@code mItemManger.bindView(layout, position)} in onBindViewHolder so each position keeps
 * its open or closed state when rows are recycled.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Open/closed state of the rows (the field name is the library's spelling). */
    protected final SwipeItemManager mItemManger = new SwipeItemManager();

    /** The id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Closes every open row. */
    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
