package com.jaldelor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaldelor.R;
import com.jaldelor.common.ui.refresh.AirGRecyclerFragment;
import com.jaldelor.common.ui.refresh.AirGRefreshableFragment;

public class SwipeRefreshStyler {
	
	/**
	 * Four colours alternate orange and gray, so the spinner cycles through the pair twice.
	 */
	public static void applyColorScheme(Context ctx, SwipeRefreshLayout refresh) {
		refresh.setColorSchemeColors(
				ctx.getResources().getColor(R.color.orange),
				ctx.getResources().getColor(R.color.gray),
				ctx.getResources().getColor(R.color.orange),
				ctx.getResources().getColor(R.color.gray));
	}
	
	public static class SwipeRefreshSecondaryFragment extends AirGRecyclerFragment {
		
		@Override
		public void b(Bundle savedInstanceState) {
			super.b(savedInstanceState);
			applyColorScheme(d(), getSwipeRefreshLayout());
		}
	}
	
	public static class SwipeRefreshFragment extends AirGRefreshableFragment {
		
		@Override
		public void b(Bundle savedInstanceState) {
			super.b(savedInstanceState);
			applyColorScheme(d(), getRefreshLayout());
		}
	}
}
