/*
 * Shows a web page in the shared base activity by giving the URL display fragment the terms label
 * and terms link string resources.
 */
package com.jaldelor.settings.activity;

import android.support.v4.app.Fragment;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.fragments.UrlDisplayFragment;

public class TandC extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return UrlDisplayFragment.newInstance(getResources().getString(
				R.string.labelTermsAndConditions),
				getResources().getString(R.string.link_terms));
	}
}
