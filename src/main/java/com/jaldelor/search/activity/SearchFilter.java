/*
 * The filter screen that SearchList opens for result 1004: it hosts SearchFilterFragment and hands
 * the applied filters back as the result's extras.
 */
package com.jaldelor.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.search.ui.SearchFilterFragment;

public class SearchFilter extends BaseActivity implements SearchFilterFragment.FilterListener {

	@Override
	protected Fragment createFragment() {
		return SearchFilterFragment.newInstance();
	}

	@Override
	public void onFiltersApplied(Bundle filterBundle) {
		setResult(RESULT_OK, new Intent().putExtras(filterBundle));
		finish();
	}
}
