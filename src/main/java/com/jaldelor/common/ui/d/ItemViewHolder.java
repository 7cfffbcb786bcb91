package com.jaldelor.common.ui.d;

/**
 * Holder for adapters with several layouts. A recycled view is reused only when the item needs the
 * layout last recorded here.
 */
public abstract class ItemViewHolder implements ViewHolder
{
    protected int currentLayout;

    public void setCurrentLayout(int layout)
    {
        this.currentLayout = layout;
    }

    public int getLayoutIfChanged(Object item)
    {
        final int newLayout = getLayoutId(item);
        // we're already bound to this layout? then don't return a layout for one, so that we can re-use
        // the views we already have
        if (currentLayout == newLayout)
            return -1;

        return newLayout;
    }
}
