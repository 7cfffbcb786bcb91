/*
 * Shows a web page in the shared base activity by giving the URL display fragment the privacy
 * label and privacy link string resources.
 */
package com.jaldelor.settings.activity;

import android.support.v4.app.Fragment;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.fragments.UrlDisplayFragment;

public class Privacy extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return UrlDisplayFragment.newInstance(getResources().getString(
				R.string.labelPrivacy),
				getResources().getString(R.string.link_privacy));
	}
}
