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
    public void b(Bundle savedInstanceState)
    {
        super.b(savedInstanceState);
        // The layout built in SwipeListFragment.onCreateView; the delegate's onResume() sets its
        // listener on it.
        delegate.refreshLayout = getSwipeRefresh();
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);

        if (null == delegate) throw new IllegalStateException("You haven't set an EndlessDelegate yet!");

        delegate.onCreateState(savedInstanceState);
    }

    @Override
    public void X()
    {
        super.X();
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

    /**
     * Forwards a fetched page to the delegate. isRefresh should echo the flag fetchPage()
     * received, because empty pages are handled differently for each.
     */
    public void onPageLoaded(boolean isRefresh, int numItems)
    {
        delegate.onPageLoaded(isRefresh, numItems);
    }

    @Override
    public void e(Bundle outState)
    {
        super.e(outState);
        delegate.onSaveState(outState);
    }

    @Override
    public void U()
    {
        super.U();
        // Stops any pending RefreshTask and makes the delegate ignore later page results.
        delegate.cancel();
    }
}
