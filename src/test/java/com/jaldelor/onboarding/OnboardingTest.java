/*
 * Walks Onboarding from photo upload through suggested users, a friend request, a profile preview
 * and a share invite to the main screen, and checks a crop result delivered after the screen is
 * rebuilt. A photo is picked by answering the gallery request with a temporary JPEG. A JPEG is
 * then written at the crop request's EXTRA_OUTPUT path before that request is answered, so the
 * upload finds a file there. row lays out the list and finds the child with a given username,
 * returning null when no such row is laid out.
 */
package com.jaldelor.onboarding;

import static com.jaldelor.testing.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Onboarding: photo upload, suggested users with friend request and preview, invite by share, skip to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Rule public Backend backend = new Backend();

    static View row(RecyclerView rv, String userName) {
        // Layout runs on every call so rows bound since the last call are present; only attached
        // children are searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (userName.equals(((TextView) v.findViewById(R.id.list_item_friend_username)).getText().toString())) return v;
        }
        return null;
    }

    @Test public void uploadsAPhotoSuggestsUsersSendsARequestPreviewsAndSkips() throws Exception {
        backend.signedIn("alice", "secret1");
        // bob's status is checked later in the profile preview.
        backend.user("bob", "secret2", "PF_status", "Hello there");
        Onboarding onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();

        // gallery pick, then the square crop writes its output, then the upload and step 2
        onboarding.findViewById(R.id.onboard_gallery).performClick();
        File picked = File.createTempFile("picked", ".jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        // The first start for result is the gallery pick, answered with the temporary file's URI.
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image leads to a crop request; the crop activity never runs, so its output
        // file is written here.
        Intent crop = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(out.getPath()));
        shadowOf(onboarding).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload reaching the store is what moves the screen to step 2.
        waitFor(() -> !backend.store.photosOf("alice").isEmpty());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.step2).getVisibility());
        RecyclerView list = onboarding.findViewById(R.id.recyclerView);
        waitFor(() -> row(list, "bob") != null);
        // The signed-in user is not suggested to herself.
        assertNull(row(list, "alice"));

        // friend request from the row
        row(list, "bob").findViewById(R.id.list_item_friend_action_button).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("hi bob");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> backend.store.friendRequest("alice", "bob") != null);
        // After a request the skip button reads "next".
        waitFor(() -> ((TextView) onboarding.findViewById(R.id.skip)).getText().toString().equals(onboarding.getString(R.string.next)));

        // preview of the profile
        row(list, "bob").findViewById(R.id.list_item_friend_username).performClick();
        // Tapping the username opens a preview dialog whose content becomes visible once the
        // profile loads.
        View preview = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        waitFor(() -> preview.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("bob", ((TextView) preview.findViewById(R.id.name)).getText().toString());
        assertEquals(onboarding.getString(R.string.status, "Hello there"), ((TextView) preview.findViewById(R.id.status)).getText().toString());

        // invite by share: a share app answers and the skip button turns to "done"
        android.content.ComponentName share = new android.content.ComponentName("org.example.share", "org.example.share.Share");
        // Registering an activity for text/plain ACTION_SEND lets the invite intent resolve.
        shadowOf(onboarding.getPackageManager()).addActivityIfNotPresent(share);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(onboarding.getPackageManager()).addIntentFilterForActivity(share, filter);
        onboarding.findViewById(R.id.invite).performClick();
        Intent sent = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // An OK answer from the share start turns the skip label to "done".
        shadowOf(onboarding).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(onboarding.getString(R.string.done), ((TextView) onboarding.findViewById(R.id.skip)).getText().toString());

        // The 1600 ms matches the wait the sign-in tests use for ClickListener's 1.5 s debounce
        // before the skip tap.
        Backend.settle(1600);
        onboarding.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }
    @Test public void aCropFinishedWhileTheScreenWasRebuiltStillUploadsThePhoto() throws Exception {
        backend.signedIn("alice", "secret1");
        org.robolectric.android.controller.ActivityController<Onboarding> controller = Robolectric.buildActivity(Onboarding.class).setup();
        Onboarding onboarding = controller.get();
        onboarding.findViewById(R.id.onboard_gallery).performClick();
        File picked = File.createTempFile("picked", ".jpg");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        shadowOf(onboarding).receiveResult(shadowOf(onboarding).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Uri out = shadowOf(onboarding).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(out.getPath()));

        Onboarding rebuilt = controller.recreate().get(); // e.g. rotated while the crop screen was open
        // The result goes straight to the rebuilt instance under Crop.REQUEST_CROP; the upload
        // succeeds only if the rebuilt screen still finds the output written above.
        shadowOf(rebuilt).callOnActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        waitFor(() -> !backend.store.photosOf("alice").isEmpty());
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.step2).getVisibility());
    }
}
