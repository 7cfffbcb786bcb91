/*
 * Hosts the search-list fragment in the shared base activity; title update requests are accepted
 * but ignored, so the title never changes.
 */
package com.jaldelor.search.activity;

import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.common.ui.c.UpdatableFragmentActivity;
import com.jaldelor.search.ui.SearchListFragment;

public class SearchList extends BaseActivity implements
		UpdatableFragmentActivity {

	@Override
	public void update(CharSequence st) {
		// do nothing!
	}

	@Override
	protected Fragment createFragment() {
		return SearchListFragment.newInstance();
	}

}
