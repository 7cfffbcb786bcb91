/*
 * Screen that shows a NotificationsFragment inside BaseActivity, which obtains its content from
 * createFragment(). newIntent() builds the launching intent and onCreate() reports the screen to
 * analytics.
 */
package com.jaldelor.friendfeeds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.notifications.NotificationsFragment;
import com.jaldelor.util.AnalyticsHelper;

public class FriendFeeds extends BaseActivity {

	/**
	 * The returned intent always carries an extras bundle, though the bundle holds no keys.
	 */
	public static Intent newIntent(Activity activity) {
		final Intent intent = new Intent(activity, FriendFeeds.class);
		final Bundle extras = new Bundle();
		intent.putExtras(extras);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is reported with a null name.
		AnalyticsHelper.trackScreen(this, null);
	}
	
	@Override
	protected Fragment createFragment() {
		final Bundle extras = getIntent().getExtras();
		return NotificationsFragment.newInstance();
	}

}
