/*
 * Builds the intents that open one photo, given either as a single parcelable photo or as a list
 * plus a position. On creation the activity picks that photo back out of the extras and hands it,
 * with the user name, to PhotoFragment. When both forms are present, the single photo wins.
 */
package com.jaldelor.photos.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.photo.PhotoFragment;

import java.util.ArrayList;

/**
 * Hosts PhotoFragment for one photo of a user: the photo given, or the one at "position" of the
 * list given. PhotoFragment sets this activity's result (a PhotoStatus code and "updateStatus").
 */
public class Photo extends BaseActivity {

    public static Intent createIntent(final Context context, final String username, final IGetUserPhotos.Photo photo, final String openedFrom) {
        final Intent intent = new Intent(context, Photo.class);
        intent.putExtra("username", username);
        intent.putExtra("arg_photo", photo);
        intent.putExtra("opened_from", openedFrom);
        return intent;
    }

    /**
     * Sends the whole list, though only the photo at position is shown.
     */
    public static Intent createIntent(final Context context, final String username, final ArrayList<IGetUserPhotos.Photo> photos, final int position) {
        final Intent intent = new Intent(context, Photo.class);
        intent.putExtra("username", username);
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        IGetUserPhotos.Photo photo = getIntent().getParcelableExtra("arg_photo");
        if (photo == null) {
            final ArrayList<IGetUserPhotos.Photo> photos = getIntent().getParcelableArrayListExtra("photos");
            final int position = getIntent().getIntExtra("position", 0);
            // A missing list or an out-of-range position yields no fragment. For example, position
            // 3 with three photos (indexes 0..2) returns null instead of throwing
            // IndexOutOfBoundsException.
            if (photos == null || position < 0 || position >= photos.size()) {
                return null;
            }
            photo = photos.get(position);
        }
        return PhotoFragment.newInstance(getIntent().getStringExtra("username"), photo);
    }
}
