/*
 * Builds the standard ListFragment view, then nests it inside the content_wrapper FrameLayout of
 * the fragment_relative_listview layout, and returns that outer layout as the fragment's root.
 */
package com.jaldelor.common.ui.d;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaldelor.R;

public class ListWrapperFragment extends ListFragment {
    public ListWrapperFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View content = super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_relative_listview, container, false);
        FrameLayout wrapperView = (FrameLayout) view.findViewById(R.id.content_wrapper);
        // Index 0 puts the list first in drawing order, so other children of the FrameLayout draw
        // over it.
        wrapperView.addView(content, 0);

        return view;
    }

}
