/*
 * Covers the launcher, sign-in with name and password, automatic sign-in from a stored account, a
 * refused stored token and the form's validation rules. SignUpTest reuses the static helpers.
 * launch runs a Launcher until it finishes and returns the intent it started. next waits for a
 * given activity to be started and then builds it. loginForm reaches a Login with its form
 * visible, submit fills the form and taps it, and error reads a TextInputLayout's error text.
 * Assertions go to the account manager, the Backend store, the GTM shared preferences and the
 * queue of started intents.
 */
package com.jaldelor.login.activity;

import static com.jaldelor.testing.Backend.settle;
import static com.jaldelor.testing.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.jaldelor.R;
import com.jaldelor.activity.Launcher;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.testing.Backend;
import com.jaldelor.util.ToastUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Start, sign-in with name and password, automatic sign-in; the form rules. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule public Backend backend = new Backend();

    /** A launcher whose default container cannot be read. */
    public static class FailingLauncher extends Launcher {
        /**
         * The first test uses this launcher to check that Login still opens and that no
         * billing_enabled key is written.
         */
        @Override protected int getDefaultContainerId() { return 0; }
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** Starts the manifest's launcher and follows it to the activity it opens (waiting for the container). */
    public static Intent launch(Class<? extends Launcher> launcher) {
        Activity a = Robolectric.buildActivity(launcher).setup().get();
        // The launcher finishes once its work is done, and only then is the intent it started
        // available; getNextStartedActivity returns null if none was started.
        waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued for getNextStartedActivity below; the wait is needed
        // because the start comes from asynchronous work.
        waitFor(() -> { Intent i = shadowOf(from).peekNextStartedActivity(); return i != null && i.getComponent().getClassName().equals(type.getName()); });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Neither waits nor consumes, so it serves inside waitFor conditions and in negative
     * assertions.
     */
    static boolean started(Activity from, Class<?> type) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(type.getName());
    }

    /** Login with its form shown (a saved Google account gives the sign-in token). */
    static Login loginForm() {
        ToastUtil.saveGoogleAccount(app(), "someone@example.com");
        Login login = Robolectric.buildActivity(Login.class, launch(Launcher.class)).setup().get();
        waitFor(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Fills the form and taps the button (after ClickListener's 1.5 s debounce, when tapped before). */
    static void submit(Login login, String name, String password) {
        // The tag marks a button that was already tapped; another tap inside the 1.5 s debounce
        // would be dropped, so a repeat waits 1600 ms, and the first submit on a new Login does
        // not wait.
        if (login.findViewById(R.id.loginSubmit).getTag(R.id.loginSubmit) != null) settle(1600);
        login.findViewById(R.id.loginSubmit).setTag(R.id.loginSubmit, "tapped");
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginSubmit).performClick();
    }

    static String error(Activity a, int layout) {
        CharSequence e = ((TextInputLayout) a.findViewById(layout)).getError();
        // Returns null while no error is shown, so callers can poll it.
        return e == null ? null : e.toString();
    }

    /**
     * SignUpTest sets this property for Facebook sign-in; clearing it keeps a Facebook user id out
     * of these tests.
     */
    @Before public void noFacebook() { System.clearProperty("standin.facebook.userId"); }

    @Test public void launcherLoadsTheContainerAndOpensLogin() {
        Intent next = launch(Launcher.class);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(app().getSharedPreferences("GTM", 0).contains(app().getString(R.string.billing_enabled)));

        // The preferences are cleared so that the FailingLauncher check cannot pass on the key
        // written by the first launch.
        app().getSharedPreferences("GTM", 0).edit().clear().commit();
        next = launch(FailingLauncher.class);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertFalse(app().getSharedPreferences("GTM", 0).contains(app().getString(R.string.billing_enabled)));
    }

    @Test public void signsInStoresTheAccountAndSendsItsToken() {
        Store.User alice = backend.user("alice", "secret1");
        // The cached profile is cleared so the final assertion passes only if the profile was
        // fetched again after sign-in.
        com.jaldelor.api.account.IGetProfileEx.setCurrentProfile(null);
        Login login = loginForm();
        submit(login, "alice", "secret1");
        next(login, MainActivity.class);

        AccountManager am = AccountManager.get(app());
        Account[] accounts = am.getAccountsByType("com.jaldelor");
        assertEquals(1, accounts.length);
        assertEquals("alice", accounts[0].name);
        String token = am.peekAuthToken(accounts[0], "com.jaldelor");
        // assertSame requires the token kept in the account manager to map to the very user object
        // the store created.
        assertSame(alice, backend.store.userByToken(token));
        // the profile fetch after the login (a later call) passed the server's token check
        assertEquals("alice", com.jaldelor.api.account.IGetProfileEx.getCurrentProfile().getUserName());
    }

    @Test public void serverRefusalsAndFormRulesAreShown() {
        backend.user("alice", "secret1");
        Login login = loginForm();
        submit(login, "alice", "wrong1");
        // Server refusals arrive asynchronously: a wrong password is shown on the password layout
        // and an unknown name on the username layout.
        waitFor(() -> error(login, R.id.password_input_layout) != null);
        assertEquals(login.getString(R.string.errorIncorrectPassword, "alice"), error(login, R.id.password_input_layout));

        submit(login, "nobody", "secret1");
        waitFor(() -> error(login, R.id.username_input_layout) != null);
        assertEquals(login.getString(R.string.errorUsernameNotFound, "nobody"), error(login, R.id.username_input_layout));

        // a broken rule is shown at once and nothing is sent (the server would answer "not found")
        submit(login, "1abc", "secret1");
        // A rule error is set on the tap itself, so no wait is needed.
        assertEquals(login.getString(R.string.errorUsernameInvalidStartingChar), error(login, R.id.username_input_layout));
        // After 300 ms the same message remains and MainActivity has not started, which shows no
        // server call replaced it.
        settle(300);
        assertEquals(login.getString(R.string.errorUsernameInvalidStartingChar), error(login, R.id.username_input_layout));
        assertFalse(started(login, MainActivity.class));
    }

    @Test public void formRules() {
        // Each validate method returns 0 when valid, or else the string resource of the first
        // broken rule; "a!" gives errorBadPassword rather than errorShortPassword, so the
        // character check comes before length, and "ab cd" gives the spaces error rather than
        // errorUsernameInvalidChars.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(0, login.validatePassword("abc123"));
        assertEquals(R.string.errorNoPassword, login.validatePassword(""));
        assertEquals(R.string.errorBadPassword, login.validatePassword("a!"));
        assertEquals(R.string.errorShortPassword, login.validatePassword("ab"));
        // "abcdefghijklmnopq" has 17 characters, one beyond the longest accepted here.
        assertEquals(R.string.errorLongPassword, login.validatePassword("abcdefghijklmnopq"));
        assertEquals(0, login.validateUsername("a_b-c"));
        assertEquals(R.string.errorNoUserName, login.validateUsername(""));
        assertEquals(R.string.errorUsernameInvalidStartingChar, login.validateUsername("1abc"));
        assertEquals(R.string.errorUserNameHasSpaces, login.validateUsername("ab cd"));
        assertEquals(R.string.errorUsernameInvalidChars, login.validateUsername("a.b"));
        assertEquals(R.string.errorShortUsername, login.validateUsername("ab"));
        assertEquals(R.string.errorLongUsername, login.validateUsername("abcdefghijklmnopq"));
    }

    @Test public void aStoredAccountSignsInByItself() {
        backend.signedIn("alice", "secret1");
        // The stored account takes Login straight to MainActivity; the form stays hidden.
        Login login = Robolectric.buildActivity(Login.class, launch(Launcher.class)).setup().get();
        next(login, MainActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
    }
    @Test public void aRefusedStoredTokenAsksForTheGoogleAccountOnce() {
        backend.user("alice", "secret1");
        AccountManager am = AccountManager.get(app());
        Account a = new Account("alice", "com.jaldelor");
        am.addAccountExplicitly(a, "secret1", null);
        // The account carries the token "stale", which per this test's name the server refuses.
        am.setAuthToken(a, "com.jaldelor", "stale");
        Login login = Robolectric.buildActivity(Login.class, launch(Launcher.class)).setup().get();
        // Wait for the first start for result, then settle so that any repeated picker start would
        // also be queued.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        settle(500);
        int pickers = 0;
        // Drain every started intent and count only the account picker action; exactly one must be
        // found.
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
            if ("com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(i.getAction())) pickers++;
        assertEquals(1, pickers);
    }
}
