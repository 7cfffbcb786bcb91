/*
 * Hosts ProfileAboutFragment for the profile given under "arg_profile". When the owner's edits
 * are saved, the fragment reports the updated profile, which goes back to the caller (request
 * 3030) under "arg_profile".
 */
package com.jaldelor.profile.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.profile.fragment.ProfileAboutFragment;

public class ProfileAbout extends BaseActivity implements ProfileAboutFragment.ProfileUpdateListener {

    public static Intent createIntent(final Activity activity, final IGetProfileEx.Profile profile) {
        final Intent intent = new Intent(activity, ProfileAbout.class);
        intent.putExtra("arg_profile", profile);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        final IGetProfileEx.Profile profile = getIntent().getParcelableExtra("arg_profile");
        return ProfileAboutFragment.newInstance(profile);
    }

    @Override
    public void onProfileUpdated(final IGetProfileEx.Profile profile) {
        final Intent data = new Intent();
        data.putExtra("arg_profile", profile);
        setResult(RESULT_OK, data);
    }
}
