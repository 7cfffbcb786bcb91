package com.jaldelor.common.ui.c;

/**
 * Implemented by activities that show the title of their active fragment.
 */
public interface UpdatableFragmentActivity {

    /**
     * Called when a {@link Fragment} that is actively showing has changed it's title
     * and wants it reflected in this activity.
     */
    public void update(CharSequence title);
}
