package com.jaldelor.common.ui.d;

/**
 * For single-layout adapters, where recycled views are always reused unchanged.
 */
public abstract class ListItemHolder implements ViewHolder
{
    public void setCurrentLayout(int layout)
    {
        // do nothing because lists only have one layout
    }

    public int getLayoutIfChanged(Object item)
    {
        // never change the layout in lists because lists only have one layout
        return -1;
    }
}
