/*
 * Shows the comment list for one user's profile in a fragment and, when the user leaves through
 * back or the home button, returns that fragment's Bundle as an OK result. newIntent supplies the
 * "location" and "username" extras that createFragment needs.
 */
package com.jaldelor.comment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.profile.comments.CommentFragmentFactory;

public class CommentList extends BaseActivity {

	public interface BundleProvider {
		Bundle getBundle();
	}

	public static Intent newIntent(Activity context, String username) {
		final Intent intent = new Intent(context, CommentList.class);
		intent.putExtra("username", username);
		intent.putExtra("location", "profile");
		return intent;
	}

	private void returnResult() {
		// The fragment found by this tag must implement BundleProvider; no result is set while the
		// fragment is not added.
		Fragment f = getSupportFragmentManager().findFragmentByTag("CommentList");
		if (f.isAdded()) {
			Bundle outData = ((BundleProvider) f).getBundle();
			Intent result = new Intent();
			result.putExtras(outData);
			setResult(Activity.RESULT_OK, result);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the base handling finishes the activity.
		returnResult();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The same tag that returnResult searches for.
		this.setFragmentTag("CommentList");
		super.onCreate(savedInstanceState);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			returnResult();
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Fragment createFragment() {
		final Fragment ret;

		final String location = this.getIntent().getStringExtra("location");

		// Only the "profile" location yields a fragment; any other value returns null.
		if ("profile".equals(location)) {
			ret = CommentFragmentFactory.newInstance(this.getIntent()
					.getStringExtra("username"));
		} else {
			ret = null;
		}

		return ret;
	}
}
