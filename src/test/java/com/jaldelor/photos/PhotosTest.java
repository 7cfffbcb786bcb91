/*
 * Follows photos through their screens against the Backend rule's server: paging in a user's grid,
 * owner actions on a single photo page, upload through pick and crop, and the selector used to
 * choose a photo. Tests seed photos with photo, open ProfilePhotos or PhotoSelector, and read the
 * grid through the EndlessAdapter that wraps the fragment's list adapter. Results passed between
 * screens are delivered by hand with receiveResult, using the intent each screen recorded.
 * pickAndCrop must run before the upload tests hand over the crop result, because it stores that
 * request in cropIntent.
 */
package com.jaldelor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.common.ui.d.EndlessAdapter;
import com.jaldelor.photo.ProfilePhotosFragment;
import com.jaldelor.photos.activity.Photo;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.photos.activity.ProfilePhotos;
import com.jaldelor.testing.Backend;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Photos through the screens: grid paging, one photo's owner actions, upload, selector. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    /**
     * A fresh Backend for each test; CommentsTest also builds photos with the helper below.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Builds a stored photo under the store's lock, giving it a file name, three bytes and a
     * status; status "4" sets app to "private", and any other status sets "airdate". The returned
     * object is the one the store holds, so tests read server-side changes through it, such as
     * kept.status.
     */
    static Store.Photo photo(Store store, Store.User owner, String status) {
        synchronized (store) {
            Store.Photo p = store.addPhoto(owner, "u" + owner.id, "");
            p.file = "p" + p.id + ".jpg";
            p.status = status;
            p.app = "4".equals(status) ? "private" : "airdate";
            p.bytes = new byte[] {1, 2, 3};
            return p;
        }
    }

    static ProfilePhotosFragment grid(Activity a) {
        // The grid fragment lives in the single_fragment container of whichever activity hosts it.
        return (ProfilePhotosFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.single_fragment);
    }

    static EndlessAdapter adapter(Activity a) { return (EndlessAdapter) grid(a).getPhotoGrid().getAdapter(); }

    /**
     * Counts the wrapped adapter rather than the endless adapter, so the paging footer row is
     * never counted.
     */
    static int loaded(Activity a) { return adapter(a).getWrappedAdapter().getCount(); }

    /** The view of grid row i (built by the fragment's own holder). */
    static View cell(Activity a, int i) {
        // Uses the fragment's own row holder, so a click on the returned view runs the same
        // handler as a tap in the app.
        return adapter(a).getView(i, null, new FrameLayout(a)).findViewById(R.id.list_item_photo_photo);
    }

    @Test
    public void gridPagesThroughAUsersPhotos() {
        backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        // 25 photos bob's viewers can see, plus one private photo; the first page holds 20.
        for (int i = 0; i < 25; i++) photo(backend.store, bob, "3");
        photo(backend.store, bob, "4");
        Activity a = Robolectric.buildActivity(ProfilePhotos.class, ProfilePhotos.createIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        Backend.waitFor(() -> loaded(a) == 20);
        assertEquals(View.VISIBLE, grid(a).getPhotoGrid().getVisibility());
        // Position 20 is one past the loaded rows, which is the footer; building its view starts
        // the next load, giving 20 + 5 = 25.
        adapter(a).getView(20, null, new FrameLayout(a)); // the footer asks for the next page
        Backend.waitFor(() -> loaded(a) == 25);          // bob's private photo is not listed for alice
    }

    @Test
    public void ownerMakesPrivateAndDeletesFromThePhotoPage() {
        Store.User alice = backend.signedIn("alice", "secret1");
        // Two photos of alice's; gone is added second, so it is newest.
        Store.Photo kept = photo(backend.store, alice, "3"), gone = photo(backend.store, alice, "3");
        Activity g = Robolectric.buildActivity(ProfilePhotos.class, ProfilePhotos.createIntent(RuntimeEnvironment.getApplication(), "alice")).setup().get();
        Backend.waitFor(() -> loaded(g) == 2);

        cell(g, 0).performClick(); // newest first: "gone"
        // The photo page is started for a result; building it from the recorded intent and later
        // passing its result back reproduces the round trip.
        ShadowActivity.IntentForResult opened = shadowOf(g).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(Photo.class, opened.intent).setup().get();
        shadowOf(page).clickMenuItem(R.id.photo_mine_delete);
        // The page finishes only once the delete reply has arrived, so the store check after it is
        // safe to make.
        Backend.waitFor(page::isFinishing);
        assertNull(backend.store.photo(gone.id));
        // Once the page's result reaches it, the grid drops the deleted photo, so 1 row remains.
        shadowOf(g).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(1, loaded(g));

        // The second page is opened directly from a model of kept, with "0" as its view count.
        IGetUserPhotos.Photo p = new IGetUserPhotos.Photo(String.valueOf(kept.id), kept.created, "0", kept.file, kept.folder, kept.app, "alice", "3");
        Activity page2 = Robolectric.buildActivity(Photo.class, Photo.createIntent(g, "alice", p, "test")).setup().get();
        shadowOf(page2).clickMenuItem(R.id.photo_mine_make_private);
        Backend.waitFor(page2::isFinishing);
        // The store updates kept in place to status "4"; the page ends with result code 4 and
        // hands back the updated photo under "updateStatus".
        assertEquals("4", kept.status);
        assertEquals(4, shadowOf(page2).getResultCode());
        assertEquals(4, ((IGetUserPhotos.Photo) shadowOf(page2).getResultIntent().getParcelableExtra("updateStatus")).getStatus());
    }

    /**
     * Set by pickAndCrop and read by the upload tests, which deliver the crop result themselves.
     */
    private Intent cropIntent;

    /** Menu → Gallery → pick → the crop screen (its square output is written here); returns the grid's host. */
    private Activity pickAndCrop() throws Exception {
        backend.signedIn("alice", "secret1");
        Activity a = Robolectric.buildActivity(ProfilePhotos.class, ProfilePhotos.createIntent(RuntimeEnvironment.getApplication(), "alice")).setup().get();
        // Gives the grid's first load time to finish before the menu is used.
        Backend.settle(200);
        shadowOf(a).clickMenuItem(R.id.menu_item_profile_upload_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the dialog button's handler starts the pick request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult source = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, source.requestCode);
        // An empty temp file is returned as the picked image; only its Uri is checked, and it must
        // come back as the crop request's data.
        File taken = File.createTempFile("picked", ".jpg");
        shadowOf(a).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(taken), crop.intent.getData());
        cropIntent = crop.intent;
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40×40 JPEG at the crop output path, so the upload that follows has an image
        // file to send.
        try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        return a;
    }

    @Test
    public void uploadedPhotoReachesTheServerAndTheGrid() throws Exception {
        Activity a = pickAndCrop();
        // The crop result carries no data intent; only RESULT_OK is delivered.
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, null);
        // One photo arrives on the server, owned by alice and with a non-empty body.
        Backend.waitFor(() -> backend.store.photos.size() == 1);
        Store.Photo p = backend.store.photos.get(0);
        assertTrue(p.bytes.length > 0);
        assertEquals("alice", p.owner);
        Backend.waitFor(() -> {
            // Each poll moves the looper's clock on by 100 ms, so the delayed reload runs while
            // waitFor keeps repeating.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grid reloads a second later
            return loaded(a) == 1;
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profile_photo_upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithNoAnswerTellsTheUser() throws Exception {
        Activity a = pickAndCrop();
        // With the backend stopped before the crop result, the upload gets no answer and the
        // failure toast must appear.
        backend.stop();
        shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, null);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.profile_photo_upload_failed);
        Backend.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectorHandsThePickedPhotoBack() {
        Store.User alice = backend.signedIn("alice", "secret1");
        photo(backend.store, alice, "3");
        Store.Photo newest = photo(backend.store, alice, "3");
        // "selector" set to true opens the screen in pick mode over alice's photos.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoSelector.class).putExtra("selector", true).putExtra("username", "alice");
        Activity a = Robolectric.buildActivity(PhotoSelector.class, i).setup().get();
        Backend.waitFor(() -> loaded(a) == 2);
        // In pick mode the upload item is absent, whether or not the screen has a menu at all.
        assertTrue(shadowOf(a).getOptionsMenu() == null || shadowOf(a).getOptionsMenu().findItem(R.id.menu_item_profile_upload_photo) == null);
        // Cell 0 is the newest photo, and one tap finishes the screen with it under "selected".
        cell(a, 0).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        IGetUserPhotos.Photo picked = shadowOf(a).getResultIntent().getParcelableExtra("selected");
        assertNotNull(picked);
        assertEquals(String.valueOf(newest.id), picked.id);
    }

    @Test
    public void afterAPullToRefreshTheGridPagesOnWithoutAGap() throws Exception {
        backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        // 45 photos, so pages of 20 give 20, then 40, then 45.
        for (int i = 0; i < 45; i++) photo(backend.store, bob, "3");
        Activity a = Robolectric.buildActivity(ProfilePhotos.class, ProfilePhotos.createIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        Backend.waitFor(() -> loaded(a) == 20);
        // The refresh loads the first 20 again.
        Backend.pullToRefresh(grid(a).getSwipeRefreshLayout());
        Backend.settle(500);                                   // the first 20 again
        adapter(a).getView(20, null, new FrameLayout(a));      // the footer asks for the next page
        // If the refresh had moved the paging offset past its own 20 rows, the next page would
        // begin at 40 and bring only 5, giving 25; reaching 40 shows it begins at 20.
        Backend.waitFor(() -> loaded(a) == 40);
    }
}
