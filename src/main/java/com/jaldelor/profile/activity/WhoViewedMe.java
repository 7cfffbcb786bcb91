/*
 * Hosts a WhoViewedMeFragment, given an empty argument bundle, inside the activity_who_viewed_me
 * layout. The activity closes itself when a request-402 result comes back cancelled.
 */
package com.jaldelor.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.profile.fragment.WhoViewedMeFragment;

public class WhoViewedMe extends BaseActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code or result goes only to the base class handler above.
        if (requestCode == 402 && resultCode == RESULT_CANCELED)
            finish();
    }

    @Override
    protected Fragment createFragment() {
        final Fragment f = new WhoViewedMeFragment();
        final Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_who_viewed_me;
    }

}
