/*
 * Applies one alternating orange and gray refresh spinner color scheme, and provides endless list
 * and grid fragments that apply it each time their activity is created.
 */
package com.jaldelor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaldelor.R;
import com.jaldelor.common.ui.d.EndlessListFragment;
import com.jaldelor.common.ui.d.EndlessGridFragment;

public class SwipeRefreshStyler {
	
	/**
	 * Sets four colors for the refresh spinner to cycle through, alternating orange and gray, read
	 * from the context's resources.
	 */
	public static void applyColorScheme(Context ctx, SwipeRefreshLayout refresh) {
		refresh.setColorSchemeColors(
				ctx.getResources().getColor(R.color.orange),
				ctx.getResources().getColor(R.color.gray),
				ctx.getResources().getColor(R.color.orange),
				ctx.getResources().getColor(R.color.gray));
	}
	
	public static class SwipeRefreshSecondaryFragment extends EndlessListFragment {
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after super.onActivityCreated, so the base fragment finishes its own setup
			// before the colors are applied.
			applyColorScheme(getActivity(), getSwipeRefreshLayout());
		}
	}
	
	public static class SwipeRefreshFragment extends EndlessGridFragment {
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			applyColorScheme(getActivity(), getSwipeRefreshLayout());
		}
	}
}
