/*
 * Fills in the navigation hooks of ProfileDetailActivity for a viewed profile and handles what the
 * launched screens send back. Each screen is started with its own request code: 8989 comments,
 * 9091 profile photo pick, 9092 cover photo pick and 3030 the about page. onActivityResult also
 * handles 1011 photo status updates. Results either queue a Volley request tagged "Profile" or
 * change the inherited profile and redraw it with fillComments, fillPhotos or populate.
 * onCreateOptionsMenu picks the menu from getViewType, and onPrepareOptionsMenu sets item
 * visibility from the current profile.
 */
package com.jaldelor.profile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import com.jaldelor.R;
import com.jaldelor.api.CoverPhotoRequest;
import com.jaldelor.api.CoverPhotoVolleyRequest;
import com.jaldelor.api.account.ChoosePhotoParams;
import com.jaldelor.api.account.ChoosePhotoRequest;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.account.PhotoStatus;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.comment.activity.CommentList;
import com.jaldelor.gifts.GiftsActivity;
import com.jaldelor.photos.activity.Photo;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.photos.activity.ProfilePhotos;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfileViewDetails extends ProfileDetailActivity {

    @Override
    protected void openComments() {
        final Intent i = CommentList.newIntent(this, profile.getUserName());
        // The 8989 result replaces the profile's comments with those edited on the comment screen.
        startActivityForResult(i, 8989);
    }

    @Override
    protected void openPhotos() {
        startActivity(ProfilePhotos.createIntent(this, getUsername()));
    }

    @Override
    protected void onEditFabClick() {
        final Intent intent = new Intent(this,
                PhotoSelector.class);
        // The same selector as a profile photo pick; request code 9092 makes the chosen photo the
        // cover photo.
        intent.putExtra("selector", true);
        intent.putExtra("username", getUsername());
        startActivityForResult(intent, 9092);
    }

    @Override
    protected void onPictureClick() {
        // Your own profile opens the selector under 9091 to choose a new profile photo; anyone
        // else's opens the full photo viewer on their current profile photo.
        if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername())) {
            AnalyticsHelper.trackEvent(ProfileViewDetails.this, R.string.GA_MyProfilePhoto);
            final Intent intent = new Intent(this, PhotoSelector.class);
            intent.putExtra("selector", true);
            intent.putExtra("username", getUsername());
            startActivityForResult(intent, 9091);
        }
        else
            startActivity(Photo.createIntent(this, getUsername(), profile.getProfilePhoto(), "open_from_picture_user"));
    }

    @Override
    protected void openProfileViewers() {
        final Intent i = new Intent(this, WhoViewedMe.class);
        startActivity(i);
    }

    @Override
    protected void onPhotoClicked(final IGetUserPhotos.Photo photo, final Activity context) {
        context.startActivity(Photo.createIntent(context, photo.username, photo, "open_from_picture_list"));
    }

    /**
     * Super is called only in the final else, for codes not handled here, hence the
     * MissingSuperCall suppression.
     */
    @SuppressWarnings("unchecked")
    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 9091) {
            if (resultCode == Activity.RESULT_OK) {
                // For RESULT_OK the selector is expected to return data holding a "selected"
                // photo.
                final IGetUserPhotos.Photo photo = data.getParcelableExtra("selected");

                // Sends the chosen photo id as the new profile photo on the shared Volley queue.
                // The tag groups it with this screen's other requests so they can be cancelled by
                // tag.
                final ChoosePhotoRequest req = new ChoosePhotoRequest(new ChoosePhotoParams(photo.id), photoUpdateCallback(), photoUpdateFailureCallback());
                req.setTag("Profile");
                RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                        .add(req);
            }
        } else if (requestCode == 9092) {
            if (resultCode == Activity.RESULT_OK) {
                final IGetUserPhotos.Photo photo = data.getParcelableExtra("selected");
                // Both callbacks receive the photo, so success and failure handling know which
                // photo was sent.
                final CoverPhotoVolleyRequest req =
                        new CoverPhotoVolleyRequest(com.android.volley.Request.Method.POST,
                                new CoverPhotoRequest(photo.id),
                                coverPhotoCallback(photo),
                                coverPhotoFailureCallback(photo));
                req.setTag("Profile");
                RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                        .add(req);
            }
        }
        else if (requestCode == 8989) {
            if (resultCode == Activity.RESULT_OK) {
                // The array is copied element by element because a Parcelable[] cannot be cast to
                // Comment[] as a whole.
                final Parcelable[] comments = data.getExtras().getParcelableArray(
                        "arg_comments");
                if (comments != null) {
                    final IGetProfileEx.Comment[] commentsArr = new IGetProfileEx.Comment[comments.length];
                    for (int i = 0; i < comments.length; i++) {
                        commentsArr[i] = (IGetProfileEx.Comment) comments[i];
                    }
                    profile.setComments(commentsArr);
                }
                // Runs even when no comment array came back, redrawing the comments the profile
                // already holds.
                fillComments();
            }
        }
        else if (requestCode == 1011) {
            // update the status of the photo
            if (data == null) {
                // Without data there is no photo to match, so fillPhotos is skipped as well.
                return;
            }
            final IGetUserPhotos.Photo updatedPhoto = data.getParcelableExtra("updateStatus");
            // The result code carries a PhotoStatus code. For DELETED, the album is rebuilt
            // without the photo's id: [p1, p2, p3] with p2 deleted becomes [p1, p3].
            if (resultCode == PhotoStatus.DELETED.getCode() && updatedPhoto != null) {
                log.debug("deleted %s", updatedPhoto.id);

                if (updatedPhoto.id != null && !updatedPhoto.id.isEmpty()) {

                    final IGetUserPhotos.Photo[] photos = profile.getAlbum();
                    final List<IGetUserPhotos.Photo> filtrations = new ArrayList<>();
                    for (int i = 0; i < photos.length; i++) {
                        if (!updatedPhoto.id.equals(photos[i].id)) {
                            filtrations.add(photos[i]);
                        }
                    }
                    profile.setAlbum(filtrations.toArray(new IGetUserPhotos.Photo[0]));
                }
            } else {
                // Any other code copies the returned status onto the first album photo with the
                // same id. Private status and all other statuses show different toasts.
                if (updatedPhoto != null && updatedPhoto.id != null && !updatedPhoto.id.isEmpty()) {
                    final IGetUserPhotos.Photo[] photos = profile.getAlbum();
                    for (int i = 0; i < photos.length; i++) {
                        if (updatedPhoto.id.equals(photos[i].id)) {
                            photos[i].setStatus(updatedPhoto.getStatus());
                            if (updatedPhoto.getStatus() == PhotoStatus.PRIVATE.getCode())
                                ToastUtil.showToast(this, getString(R.string.set_photo_private_success));
                            else
                                ToastUtil.showToast(this, getString(R.string.set_photo_status_pending));
                            break;
                        }
                    }
                }
            }
            // Redraws the photos for every 1011 result that had data, even when no photo matched.
            fillPhotos();
        }
        else if (requestCode == 3030) {
            if (resultCode == RESULT_OK) {
                // The profile edited on the about screen replaces the current one. It is also
                // written back into the launching intent, so later reads of "arg_profile" get the
                // edited copy.
                profile = data.getParcelableExtra("arg_profile");
                getIntent().putExtra("arg_profile", profile);
                populate();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Other and blocked profiles share one menu, friend and on-hold profiles share another,
        // and any other type falls to the parent's menu.
        switch(getViewType()) {
            case VIEW_OTHER_PROFILE:
            case VIEW_BLOCKED_PROFILE:
                getMenuInflater().inflate(R.menu.profile_detail_other, menu);
                return true;
            case VIEW_FRIEND_PROFILE:
            case VIEW_FRIEND_ON_HOLD_PROFILE:
                getMenuInflater().inflate(R.menu.profile_detail_friend, menu);
                return true;
            default:
                return super.onCreateOptionsMenu(menu);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_profile_block:
                log.info("block %s", getUsername());
                blockUser();
                break;
            case R.id.menu_item_profile_unblock:
                log.info("unblock %s", getUsername());
                unblockUser();
                break;
            case R.id.menu_item_profile_unfriend:
                log.info("unfriend %s", getUsername());
                showUnfriendDialog();
                break;
            case R.id.menu_item_profile_send_airmail:
                openAirmail();
                break;
            case R.id.menu_item_profile_send_gift:
                log.e("send a gift have to be implemented still");
                final Intent giftIntent = GiftsActivity.createIntent(this, getUsername(), "gift_to_send");
                startActivity(giftIntent);
                break;
            default:
                break;
        }

        // Handled items still reach the parent, and its return value is what the framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The view type is recomputed from the profile on every prepare, not taken from
        // getViewType.
        final ViewType viewType = ProfileDetailActivity.resolveViewType(getApplicationContext(), profile);

        // findItem returns null when the inflated menu lacks the item, as can happen with the
        // parent's default menu.
        final MenuItem blockMenuItem = menu.findItem(R.id.menu_item_profile_block);
        if (blockMenuItem != null) {
            blockMenuItem.setVisible(viewType != ViewType.VIEW_BLOCKED_PROFILE);
        }

        final MenuItem unblockMenuItem = menu.findItem(R.id.menu_item_profile_unblock);
        if (unblockMenuItem != null) {
            unblockMenuItem.setVisible(viewType == ViewType.VIEW_BLOCKED_PROFILE);
        }

        final MenuItem sendGiftMenuItem = menu.findItem(R.id.menu_item_profile_send_gift);
        if (sendGiftMenuItem != null) {
            sendGiftMenuItem.setVisible(viewType != ViewType.VIEW_BLOCKED_PROFILE);
        }

        final MenuItem unFriendUserMenuItem = menu.findItem(R.id.menu_item_profile_unfriend);
        if (unFriendUserMenuItem != null) {
            // Only full friends see unfriend; on-hold friends do not.
            unFriendUserMenuItem.setVisible(viewType == ViewType.VIEW_FRIEND_PROFILE);
        }

        return true;
    }

    @Override
    protected void openAboutMore() {
        final Intent i = ProfileAbout.createIntent(this, profile);
        startActivityForResult(i, 3030);
    }

}
