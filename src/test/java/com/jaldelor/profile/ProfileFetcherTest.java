/*
 * Checks ProfileFetcher's two outcomes. On success it starts ProfileViewDetails with the parsed
 * profile. On failure it shows profile_fetch_error and starts nothing. The fetch helper waits
 * until the activity finishes, so each test reads only what the fetcher left behind.
 */
package com.jaldelor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFetcherTest {
    @Rule public Backend backend = new Backend();

    /**
     * The wait relies on the fetcher finishing on failure as well as on success; otherwise the
     * failure test could not return.
     */
    private ProfileFetcher fetch(String user) {
        Intent intent = ProfileFetcher.createIntent(RuntimeEnvironment.getApplication(), user);
        final ProfileFetcher activity = Robolectric.buildActivity(ProfileFetcher.class, intent).setup().get();
        Backend.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void opensTheDetailsWithTheFetchedProfile() {
        backend.signedIn("alice", "secret1");
        // Name and value pairs after the password become bob's profile fields.
        backend.user("bob", "secret2", "age", "25", "PF_city", "Paris", "PF_status", "Hello there");

        Intent next = shadowOf(fetch("bob")).getNextStartedActivity();

        assertEquals("com.jaldelor.profile.activity.ProfileViewDetails", next.getComponent().getClassName());
        IGetProfileEx.Profile profile = next.getParcelableExtra("arg_profile");
        assertEquals("bob", profile.getUserName());
        assertEquals("25", profile.getAge());
        assertEquals("Hello there", profile.getStatus());
        // the fetch counts as a view of bob's profile
        assertEquals("alice", backend.store.views.get(0).viewer);
    }

    @Test
    public void aFailedFetchTellsTheUserAndOpensNothing() {
        backend.signedIn("alice", "secret1");

        // No account named "nobody" exists, so the fetch fails.
        ProfileFetcher activity = fetch("nobody");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profile_fetch_error), ShadowToast.getTextOfLatestToast());

        // a profile without its image info fails to parse, as the error says, and opens nothing
        backend.user("bob", "secret2");
        // From here on, every /IGetProfileEx call returns this body: a success envelope whose only
        // extra content is an empty vip subscription.
        backend.server.route("/IGetProfileEx", c -> c.json(StubServer.envelope(true, 0, "", new JSONObject())
                .put("subscriptions", new JSONObject().put("vip", new JSONObject()))));
        // Clears the first toast, so the check below can only pass on a toast shown by this second
        // fetch.
        ShadowToast.reset();
        assertNull(shadowOf(fetch("bob")).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profile_fetch_error), ShadowToast.getTextOfLatestToast());
    }
}
