/*
 * Checks that a server message is shown once. The message is queued in the Backend rule's store. A
 * signed-in user's request brings it back, and the app starts SystemMessageActivity, whose dialog
 * shows the English text. A second request that carries the same message starts no screen.
 */
package com.jaldelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import com.jaldelor.R;
import com.jaldelor.common.ui.SystemMessageActivity;
import com.jaldelor.testing.Backend;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.views.AirGProfileImageView;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest {
    @Rule public Backend backend = new Backend();

    @Test
    public void aMessageInTheHeaderIsShownOnceInItsDialog() throws Exception {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        // The "message" value is itself a JSON string keyed by language, and the dialog is
        // expected to show its "en" entry.
        backend.store.serverMessages.add(new JSONObject().put("id", "m7").put("type", "info")
                .put("message", "{\"en\":\"Maintenance tonight\"}"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Emptied so that the avatar load below is not answered from a cache left by an earlier
        // test and really makes a request.
        ImageFileUtil.cache.clear();

        // any request of the app carries the header back; the avatar's image-info call is one
        new AirGProfileImageView(activity).loadProfileImage(activity, "bob", true);
        // A one-element array lets the lambda keep the intent it found, because a lambda can
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SystemMessageActivity.class.getName(), started[0].getComponent().getClassName());

        // The started screen is built from its own intent, and idling the main looper lets it show
        // its dialog before the text is read.
        Robolectric.buildActivity(SystemMessageActivity.class, started[0]).setup();
        ShadowLooper.idleMainLooper();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.system_message_message);
        assertEquals("Maintenance tonight", text.getText().toString());

        // the next answer carries the same message: it is not shown again
        new AirGProfileImageView(activity).loadProfileImage(activity, "alice", true);
        // Nothing here can be awaited, so a fixed settle period gives the second answer time to
        // arrive before the test checks that no screen started.
        Backend.settle(1500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
