/*
 * Adds EndlessDelegate handling to SwipeListFragment by forwarding lifecycle calls, refresh
 * requests and page results to the delegate. The delegate must be set before onCreate. It receives
 * the swipe layout in onActivityCreated, before onResume uses it. onDestroyView cancels the
 * delegate so late page results are ignored.
 */
package com.jaldelor.common.ui.d;

import android.os.Bundle;
import android.view.View;

/**
 * A ListFragment prepopulated with a {@link SwipeRefreshLayout} and handled through an {@link EndlessDelegate}
 */
public abstract class EndlessListFragment extends SwipeListFragment
{
    protected EndlessDelegate delegate;

    public EndlessListFragment()
    {
        super();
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
        // getSwipeRefreshLayout is filled by onCreateView, which runs earlier in the fragment
        // lifecycle.
        delegate.refreshLayout = getSwipeRefreshLayout();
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

    public void onPageLoaded(boolean isRefresh, int numItems)
    {
        delegate.onPageLoaded(isRefresh, numItems);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        delegate.onSaveState(outState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels any pending RefreshTask and marks the delegate cancelled; onResume clears that
        // mark if the view comes back.
        delegate.cancel();
    }
}
