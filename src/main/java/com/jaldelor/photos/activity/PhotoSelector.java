package com.jaldelor.photos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.photo.ProfilePhotosFragment;

/**
 * The photo grid of the user named by the extra "username" in selector mode: a tap on a photo
 * finishes with RESULT_OK and that photo under "selected".
 */
public class PhotoSelector extends BaseActivity implements ProfilePhotosFragment.OnPhotoSelectedListener {

    @Override
    protected Fragment createFragment() {
        final Fragment fragment = new ProfilePhotosFragment();
        final Bundle args = new Bundle();
        args.putBoolean("selector", true);
        args.putString("username", getIntent().getStringExtra("username"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPhotoSelected(final IGetUserPhotos.Photo photo) {
        final Intent result = new Intent();
        result.putExtra("selected", photo);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
