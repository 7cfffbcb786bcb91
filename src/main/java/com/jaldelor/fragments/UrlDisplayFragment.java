/*
 * Shows a web fragment set up with a title and URL argument. On creation it records a screen view
 * under the title, and once the view exists it asks the host to show that title. The host context
 * must implement TitleChanger, which is checked in onAttach.
 */
package com.jaldelor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jaldelor.common.ui.WebApiFragment;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.util.AnalyticsHelper;

public class UrlDisplayFragment extends WebApiFragment {
	private TitleChanger listener;

	/**
	 * Stores both values as arguments, which survive fragment recreation, unlike constructor
	 * parameters.
	 */
	public static UrlDisplayFragment newInstance(String title, String url) {
		UrlDisplayFragment urlFragment = new UrlDisplayFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		urlFragment.setArguments(args);
		return urlFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsHelper.trackScreen(getActivity(), getArguments().getString("title"));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// A host that is not a TitleChanger fails at attach time with a message naming the
			// context.
			listener = (TitleChanger) context;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnProfileDataFetchedListener");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listener.changeTitle(getArguments().getString("title"));
	}
}
