package com.jaldelor.common.ui.d;

import android.view.View;

/**
 * Contract used by ItemListAdapter and MapAdapter. getLayoutId picks an item's layout, bindViews
 * wires an inflated view, bind fills it, and setCurrentLayout records the layout inflated.
 */
public interface ViewHolder
{
    /**
     * Called by the adapters after binding, with the layout just inflated. getLayoutIfChanged
     * compares later items against this value.
     */
    public void setCurrentLayout(int layout);
    /**
     * Returns the layout id to inflate if the given item needs a different layout than the
     * one this holder is currently attached to, or -1 if the attached views can be reused.
     * This allows us to optimize inflation. If this ViewHolder doesn't need to change
     * it's layout-type then we can avoid the overhead of inflating a fresh view.
     * If we need to change it's layout-type, then external clients will automatically end up
     * inflating a new Holder (and thus one that doesn't have the old layout). This is for
     * supporting recycling of Views in an AdapterView like ListView. Each viewholder is stashed
     * in the tag of the view.
     */
    int getLayoutIfChanged(Object item);

    /**
     * Given the bound Item, return the layout to inflate.
     * Must be implemented.
     * @return the layout id to inflate for this item
     */
    int getLayoutId(Object item);
    /**
     * Attach a new view to this holder.
     * Generally this will only happen when the viewholder is initially created
     * but there's no reason this can't be called multiple times on an individual viewholder
     * across it's life. In actual practice, presently we will only attach one view per
     * viewholder instance so we don't have to call this ever again.
     */
    void bindViews(View view);

    /**
     * Called when it's time to fill in the values to an attached view. This could be a new view
     * or an old view that's been recycled.
     * @param item the item to bind
     * @param position the position within an adapter
     */
    void bind(int position, Object item);// bind item (and maybe position) to the attached view
}
