/*
 * Covers sign-up with its name checks, Facebook sign-in and sign-up, and the date-of-birth screen,
 * reusing SignInTest's static helpers. signUp fills and taps the sign-up form with the same
 * debounce tagging as SignInTest.submit. pickDate drives the DatePickerFragment's confirmation
 * dialog. dateOfBirth takes a DateOfBirth screen from a too-young date to a valid one and hands
 * its result back to the activity that started it. The Facebook user id is passed through a system
 * property that is cleared after each test.
 */
package com.jaldelor.login.activity;

import static com.jaldelor.login.activity.SignInTest.*;
import static com.jaldelor.testing.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.dateofbirth.DatePickerFragment;
import com.jaldelor.onboarding.Onboarding;
import com.jaldelor.testing.Backend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import stubserver.Store;

/** Sign-up, Facebook sign-in and sign-up, date of birth. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule public Backend backend = new Backend();

    @After public void noFacebook() { System.clearProperty("standin.facebook.userId"); }

    static void signUp(SignUp s, String name, String password) {
        ((EditText) s.findViewById(R.id.username)).setText(name);
        // A null password leaves the field untouched, as the Facebook sign-up needs.
        if (password != null) ((EditText) s.findViewById(R.id.password)).setText(password);
        if (s.findViewById(R.id.signup_submit).getTag(R.id.signup_submit) != null) Backend.settle(1600);
        s.findViewById(R.id.signup_submit).setTag(R.id.signup_submit, "tapped");
        s.findViewById(R.id.signup_submit).performClick();
    }

    /** Picks a date in DobFragment's picker and confirms it (after cancelling a first confirmation when asked). */
    static void pickDate(DateOfBirth dob, int yearsAgo, boolean cancelFirst) {
        dob.findViewById(R.id.fire_dob).performClick();
        Backend.settle(100);
        DatePickerFragment picker = (DatePickerFragment) dob.getSupportFragmentManager().findFragmentByTag("dobPicker");
        // Each round calls onDateSet directly to bring up the confirmation and presses a button:
        // negative then positive with cancelFirst, else positive only; month 0 and day 1 make
        // January 1.
        for (int button : cancelFirst ? new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE} : new int[] {DialogInterface.BUTTON_POSITIVE}) {
            picker.onDateSet(new DatePicker(dob), Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            Backend.settle(100);
        }
        // Dismissing the picker lets a later pickDate open a new one under the same tag.
        picker.dismiss();
        Backend.settle(100);
    }

    /** DateOfBirth for a user with no age: too young first, then a valid date (a cancelled confirmation asks again). */
    static void dateOfBirth(Login login, Store.User u) {
        // Consumes the DateOfBirth request the caller started for result; the same intent routes
        // the result back at the end.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        DateOfBirth dob = Robolectric.buildActivity(DateOfBirth.class, asked).setup().get();
        pickDate(dob, 10, false);
        // The message must carry minimumAge() - 10, the years still missing for a date 10 years
        // ago.
        int tooYoung = com.jaldelor.dateofbirth.DobFragment.minimumAge() - 10;
        assertEquals(dob.getResources().getQuantityString(R.plurals.dobErrorToYoung, tooYoung, tooYoung),
                ((TextView) dob.findViewById(R.id.msg_alert_dob)).getText().toString());
        assertNull(u.birthday);

        pickDate(dob, 30, true);
        waitFor(() -> u.birthday != null);
        // January 1, 30 years back, is stored as year-1-1 with no zero padding.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 30) + "-1-1", u.birthday);
        // Once the birthday is saved, another tap finishes the screen, and its result is passed to
        // the caller by hand.
        dob.findViewById(R.id.fire_dob).performClick();
        assertTrue(dob.isFinishing());
        shadowOf(login).receiveResult(asked, shadowOf(dob).getResultCode(), shadowOf(dob).getResultIntent());
    }

    @Test public void signUpRefusesTakenAndRudeNamesThenAsksTheBirthdayAndOnboards() {
        backend.user("bob", "secret2");
        Login login = loginForm();
        login.findViewById(R.id.createAccount).performClick();
        // Sign-up is started for result from Login's create-account button.
        SignUp s = Robolectric.buildActivity(SignUp.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();

        signUp(s, "bob", "secret3");
        waitFor(() -> error(s, R.id.username_input_layout) != null);
        assertEquals(s.getString(R.string.errorUsernameTaken, "bob"), error(s, R.id.username_input_layout));
        signUp(s, "damnit", "secret3");
        // The "taken" error is already set, so the wait asserts on the exact profanity message
        // instead of any non-null error.
        waitFor(() -> s.getString(R.string.errorUsernameProfane, "damnit").equals(error(s, R.id.username_input_layout)));

        signUp(s, "carol", "secret3");
        waitFor(() -> started(s, DateOfBirth.class));
        // The store holds carol with her password before any birthday is given.
        Store.User carol = backend.store.user("carol");
        assertEquals("secret3", carol.password);
        dateOfBirth(s, carol);
        assertTrue(started(s, Onboarding.class));
    }

    @Test public void facebookSignsInALinkedUserAndSignsUpANewOne() {
        Store.User dave = backend.user("dave", "secret4");
        dave.fbId = "fb42";
        // The property makes the Facebook login report fb42, the id linked to dave.
        System.setProperty("standin.facebook.userId", "fb42");
        Login login = loginForm();
        login.findViewById(R.id.loginFacebook).performClick();
        next(login, MainActivity.class);

        // Removing dave's stored account and the Facebook token keeps the next Login from signing
        // in by itself; fb77 belongs to no user, so sign-up follows.
        android.accounts.AccountManager.get(login).removeAccountExplicitly(new android.accounts.Account("dave", "com.jaldelor"));
        com.facebook.AccessToken.setCurrentAccessToken(null);
        System.setProperty("standin.facebook.userId", "fb77");
        Login again = loginForm();
        again.findViewById(R.id.loginFacebook).performClick();
        waitFor(() -> started(again, SignUp.class));
        SignUp s = Robolectric.buildActivity(SignUp.class, shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        signUp(s, "erin", null);
        waitFor(() -> started(s, DateOfBirth.class));
        // The new user is stored with the Facebook id that started the sign-up.
        assertEquals("fb77", backend.store.user("erin").fbId);
    }

    @Test public void aDefaultDateWithoutADayOpensThePickerOnToday() {
        backend.signedIn("carol", "secret3");
        // "1990-5" has no day, and the picker must then open on the current year rather than 1990.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("GTM", 0).edit().putString("picker_default_date", "1990-5").commit();
        DateOfBirth dob = Robolectric.buildActivity(DateOfBirth.class).setup().get();
        dob.findViewById(R.id.fire_dob).performClick();
        Backend.settle(100);
        DatePickerFragment picker = (DatePickerFragment) dob.getSupportFragmentManager().findFragmentByTag("dobPicker");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), ((android.app.DatePickerDialog) picker.getDialog()).getDatePicker().getYear());
    }
}
