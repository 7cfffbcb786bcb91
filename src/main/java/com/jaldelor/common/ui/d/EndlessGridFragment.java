/*
 * Hosts a StaggeredGridView inside a SwipeRefreshLayout, both taken from the fragment_endless_grid
 * layout, and forwards lifecycle calls to an EndlessDelegate. setDelegate must be called before
 * onCreate, or onCreate throws IllegalStateException. The swipe layout is handed to the delegate
 * in onActivityCreated, which comes before onResume, where the delegate attaches its refresh
 * listener. onFetchFailed lets callers end a failed load through the same delegate state.
 */
package com.jaldelor.common.ui.d;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelor.R;
import com.etsy.android.grid.StaggeredGridView;

public abstract class EndlessGridFragment extends Fragment
{
    protected StaggeredGridView gridView;
    protected SwipeRefreshLayout swipeRefresh;
    protected EndlessDelegate delegate;

    public SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return swipeRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_endless_grid, container, false);

        gridView = (StaggeredGridView) view.findViewById(R.id.fragment_endless_grid_grid);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_endless_grid_swipe_refresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
     }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This must happen before delegate.onResume, which calls setOnRefreshListener on this
        // field.
        delegate.refreshLayout = swipeRefresh;
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (null == delegate) throw new IllegalStateException("You haven't set an EndlessDelegate yet!");

        delegate.onCreateState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        delegate.onResume();
    }

    public void setDelegate(EndlessDelegate a_delegate)
    {
        this.delegate = a_delegate;
    }

    public void refresh()
    {
        delegate.refresh();
    }

    /** A page could not be fetched: stop the spinner and the endless loading, show what is loaded. */
    public void onFetchFailed()
    {
        // moreAvailable is cleared before notifyChanged, so the redrawn trailing row shows the end
        // or empty view instead of calling onLoadMore again.
        delegate.adapter.setMoreAvailable(false);
        delegate.showLoading(true);
        delegate.notifyChanged();
        // The spinner is hidden by the delayed RefreshTask, which also lets swipes start forced
        // loads again.
        delegate.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        delegate.onSaveState(outState);
    }
}
