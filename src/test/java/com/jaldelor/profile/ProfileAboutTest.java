/*
 * Follows an owner's about-me edit from ProfileAbout through ProfileEditDetails and back. The
 * profile is fetched through ProfileFetcher, as the app does, and shown on the About screen. The
 * edit screen's save reaches the server, and its result is then fed back to About by hand. About
 * updates its text from that result and sets its own result carrying the edited profile.
 */
package com.jaldelor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.profile.activity.ProfileAbout;
import com.jaldelor.profile.activity.ProfileEditDetails;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {
    /**
     * A fresh Backend for each test.
     */
    @Rule public Backend backend = new Backend();

    /** The profile as the app fetches it (ProfileFetcher hands it on under "arg_profile"). */
    static IGetProfileEx.Profile fetchProfile(String user) {
        // Runs the fetcher until it finishes and reads the profile from the activity it started;
        // the user must already exist in the store.
        ProfileFetcher fetcher = Robolectric.buildActivity(ProfileFetcher.class,
                ProfileFetcher.createIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        Backend.waitFor(fetcher::isFinishing);
        return shadowOf(fetcher).getNextStartedActivity().getParcelableExtra("arg_profile");
    }

    @Test
    public void theOwnerEditsTheAboutFieldsAndSeesThemChanged() {
        // The arguments after the password are field name and value pairs stored on alice.
        Store.User alice = backend.signedIn("alice", "secret1", "PF_aboutMe", "Likes tea", "PF_userinterests", "chess");
        IGetProfileEx.Profile profile = fetchProfile("alice");

        Activity about = Robolectric.buildActivity(ProfileAbout.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileAbout.class).putExtra("arg_profile", profile)).setup().get();
        TextView aboutMe = about.findViewById(R.id.profileAboutAboutMe);
        assertEquals("Likes tea", aboutMe.getText().toString());
        assertEquals("chess", ((TextView) about.findViewById(R.id.profileAboutInterests)).getText().toString());

        ShadowActivity aboutShadow = shadowOf(about);
        assertTrue(aboutShadow.clickMenuItem(R.id.menu_item_profile_edit_details));
        // Edit is started for a result; the recorded intent is used both to build the edit screen
        // and to deliver its result back to About.
        Intent editIntent = aboutShadow.getNextStartedActivityForResult().intent;
        assertEquals(ProfileEditDetails.class.getName(), editIntent.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(ProfileEditDetails.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.profileEditAboutEditText)).setText("Likes coffee");
        assertTrue(shadowOf(edit).clickMenuItem(R.id.menu_item_profile_edit_save));
        // Save finishes the edit screen only after the server has stored the new text.
        Backend.waitFor(edit::isFinishing);
        assertEquals("Likes coffee", alice.field("PF_aboutMe"));

        // Passing the result back is what refreshes the About text, and it also makes About set
        // RESULT_OK for its own caller.
        aboutShadow.receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Likes coffee", aboutMe.getText().toString());
        // the edited profile goes back to the profile screen (request 3030)
        assertEquals(Activity.RESULT_OK, aboutShadow.getResultCode());
        IGetProfileEx.Profile back = aboutShadow.getResultIntent().getParcelableExtra("arg_profile");
        // The first text field is expected to carry the about-me text.
        assertEquals("Likes coffee", back.getTextFields().get(0).getValue());
    }
}
