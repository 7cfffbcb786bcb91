/*
 * Drives paged loading for an EndlessAdapter inside a SwipeRefreshLayout. The host fragment
 * forwards its lifecycle calls here, a subclass fetches pages in fetchPage, and the result is
 * reported back through onPageLoaded. offset accumulates the number of items loaded so far. Swipe
 * refreshes are forced loads from offset 0, and canLoadMore gates them until RefreshTask finishes.
 * refreshLayout must be assigned before onResume, and setupAdapter must assign adapter during
 * onViewCreated.
 */
package com.jaldelor.common.ui.d;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public abstract class EndlessDelegate
{
    protected int offset = 0;
    protected EndlessAdapter adapter;
    /**
     * Cleared when a forced load starts and set again by RefreshTask or cancel(). Swipes made
     * before the task finishes therefore start no second fetch.
     */
    protected boolean canLoadMore = true;
    /**
     * While true, onPageLoaded discards results; onResume clears it again.
     */
    protected boolean cancelled = false;
    /**
     * Set in onViewCreated so that the first page decides from its size whether more pages exist.
     */
    protected boolean initialLoad;
    protected RefreshTask refreshTask;

    public SwipeRefreshLayout refreshLayout;

    public void onCreateState(Bundle state)
    {

    }

    public void onSaveState(Bundle bundle)
    {

    }

    public void onActivityCreated(Bundle state)
    {

    }

    public void cancel()
    {
        cancelled = true;
        AsyncTask task = refreshTask;
        if (task != null)
            task.cancel(true);
        // A cancelled RefreshTask never runs onPostExecute, so forced loads are re-enabled here.
        canLoadMore = true;
    }

    public void refresh()
    {
        // setRefreshing(false) does not hide the spinner directly; it starts a RefreshTask that
        // hides it after about 500 ms.
        showLoading(true);
        setRefreshing(false);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        setupAdapter();
        // The trailing row stays out of loading mode, so it calls no onLoadMore before the first
        // page arrives.
        adapter.setMoreAvailable(false);
        initialLoad = true;
    }

    public void onResume()
    {
        cancelled = false;

        // A count of 1 is only the trailing row, meaning nothing is loaded yet, so the first page
        // is fetched here.
        if (adapter.getCount() == 1) {
            showLoading(false);
            loadMore(false);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadMore(true);
            }
        });
    }

    public void notifyChanged()
    {
        adapter.notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing)
    {
        // Passing true shows the spinner at once; passing false schedules the delayed hide and
        // re-enables forced loads.
        if (refreshing)
            refreshLayout.setRefreshing(refreshing);
        else {
            refreshTask = new RefreshTask();
            refreshTask.execute();
        }
    }

    /**
     * Load more
     * @param force  if true, overrides boolean that avoids double-calling when refreshing
     */
    public void loadMore(boolean force)
    {
        if (force) {
            if (canLoadMore) {
                canLoadMore = false;
                fetchPage(true, 0, getPageSize());
            }
        } else {
            // Non-forced loads continue from the running offset.
            int offset = this.offset;
            fetchPage(false, offset, getPageSize());
        }
    }

    protected abstract void showLoading(boolean show);

    public void onPageLoaded(boolean refreshing, int size)
    {
        if (cancelled) return;

        showLoading(true);

        if (refreshing) {
        } else {
            // An empty page from a normal load ends endless loading, and offset is left unchanged.
            if (size == 0) {
                adapter.setMoreAvailable(false);
                adapter.notifyDataSetChanged();
                setRefreshing(false);
                return;
            }
        }

        // Example: with a page size of 20, two full pages bring offset to 40, so the next normal
        // fetch asks from 40.
        offset += size;

        if (initialLoad) {
            initialLoad = false;
            adapter.setMoreAvailable(true);
            // Example: with a page size of 20, a first page of 12 items means no further pages are
            // requested.
            if (size < getPageSize()) adapter.setMoreAvailable(false);
        } else {
            // A refresh that returned items turns endless loading back on.
            if (refreshing && size > 0) {
                adapter.setMoreAvailable(true);
            }
        }

        adapter.notifyDataSetChanged();
        setRefreshing(false);
    }

    protected abstract int getPageSize();
    protected abstract void fetchPage(boolean refreshing, int offset, int max);
    protected abstract void setupAdapter();

    private class RefreshTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Only a delay; the interrupt status is restored if the task is cancelled while
                // sleeping.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            refreshLayout.setRefreshing(false);
            canLoadMore = true;
        }
    }
}
