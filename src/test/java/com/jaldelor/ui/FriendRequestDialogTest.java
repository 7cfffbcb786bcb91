/*
 * Tests FriendRequestDialog against the stub server. sendFrom shows the dialog for user "bob",
 * types the message and presses the positive button. Its callback copies the success params into
 * sent and stores a failure's error code in failureCode. Those fields are written only when the
 * request answers, so the tests poll them with Backend.waitFor. Each test checks both what the
 * caller is told and the toast the user sees.
 */
package com.jaldelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.app.AppCompatActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;
import com.jaldelor.testing.Backend;
import com.jaldelor.views.FriendRequestDialog;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestDialogTest {
    @Rule public Backend backend = new Backend();

    private final HashMap<String, String> sent = new HashMap<>();
    /**
     * This stays 0 until onFailure runs, and the tests wait for a nonzero value, so a failure
     * reported with code 0 would go unseen.
     */
    private int failureCode;

    private void sendFrom(AppCompatActivity activity, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", "bob");
        FriendRequestDialog.showFriendRequestDialog(params, activity, null, new FriendRequestDialog.FriendRequestCallback() {
            @Override public void onSuccess(HashMap<String, String> p) { sent.putAll(p); }
            @Override public void onFailure(HashMap<String, String> p, int errorCode) { failureCode = errorCode; }
        });
        // The dialog that showFriendRequestDialog just opened is the latest one Robolectric
        // recorded; it is cast to MaterialDialog to reach its text input.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(message);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void requestReachesTheServerAndARepeatIsAlreadySent() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        sendFrom(activity, "hello bob");
        // The success params include the userName that sendFrom passed in, so that key marks the
        // moment the callback ran.
        Backend.waitFor(() -> sent.containsKey("userName"));
        // The server stores the request under sender and receiver along with its message text.
        Store.FriendRequest request = backend.store.friendRequest("alice", "bob");
        assertNotNull(request);
        assertEquals("hello bob", request.msg);
        assertEquals(activity.getString(R.string.send_friend_request_success), ShadowToast.getTextOfLatestToast());

        // A second request to the same user is refused with code -1062 and shows the "repeat"
        // toast instead of the success one.
        sendFrom(activity, "again");
        Backend.waitFor(() -> failureCode != 0);
        assertEquals(-1062, failureCode);
        assertEquals(activity.getString(R.string.send_friend_request_repeat), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void aRefusedRequestIsReportedToTheCallerAndTheUser() {
        backend.signedIn("alice", "secret1");                                   // no user "bob" on the server
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        sendFrom(activity, "hello bob");
        Backend.waitFor(() -> failureCode != 0);
        // When the receiver does not exist on the server, the failure code is 1000 and the generic
        // error toast is shown.
        assertEquals(1000, failureCode);
        assertEquals(activity.getString(R.string.send_friend_request_error), ShadowToast.getTextOfLatestToast());
    }
}
