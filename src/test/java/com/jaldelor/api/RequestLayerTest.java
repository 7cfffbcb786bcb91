/*
 * Exercises the request classes through the shared RequestManager against the stub server. Both
 * callbacks write into one slot: the parsed response on success, or the status code as an Integer
 * on failure. send() clears the slot, queues the request and waits until either callback has
 * written. The tests cover password login and sending its token through AccountManager, the error
 * code for a wrong password, and how profile fields on the server map to Profile getters.
 */
package com.jaldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.LoginApi;
import com.jaldelor.api.account.LoginResponse;
import com.jaldelor.api.account.ProfileRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The request layer against the stub server: sign-in, the token on later calls, error codes, the profile parse. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    @Rule public Backend backend = new Backend();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds the outcome of the latest request; send() empties it first so an earlier result cannot
     * end the next wait.
     */
    private final Object[] result = new Object[1];

    private <T> ResultCallback<T> onResult() {
        return new ResultCallback<T>() {
            @Override public Activity getActivity() { return activity; }
            @Override public void onResult(T r) { result[0] = r; }
        };
    }

    private final ErrorCallback onError = new ErrorCallback() {
        @Override public Activity getActivity() { return activity; }
        // Only the status code is kept, so failures are asserted against plain ints such as 401.
        @Override public void onFailure(VolleyError error, int statusCode) { result[0] = statusCode; }
    };

    private Object send(Request<?> request) {
        result[0] = null;
        RequestManager.getInstance(activity).add(request);
        Backend.waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Builds a profile request for one user name with the screens' labels and the test's shared
     * callbacks.
     */
    private IGetProfileEx.ProfileRequest profileOf(String name) {
        return new IGetProfileEx.ProfileRequest(new IGetProfileEx.ProfileUrl(name), name,
                IGetProfileEx.ProfileLabels.getInstance(activity), onResult(), onError);
    }

    @Test
    public void passwordLoginGivesTheTokenThatLaterCallsSend() {
        Store.User alice = backend.user("alice", "secret1");
        // Before any account exists the profile call fails, and the 401 stored by onFailure
        // becomes the result.
        assertEquals("no account yet: the server refuses", 401, send(profileOf("alice")));

        LoginResponse login = (LoginResponse) send(new ProfileRequest(new LoginApi("alice", "secret1"), onResult(), onError));
        assertTrue(login.success);
        assertEquals("alice", login.json.optString("username"));
        // The login response's userName field holds the token: the store, read under its lock,
        // maps it back to the same user.
        synchronized (backend.store) { assertEquals(alice, backend.store.userByToken(login.userName)); }

        // what Login does with the answer: the account and its token in AccountManager
        Account account = new Account("alice", "com.jaldelor");
        // Storing an account and that token under the app's account type is enough for the next
        // profile call to succeed.
        AccountManager.get(activity).addAccountExplicitly(account, null, null);
        AccountManager.get(activity).setAuthToken(account, "com.jaldelor", login.userName);
        assertTrue(((IGetProfileEx.ProfileResponse) send(profileOf("alice"))).success);
    }

    @Test
    public void wrongPasswordComesBackAs1102() {
        backend.user("alice", "secret1");
        LoginResponse login = (LoginResponse) send(new ProfileRequest(new LoginApi("alice", "nope"), onResult(), onError));
        assertFalse(login.success);
        assertEquals(1102, login.errorCode);
    }

    @Test
    public void profileFetchParsesWhatTheScreensRead() {
        backend.signedIn("alice", "secret1");
        // Profile fields are given as key and value pairs. Sex 1 must read as Female, and city
        // plus country must form one comma-separated location.
        backend.user("bob", "secret2", "age", "25", "PF_sex", "1", "PF_city", "Paris", "PF_country", "France", "PF_status", "hi there");
        IGetProfileEx.Profile bob = ((IGetProfileEx.ProfileResponse) send(profileOf("bob"))).profile;
        assertEquals("bob", bob.getUserName());
        assertEquals("25", bob.getAge());
        assertEquals("Paris, France", bob.getLocation());
        assertEquals("hi there", bob.getStatus());
        assertEquals("Female", bob.getGender(activity));
        assertFalse(bob.isFriend());
        assertFalse(bob.isVip());
        assertEquals(0, bob.getAlbum().length);
    }

    @Test
    public void aLocationWithoutCountryHasNoTrailingComma() {
        backend.signedIn("alice", "secret1");
        // With only a city stored, the location is the city alone.
        backend.user("bob", "secret2", "PF_city", "Paris");
        IGetProfileEx.Profile bob = ((IGetProfileEx.ProfileResponse) send(profileOf("bob"))).profile;
        assertEquals("Paris", bob.getLocation());
    }
}
