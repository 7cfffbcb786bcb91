/*
 * Checks the user-search filter screen. The choices made in its spinners, checkbox and name field
 * come back as the result bundle and are kept in shared preferences, and that bundle filters a
 * real search against the stub server. search sends a SearchUserRequest through the app's
 * RequestManager and waits until the result callback has collected the names; an error fails the
 * test from inside the error callback. Reopening the screen shows the kept choices, and Clear
 * resets them to empty or default values.
 */
package com.jaldelor.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldelor.R;
import com.jaldelor.api.account.GetUsersResponse;
import com.jaldelor.api.account.SearchUserParams;
import com.jaldelor.api.account.SearchUserRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.search.activity.SearchFilter;
import com.jaldelor.search.ui.SearchFilterFragment;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    @Rule public Backend backend = new Backend();

    /**
     * Sends filters as a user search and returns each result user's userName, in the order the
     * server gives them.
     */
    private List<String> search(Activity context, Bundle filters) {
        List<String> names = new ArrayList<>();
        boolean[] done = {false};
        RequestManager.getInstance(context).add(new SearchUserRequest(new SearchUserParams(true, 0, 10, filters),
                new ResultCallback<GetUsersResponse>() {
                    @Override public Activity getActivity() { return context; }
                    @Override public void onResult(GetUsersResponse result) {
                        for (HashMap<String, String> u : result.users) names.add(u.get("userName"));
                        done[0] = true;
                    }
                }, new ErrorCallback() {
                    // Any error is thrown as an assertion, carrying the HTTP status, so a failed
                    // search shows up as a test failure with its cause.
                    @Override public void onError(com.android.volley.VolleyError e, int status) { throw new AssertionError("search failed " + status, e); }
                }));
        Backend.waitFor(() -> done[0]);
        return names;
    }

    @Test
    public void theChosenFiltersAreKeptAndSentWithTheSearch() {
        backend.signedIn("alice", "secret1");
        // bonnie matches every filter, and each other user misses exactly one: abbo the name
        // prefix, bobby the online flag, and boris the sex.
        String[] same = {"age", "28", "PF_sex", "1", "PF_country", "Canada", "PF_language", "2", "online", "1"};
        backend.user("bonnie", "secret2", same);
        backend.user("abbo", "secret3", same);                                   // name does not start with "bo"
        backend.user("bobby", "secret4", "age", "28", "PF_sex", "1", "PF_country", "Canada", "PF_language", "2", "online", "0");
        backend.user("boris", "secret5", "age", "28", "PF_sex", "0", "PF_country", "Canada", "PF_language", "2", "online", "1");

        Activity activity = Robolectric.buildActivity(SearchFilter.class).setup().get();
        ((Spinner) activity.findViewById(R.id.sexSeekingSex)).setSelection(1);   // women
        ((Spinner) activity.findViewById(R.id.age)).setSelection(2);             // 25-34
        ((Spinner) activity.findViewById(R.id.country)).setSelection(2);         // Canada
        ((Spinner) activity.findViewById(R.id.language)).setSelection(1);        // French, server id 2
        // settle lets the spinners' selection handling record the choices before the form is read.
        Backend.settle(100);
        CheckBox online = activity.findViewById(R.id.search_online_now);
        // With nothing kept yet, the online box starts unchecked.
        assertEquals(false, online.isChecked());
        online.setChecked(true);
        ((EditText) activity.findViewById(R.id.search_username)).setText("bo");
        // Search returns the filters as the activity result and finishes at once, without
        // contacting the server.
        activity.findViewById(R.id.search).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle sent = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("1", sent.getString("PF_sex"));
        assertEquals("25-34", sent.getString("DPF_age"));
        assertEquals("Canada", sent.getString("PF_country"));
        assertEquals("2", sent.getString("PF_language"));
        assertEquals("1", sent.getString("DPF_online"));
        // The name is sent as the prefix pattern "bo%", which is why abbo is left out of the
        // search.
        assertEquals("bo%", sent.getString("DPF_username~"));
        SharedPreferences prefs = activity.getSharedPreferences("acc3_searchPreferences", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("PF_language", null)); // the spinner position is kept
        // The online choice is kept as "1", so the next visit shows the box checked.
        assertEquals("1", prefs.getString("DPF_online", null));

        // Both the returned bundle and the one that loadFilters rebuilds from preferences find
        // only bonnie, so the kept spinner positions map back to the same server values.
        assertEquals(java.util.Collections.singletonList("bonnie"), search(activity, sent));
        assertEquals(java.util.Collections.singletonList("bonnie"), search(activity, SearchFilterFragment.loadFilters(activity)));

        // Reopened, the screen shows the kept filters; Clear empties them.
        Activity again = Robolectric.buildActivity(SearchFilter.class).setup().get();
        Backend.settle(100);
        CheckBox box = again.findViewById(R.id.search_online_now);
        assertTrue(box.isChecked());
        assertEquals("bo", ((EditText) again.findViewById(R.id.search_username)).getText().toString());
        again.findViewById(R.id.clear).performClick();
        Backend.settle(100);
        // Clear resets the same checkbox instance in place.
        assertEquals(false, box.isChecked());
        again.findViewById(R.id.search).performClick();
        Bundle cleared = shadowOf(again).getResultIntent().getExtras();
        // After Clear, online is sent as "0", the name as an empty string with no %, the country
        // as "All", and sex as empty.
        assertEquals("0", cleared.getString("DPF_online"));
        assertEquals("", cleared.getString("DPF_username~"));
        assertEquals("All", cleared.getString("PF_country"));
        assertEquals("", cleared.getString("PF_sex"));
    }
}
