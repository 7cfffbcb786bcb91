/*
 * Checks that a status typed into StatusDialogFragment is saved on the server and comes back in a
 * later profile fetch. A Target fragment receives the dialog's result under request code 9090, and
 * the test reads the sent fields from that result's Intent. It then sends its own ProfileRequest
 * through RequestManager and waits for the callback to fill a holder array.
 */
package com.jaldelor.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.fragments.StatusDialogFragment;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.testing.Backend;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatusDialogTest {
    @Rule public Backend backend = new Backend();

    /**
     * Keeps only a result delivered with request code 9090, the code the dialog is given below.
     * Any other result is ignored, so the fields stay at 0 and null.
     */
    public static class Target extends Fragment {
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 9090) { this.resultCode = resultCode; this.data = data; }
        }
    }

    @Test
    public void savedStatusIsShownByTheNextProfileFetch() {
        backend.signedIn("alice", "secret1");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Target target = new Target();
        // commitNow attaches the fragment at once, so it is already in the manager when it becomes
        // the dialog's target.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        StatusDialogFragment status = new StatusDialogFragment();
        status.setTargetFragment(target, 9090);
        status.show(activity.getSupportFragmentManager(), "status");
        // Idling runs the show transaction, so getDialog() below returns the created dialog.
        ShadowLooper.idleMainLooper();

        Dialog dialog = status.getDialog();
        ((EditText) dialog.findViewById(R.id.profile_status_edit_text)).setText("Feeling\n\tgreat");
        dialog.findViewById(R.id.profile_status_submit).performClick();
        // The dialog reports RESULT_OK only after the save answers, so this wait also waits for
        // the backend.
        Backend.waitFor(() -> target.resultCode == Activity.RESULT_OK);
        ArrayList<IGetProfileEx.Field> sent = target.data.getParcelableArrayListExtra("new_status");
        assertEquals("Feeling great", sent.get(0).getValue());

        // A one-element holder, because the anonymous callback can capture only effectively final
        // locals.
        IGetProfileEx.Profile[] fetched = new IGetProfileEx.Profile[1];
        RequestManager.getInstance(activity).add(new IGetProfileEx.ProfileRequest(new IGetProfileEx.ProfileUrl("alice"), "alice",
                IGetProfileEx.ProfileLabels.getInstance(activity), new ResultCallback<IGetProfileEx.ProfileResponse>() {
                    @Override public Activity getActivity() { return activity; }
                    @Override public void onResult(IGetProfileEx.ProfileResponse r) { fetched[0] = r.profile; }
                }, new ErrorCallback() {}));
        // The fetch reads the status back from the backend, which shows the save reached the
        // server and not just the result intent.
        Backend.waitFor(() -> fetched[0] != null);
        assertEquals("Feeling great", fetched[0].getStatus());
    }
}
