/*
 * Screen with a three-tab pager for friends, friend requests and blocked users. The tab titles and
 * the page fragments are both chosen by position % 3, so each title matches its fragment.
 * ButterKnife fills mPager, and the pager adapter and page listener are attached after that.
 * Analytics logs the first tab on creation and each page the user selects afterwards.
 */
package com.jaldelor.friends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.jaldelor.R;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

public class Friends extends AppCompatActivity implements Uppable {

	/**
	 * Filled by ButterKnife.bind(this) through the generated view binding; it is null before that
	 * call.
	 */
	ViewPager mPager;

	/**
	 * Maps a page position to its tab title, e.g. position 4 gives 4 % 3 = 1 and so the requests
	 * title; the default branch is not reached for non-negative positions.
	 */
	private String getTabTitle(int position) {
		final String tabTitle;
		switch (position % 3) {
		case 0:
			tabTitle = getString(R.string.friends_tab_mine);
			break;
		case 1:
			tabTitle = getString(R.string.friends_tab_request);
			break;
		case 2:
			tabTitle = getString(R.string.friends_tab_blocked);
			break;
		default:
			tabTitle = getString(R.string.fragment_navigation_more_label_friends);
			break;
		}
		return tabTitle;
	}

	/**
	 * Does nothing when no action bar is set, which happens when the layout has no toolbar.
	 */
	public void setSubtitle(final CharSequence subtitle) {
		if (null != getSupportActionBar()) {
			getSupportActionBar().setSubtitle(subtitle);
		}
	}

    @Override
    public void enableUpNavigation() {

    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_pager);
		// Must run before mPager is used on the next lines, since binding is what assigns it.
		ButterKnife.bind(this);

		setTitle(getString(R.string.chat));

		mPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager()));

		ToastUtil.init(this);

		// The toolbar is optional; without it no action bar is configured and the subtitle call
		// below is skipped.
		final Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
		if (null != toolbar) {
			setSupportActionBar(toolbar);

			final ActionBar ab = getSupportActionBar();
			if (null != ab) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setHomeButtonEnabled(true);
			}
		}

		setSubtitle(getString(R.string.fragment_navigation_more_label_friends));


		// The page listener is added only after this, so the first screen is logged here by hand.
		AnalyticsHelper.trackScreen(Friends.this, getTabTitle(0));

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Each page change logs the newly selected tab under its title.
				AnalyticsHelper.trackScreen(Friends.this, getTabTitle(arg0));
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			// Up closes this screen instead of going through enableUpNavigation(), which does nothing.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Creates the tab fragments on demand; getItem() uses the same position % 3 mapping as
	 * getTabTitle().
	 */
	private class FriendsPagerAdapter extends FragmentStatePagerAdapter {

		public FriendsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}

		@Override
		public Fragment getItem(final int arg0) {
			final Fragment frag;
			// Positions 0 and 1 reuse FriendListFragment with different list keys; position 2 is
			// the blocked-users list.
			switch (arg0 % 3) {
			case 0:
				frag = FriendListFragment.newInstance("my_friends");
				break;
			case 1:
				frag = FriendListFragment.newInstance("friendship_requests");
				break;
			case 2:
				frag = BlockedUsersFragment.newInstance();
				break;
			default:
				frag = null;
				break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}
}
