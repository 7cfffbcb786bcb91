/*
 * Extends RecyclerView to toggle an optional empty view and an optional loading view. An observer
 * on the current adapter and each setter recompute the state. The empty view shows only when the
 * adapter has no items and loading is off, and the loading view follows the loading flag. Neither
 * view is touched until an adapter is set.
 */
package com.jaldelor.common.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

	private View emptyView;
	private View loadingView;

	private boolean loading;

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Moves the observer from the old adapter to the new one, so only the current adapter's
		// changes trigger updates.
		Adapter oldAdapter = this.getAdapter();

		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(this.observer);
		}

		super.setAdapter(adapter);

		if (adapter != null) {
			adapter.registerAdapterDataObserver(this.observer);
		}

		this.updateEmptyState();
	}

	public void setEmptyView(View view) {
		// The replaced view is hidden so it does not stay on screen.
		if (this.emptyView != null) {
			this.emptyView.setVisibility(View.GONE);
		}

		this.emptyView = view;
		this.updateEmptyState();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		this.updateEmptyState();
	}

	public void setLoadingView(View view) {
		if (this.loadingView != null) {
			this.loadingView.setVisibility(View.GONE);
		}

		this.loadingView = view;
		this.updateEmptyState();
	}

	void updateEmptyState() {
		if (this.emptyView != null && this.getAdapter() != null) {
			boolean empty = this.getAdapter().getItemCount() == 0 && !this.loading;
			this.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}

		if (this.loadingView != null && this.getAdapter() != null) {
			if (this.loading) {
				this.loadingView.setVisibility(View.VISIBLE);
			} else {
				this.loadingView.setVisibility(View.GONE);
			}
		}
	}

	private final AdapterDataObserver observer = new AdapterDataObserver() {

		// Inserts and removals change the item count; the observer's other callbacks keep their
		// defaults.
		@Override
		public void onChanged() {
			EmptyRecyclerView.this.updateEmptyState();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			EmptyRecyclerView.this.updateEmptyState();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			EmptyRecyclerView.this.updateEmptyState();
		}

	};

}
