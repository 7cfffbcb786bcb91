/*
 * Exercises ProfileViewDetails for a stranger, a friend, a pending request, a blocked user and the
 * owner. open follows the app's path: ProfileFetcher first, then the details screen built from the
 * intent it started. open stores that screen in a field that text and shown read, so the helpers
 * always look at the latest screen. Changes to friendship or location end with the screen
 * finishing and restarting ProfileFetcher for the same user, which assertReloads checks; other
 * changes update the views in place and are waited for. The location property one test sets is
 * cleared after every test.
 */
package com.jaldelor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.profile.activity.ProfileViewDetails;
import com.jaldelor.profile.activity.WhoViewedMe;
import com.jaldelor.testing.Backend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewDetailsTest {
    @Rule public Backend backend = new Backend();

    /**
     * The screen under test; each call to open replaces it.
     */
    private ProfileViewDetails screen;

    @After
    public void clearLocation() { System.clearProperty("standin.location"); }

    /** Opens user's profile the way the app does: ProfileFetcher, then the details screen it starts. */
    private ProfileViewDetails open(String user) {
        // The fetcher has finished at this point, so its next started activity holds the details
        // intent.
        Intent details = shadowOf(fetch(user)).getNextStartedActivity();
        screen = Robolectric.buildActivity(ProfileViewDetails.class, details).setup().get();
        return screen;
    }

    private static ProfileFetcher fetch(String user) {
        ProfileFetcher fetcher = Robolectric.buildActivity(ProfileFetcher.class,
                ProfileFetcher.createIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        Backend.waitFor(fetcher::isFinishing);
        return fetcher;
    }

    private String text(int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

    /**
     * Returns false for both GONE and INVISIBLE.
     */
    private boolean shown(int id) { return screen.findViewById(id).getVisibility() == View.VISIBLE; }

    /** After a change the screen reloads itself through ProfileFetcher. */
    private void assertReloads(String user) {
        // The screen must finish first; its next started activity is then expected to be the
        // fetcher for the same user.
        Backend.waitFor(screen::isFinishing);
        assertEquals(user, shadowOf(screen).getNextStartedActivity().getStringExtra(ProfileFetcher.EXTRA_USERNAME));
    }

    @Test
    public void anotherUsersProfileShowsTheirDetailsPhotosAndComments() {
        backend.signedIn("alice", "secret1");
        // "1" for PF_sex is expected to show as Female, and city and country are joined as "Paris,
        // France".
        Store.User bob = backend.user("bob", "secret2", "age", "25", "PF_sex", "1", "PF_city", "Paris", "PF_country", "France",
                "PF_status", "Hello there");
        backend.store.addPhoto(bob, "photos", "bob1.jpg");
        // Photo id 0 targets bob's profile; one comment gives one row and a count of 1 in the card
        // title.
        backend.store.addComment(0, "bob", backend.user("carol", "secret3"), "Nice profile");

        open("bob");

        assertEquals("bob", text(R.id.profile_detail_username));
        assertEquals(screen.getString(R.string.profileAge, "25"), text(R.id.profile_detail_age));
        assertEquals(screen.getString(R.string.profileSex, "Female"), text(R.id.profile_detail_gender));
        assertEquals(screen.getString(R.string.profileLocation, "Paris, France"), text(R.id.profile_detail_location));
        assertEquals("Hello there", text(R.id.profile_detail_status_feeling));
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.profile_detail_photos_container)).getChildCount());
        assertEquals(screen.getString(R.string.profileDetailTitleCardViewComment, 1), text(R.id.profile_detail_comments_cardview_title));
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.profile_detail_comments_container)).getChildCount());
        assertEquals(screen.getString(R.string.profile_detail_comments_more), text(R.id.profile_detail_comments_more_BT));
        // a stranger: add-friend button, no tag, no account type
        assertTrue(shown(R.id.profile_detail_fab_main_action));
        assertFalse(shown(R.id.profile_detail_tag_indicator));
        assertFalse(shown(R.id.profile_detail_account_type_container));
    }

    @Test
    public void friendPendingAndBlockedStatesDecideTagAndButton() {
        Store.User alice = backend.signedIn("alice", "secret1");
        // Three relations in one test: bob is a friend, carol has a request from alice pending,
        // and dave is on alice's blocked list.
        backend.store.makeFriends(alice, backend.user("bob", "secret2"));
        backend.store.addFriendRequest(alice, backend.user("carol", "secret3"), "hi");
        alice.blocked.add(backend.user("dave", "secret4").name);

        open("bob");
        assertEquals(screen.getString(R.string.profile_detail_tag_indicator_friend), text(R.id.profile_detail_tag_indicator));
        assertTrue(shown(R.id.profile_detail_fab_main_action));
        // For a friend, the main button opens an airmail thread.
        screen.findViewById(R.id.profile_detail_fab_main_action).performClick();
        assertEquals("com.jaldelor.airmail.activity.AirmailThread", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Each open replaces screen, so the checks below read carol's profile and then dave's.
        open("carol");
        assertEquals(screen.getString(R.string.profile_detail_tag_indicator_friend_already_sent), text(R.id.profile_detail_tag_indicator));
        assertFalse(shown(R.id.profile_detail_fab_main_action));

        open("dave");
        assertEquals(screen.getString(R.string.profile_detail_tag_indicator_blocked), text(R.id.profile_detail_tag_indicator));
        assertFalse(shown(R.id.profile_detail_fab_main_action));
    }

    @Test
    public void ownProfileShowsBasicAccountWithoutViewersCard() {
        backend.signedIn("alice", "secret1");

        open("alice");

        // Alice has no VIP mark, so her account type reads Basic and the viewers card stays
        // hidden.
        assertEquals(screen.getString(R.string.profileAccountTypeValueBasic), text(R.id.profile_detail_account_type_tv));
        assertFalse(shown(R.id.profile_detail_see_who_viewed_your_profile));
        assertFalse(shown(R.id.profile_detail_fab_main_action));
    }

    @Test
    public void aVipOwnerSeesTheVipLabelAndOpensWhoViewedMe() {
        // Marks alice as VIP before her profile is fetched.
        backend.store.markVip(backend.signedIn("alice", "secret1"));

        open("alice");

        assertEquals(screen.getString(R.string.profileAccountTypeValueVIP), text(R.id.profile_detail_account_type_tv));
        // performClick returning true shows that a click listener is set on the card.
        assertTrue(screen.findViewById(R.id.profile_detail_see_who_viewed_your_profile).performClick());
        assertEquals(WhoViewedMe.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnerSetsAStatusAndTheProfileShowsIt() {
        Store.User alice = backend.signedIn("alice", "secret1");
        open("alice");

        assertTrue(screen.findViewById(R.id.profile_detail_status_feeling).performClick());
        // Runs the main looper so the status dialog is shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profile_status_edit_text)).setText("Feeling fine");
        dialog.findViewById(R.id.profile_status_submit).performClick();

        // The new status is shown in place without a reload, and it is also stored on the server.
        Backend.waitFor(() -> "Feeling fine".equals(text(R.id.profile_detail_status_feeling)));
        assertEquals("Feeling fine", alice.field("PF_status"));
    }

    @Test
    public void addFriendSendsARequestAndShowsItPending() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        open("bob");

        // For a stranger, the main button asks for confirmation, and the positive button sends the
        // request.
        screen.findViewById(R.id.profile_detail_fab_main_action).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Backend.waitFor(() -> backend.store.friendRequest("alice", "bob") != null && shown(R.id.profile_detail_tag_indicator));
        assertEquals(screen.getString(R.string.profile_detail_tag_indicator_friend_already_sent), text(R.id.profile_detail_tag_indicator));
    }

    @Test
    public void unfriendFromTheMenuEndsTheFriendship() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        backend.store.makeFriends(alice, bob);
        open("bob");

        // Confirming the unfriend makes the screen reload, and afterwards the store no longer
        // holds the friendship.
        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_unfriend);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertReloads("bob");
        assertFalse(backend.store.areFriends(alice, bob));
    }

    @Test
    public void aFailedUnfriendShowsAnErrorAndKeepsTheScreen() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        backend.store.makeFriends(alice, bob);
        open("bob");
        // The friendship is ended in the store after the screen was built, so the server refuses
        // the unfriend; the screen shows the error toast and stays open.
        backend.store.unfriend(alice, bob); // bob ended it meanwhile

        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_unfriend);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Backend.waitFor(() -> screen.getString(R.string.profile_unfriend_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void blockAndUnblockFromTheMenu() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        open("bob");

        // Blocking updates the tag in place without a reload, and unblocking hides the tag again.
        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_block);
        Backend.waitFor(() -> shown(R.id.profile_detail_tag_indicator));
        assertTrue(backend.store.blocks(alice, bob));
        assertEquals(screen.getString(R.string.profile_detail_tag_indicator_blocked), text(R.id.profile_detail_tag_indicator));

        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_unblock);
        Backend.waitFor(() -> !shown(R.id.profile_detail_tag_indicator));
        assertFalse(backend.store.blocks(alice, bob));
    }

    @Test
    public void airmailAndGiftItemsOpenThoseScreens() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        open("bob");

        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_send_airmail);
        assertEquals("com.jaldelor.airmail.activity.AirmailThread", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_item_profile_send_gift);
        Intent gift = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jaldelor.gifts.GiftsActivity", gift.getComponent().getClassName());
        // The gift screen receives the profile's user name under "gift_receiver".
        assertEquals("bob", gift.getStringExtra("gift_receiver"));
    }

    @Test
    public void theOwnerPicksACityNearTheDevicesLocation() {
        // The device location comes from a system property; granting fine location lets the app
        // read it.
        System.setProperty("standin.location", "49.25,-123.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Store.User alice = backend.signedIn("alice", "secret1");
        open("alice");
        // Runs the work queued while the screen was set up before the location is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        screen.findViewById(R.id.profile_detail_location).performClick();
        // The city list is a MaterialDialog that appears only after nearby cities are returned,
        // hence the wait.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog cities = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Burnaby is expected first; index 1 is chosen, and after the reload alice's stored city
        // and country are Vancouver and Canada.
        assertEquals("Burnaby", cities.getItems().get(0).toString());
        cities.setSelectedIndex(1);
        cities.getActionButton(DialogAction.POSITIVE).performClick();

        assertReloads("alice");
        assertEquals("Vancouver", alice.field("PF_city"));
        assertEquals("Canada", alice.field("PF_country"));
    }

    @Test
    public void coverAndProfilePhotoComeFromThePhotoSelector() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.Photo p = backend.store.addPhoto(alice, "photos", "a1.jpg");
        // One model of the stored photo serves both picks below.
        IGetUserPhotos.Photo picked = new IGetUserPhotos.Photo(String.valueOf(p.id), "a1.jpg", "photos", "alice");
        open("alice");

        // On one's own profile this button opens the selector for the cover photo; its result sets
        // coverFile.
        screen.findViewById(R.id.profile_detail_fab_specific_action).performClick();
        Intent selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("selected", picked));
        Backend.waitFor(() -> "a1.jpg".equals(alice.coverFile));

        // Tapping the profile picture opens the selector in pick mode; its result sets the photo
        // id and file.
        screen.findViewById(R.id.profile_detail_picture).performClick();
        selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(selector.getBooleanExtra("selector", false));
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("selected", picked));
        Backend.waitFor(() -> String.valueOf(p.id).equals(alice.photoId));
        assertEquals("a1.jpg", alice.photoFile);
    }

    @Test
    public void aPrivatePhotoIsRefusedAsProfilePhoto() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.Photo p = backend.store.addPhoto(alice, "photos", "a2.jpg");
        // app set to "private" is the same marker that PhotosTest.photo gives status "4".
        p.app = "private";
        open("alice");

        screen.findViewById(R.id.profile_detail_picture).performClick();
        Intent selector = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra("selected", new IGetUserPhotos.Photo(String.valueOf(p.id), "a2.jpg", "photos", "alice")));

        // The refusal comes as a toast, and alice's profile photo file is left as it was.
        Backend.waitFor(() -> screen.getString(R.string.profile_photo_failed_private).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", alice.photoFile);
    }
}
