package com.jaldelor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldelor.common.ui.WebApiFragment;
import com.jaldelor.common.ui.callbacks.TitleChanger;
import com.jaldelor.util.AnalyticsHelper;

public class UrlDisplayFragment extends WebApiFragment {
	private TitleChanger listener;

	/**
	 * Title and url travel in the argument bundle so they survive the fragment being recreated.
	 */
	public static UrlDisplayFragment newInstance(String title, String url) {
		UrlDisplayFragment urlFragment = new UrlDisplayFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		urlFragment.m(args);
		return urlFragment;
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);

		AnalyticsHelper.trackScreen(d(), i().getString("title"));
	}

	@Override
	public void a(Context context) {
		super.a(context);

		try {
			listener = (TitleChanger) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnProfileDataFetchedListener");
		}
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		listener.changeTitle(i().getString("title"));
	}
}
