/*
 * Wraps another BaseAdapter and appends one extra trailing row. While moreAvailable is true,
 * drawing that row calls onLoadMore and shows a pending view. Otherwise it shows an empty view
 * when the wrapped adapter has no rows, or an end-of-results view. Change and invalidate
 * notifications from the wrapped adapter are forwarded, so the list redraws whenever the wrapped
 * data changes. Callers flip setMoreAvailable to switch the trailing row between loading and
 * finished.
 */
package com.jaldelor.common.ui.d;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EndlessAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Starts true, so the first time the trailing row is drawn it triggers onLoadMore unless a
     * caller clears this flag first.
     */
    protected AtomicBoolean moreAvailable = new AtomicBoolean(true);

    protected LayoutInflater inflater;

    private BaseAdapter wrapped = null;
    /**
     * The value -1 means no resource was given; the matching get...View method then throws unless
     * a subclass overrides it.
     */
    private int pendingResId = -1;
    private int endOfResultsResId = -1;
    private int emptyResId = -1;
    private int retryResId = -1;

    // Only attached to the empty view when both a retry view id and this listener are set.
    private View.OnClickListener retryListener = null;

    protected abstract void onLoadMore();

    protected View getPendingView(ViewGroup parent) {
        if (context == null || pendingResId == -1)
            throw new RuntimeException("you must either override getPendingView() or supply a pending View resource via the constructor");
        return inflater.inflate(pendingResId, parent, false);
    }

    protected View getEndOfResultsView(ViewGroup parent) {
        if (context == null || endOfResultsResId == -1)
            throw new RuntimeException("you must either override getEndOfResultsView() or supply a 'no more results' View resource via the constructor");
        return inflater.inflate(endOfResultsResId, parent, false);
    }

    protected View getEmptyView(ViewGroup parent) {
        if (context == null || emptyResId == -1)
            throw new RuntimeException("you must either override getEndOfResultsView() or supply a 'no more results' View resource via the constructor");
        View v = inflater.inflate(emptyResId, parent, false);

        // Since we have both supplied a View for displaying, and a retryId to retry from
        // we can attach the onclick listener.
        if (-1 != retryResId && null != retryListener)
            v.findViewById(retryResId).setOnClickListener(retryListener);

        return v;
    }

    /*
     * Subclasses either override getPendingView(), getEndOfResultsView() and getEmptyView()
     * or supply { pendingResource, noMoreResId, emptyResId } for them.
     */
    public EndlessAdapter(Context context, int pendingResource, int noMoreResId, int emptyResId, BaseAdapter wrapped) {
        // This runs before any field is assigned; wrap registers an observer on the argument, so a
        // null adapter throws a NullPointerException here.
        wrap(wrapped);

        this.context = context;
        this.pendingResId = pendingResource;
        this.endOfResultsResId = noMoreResId;
        this.emptyResId = emptyResId;

        inflater = LayoutInflater.from(context);
    }

    private void wrap(BaseAdapter wrapped) {
        this.wrapped = wrapped;

        this.wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // The extra row is the trailing pending, empty or end view, so an empty wrapped adapter
        // still yields a count of 1.
        return wrapped.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the wrapped count is the trailing row, which has no backing item.
        if (position == wrapped.getCount())
            return null;
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == wrapped.getCount())
            return IGNORE_ITEM_VIEW_TYPE;

        return wrapped.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: with 20 wrapped rows the count is 21 and position 20 is the trailing row. Each
        // time it is drawn while more is available, onLoadMore runs again and a fresh pending view
        // is inflated, ignoring convertView.
        if (position == getWrappedAdapter().getCount()) {
            if (isMoreAvailable()) {
                onLoadMore();
                return getPendingView(parent);
            } else {
                // A total count of 1 means the wrapped adapter is empty, so the empty view
                // replaces the end-of-results view.
                if (getCount() == 1)
                    return getEmptyView(parent);

                return getEndOfResultsView(parent);
            }
        }
        return getWrappedAdapter().getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public boolean isMoreAvailable() {
        return moreAvailable.get();
    }

    public void setMoreAvailable(boolean isMoreAvailable) {
        moreAvailable.set(isMoreAvailable);
    }

    /**
     * Retry interface for interested parties.
     */
    public static interface RetryListener {
    }
}
