/*
 * Tests the privacy settings screen, sign-out, and the ACCProgress loader. serverPermissions gives
 * the three-int array that the server keeps per user in its "permissions" store area, so a test
 * can seed values before the screen opens and read them back afterwards. The Settings screen loads
 * these values into three spinners during setup and writes them back when the user leaves with
 * back. A failed read must leave the server's values untouched.
 */
package com.jaldelor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.Spinner;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.login.activity.Login;
import com.jaldelor.settings.activity.Settings;
import com.jaldelor.testing.Backend;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public Backend backend = new Backend();

    /**
     * computeIfAbsent hands back the array stored in the map, creating an all-zero one on first
     * use, so writing to the returned array changes the server's state directly.
     */
    private int[] serverPermissions(Store.User u) {
        Map<String, int[]> all = backend.store.area("permissions", HashMap::new);
        return all.computeIfAbsent(u.name, k -> new int[3]);
    }

    @Test
    public void privacyChoicesAreReadFromTheServerAndSavedOnLeaving() {
        Store.User alice = backend.signedIn("alice", "secret1");
        int[] perms = serverPermissions(alice);
        perms[0] = 2; perms[1] = 1; perms[2] = 0;
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        Spinner profile = screen.findViewById(R.id.spinnerProfile);
        Spinner contact = screen.findViewById(R.id.spinnerFriends);
        Spinner mail = screen.findViewById(R.id.spinnerMail);
        Backend.waitFor(() -> screen.findViewById(R.id.content).isShown());
        // values 2, 1 and the server's default 0 sit at positions 2, 0 and 1
        assertEquals(2, profile.getSelectedItemPosition());
        assertEquals(0, contact.getSelectedItemPosition());
        assertEquals(1, mail.getSelectedItemPosition());

        // From the mapping above (value 0 at position 1, 1 at 0, 2 at 2), profile position 0 saves
        // as 1 and mail position 2 saves as 2. The untouched contact spinner stays 1, which gives
        // {1, 1, 2}.
        profile.setSelection(0);
        mail.setSelection(2);
        screen.onBackPressed();
        // The save happens as the screen finishes, so the test waits for isFinishing before
        // reading the server.
        Backend.waitFor(screen::isFinishing);
        assertArrayEquals(new int[] {1, 1, 2}, serverPermissions(alice));
    }

    @Test
    public void aFailedReadSavesNothingOverTheServersValues() {
        Store.User alice = backend.signedIn("alice", "secret1");
        serverPermissions(alice)[0] = 2;
        // Every /IGetPermission call now fails, so the screen shows its empty view instead of the
        // content.
        backend.server.route("/IGetPermission", c -> c.fail(1, "unavailable"));
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        Backend.waitFor(() -> screen.findViewById(R.id.privacy_settings_empty).isShown());
        screen.onBackPressed();
        // settle gives any write time to reach the server; the array must still read as seeded,
        // with index 0 at 2 and the other two at the default 0.
        Backend.settle(300);
        assertTrue(screen.isFinishing());
        assertArrayEquals(new int[] {2, 0, 0}, serverPermissions(alice));
    }

    @Test
    public void signOutLogsOutRemovesTheAccountAndOpensLogin() throws Exception {
        // signIn is used instead of signedIn so that the issued token is kept, which lets the test
        // check afterwards that the server no longer knows it.
        String token = backend.signIn(backend.user("alice", "secret1"));
        assertEquals("alice", IGetMails.MailConfig.fromContext(RuntimeEnvironment.getApplication()).accountName);
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        Backend.waitFor(() -> screen.findViewById(R.id.content).isShown());
        screen.findViewById(R.id.settings_signout_tv).performClick();
        Backend.waitFor(screen::isFinishing);

        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // After sign-out, no "com.jaldelor" account is left on the device, Login is the next
        // activity, and the token no longer maps to a user.
        assertEquals(0, am.getAccountsByType("com.jaldelor").length);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertNull(backend.store.userByToken(token));

        // Signing in another user afterwards must make MailConfig report bob, so the mail config
        // is read from the current account and not kept from the first one.
        backend.signedIn("bob", "secret2");
        assertEquals("bob", IGetMails.MailConfig.fromContext(RuntimeEnvironment.getApplication()).accountName);
    }

    @Test
    public void theLoaderShowsAgainForASecondLoadAndHidesAfterIt() {
        // The loader is tested alone in a bare activity, with no server involved; its animation
        // callbacks are driven by hand to stand for time passing.
        com.jaldelor.views.ACCProgress loader = new com.jaldelor.views.ACCProgress(Robolectric.setupActivity(android.app.Activity.class));
        loader.startLoading();
        loader.setVisibility(android.view.View.GONE);        // the first answer came at once: the hide waits for steps
        for (int i = 0; i < 3; i++) { loader.onAnimationStart(); loader.onAnimationEnd(); }   // three steps: the fade begins
        android.view.animation.Animation fade = loader.getAnimation();
        fade.getTransformation(0, new android.view.animation.Transformation());
        fade.getTransformation(1000, new android.view.animation.Transformation());           // the fade ends
        // Once the fade has run to its end, the hide requested earlier takes effect.
        assertEquals(android.view.View.GONE, loader.getVisibility());

        loader.setVisibility(android.view.View.VISIBLE);     // a second load (the screen resumed)
        assertEquals(android.view.View.VISIBLE, loader.getVisibility());
        loader.setVisibility(android.view.View.GONE);        // its answer came
        assertEquals(android.view.View.GONE, loader.getVisibility());
    }
}
