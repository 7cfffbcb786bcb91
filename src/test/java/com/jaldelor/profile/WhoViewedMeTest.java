/*
 * Tests the screen that lists who viewed the signed-in user's profile, against the stub server
 * that the Backend rule starts fresh for each test. openWithViewsBy records one view per viewer in
 * the server store and builds the activity. It then finds the list inside the fragment at
 * R.id.single_fragment and idles until the adapter holds one row per viewer. rowName reads the
 * username text of a row that the adapter builds. The two tests differ only in whether the user is
 * marked VIP, and that has to happen before openWithViewsBy opens the screen.
 */
package com.jaldelor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.profile.activity.WhoViewedMe;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class WhoViewedMeTest {
    @Rule public Backend backend = new Backend();

    private WhoViewedMe activity;
    private ListView list;

    /**
     * Views must be stored before the activity is built, because the screen loads its list during
     * setup; each viewer is created as a new user with the same password.
     */
    private void openWithViewsBy(Store.User me, String... viewers) {
        for (String v : viewers) backend.store.recordView(backend.user(v, "secret9"), me);
        activity = Robolectric.buildActivity(WhoViewedMe.class).setup().get();
        list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.single_fragment)).getListView();
        Backend.waitFor(() -> list.getAdapter().getCount() == viewers.length);
    }

    private String rowName(int position) {
        // Passing null as the convertView makes the adapter inflate a fresh row, so the text read
        // does not depend on which rows the list has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.username)).getText().toString();
    }

    @Test
    public void hiddenViewersShowTheVipPromptAndCannotBeOpened() {
        Store.User alice = backend.signedIn("alice", "secret1");
        openWithViewsBy(alice, "bob", "carol");

        // For a non-VIP user, row 0 shows the VIP prompt string in place of a name, and clicking
        // it starts no activity.
        assertEquals(activity.getString(R.string.vip_to_see_who_viewed), rowName(0));
        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVipSeesTheViewersLatestFirstAndOpensTheirProfiles() {
        Store.User alice = backend.signedIn("alice", "secret1");
        backend.store.markVip(alice);
        openWithViewsBy(alice, "bob", "carol");

        // Views stored as bob and then carol come back latest first, so carol is row 0. Clicking
        // row 1 opens a profile whose EXTRA_USERNAME is "bob".
        assertEquals("carol", rowName(0));
        assertEquals("bob", rowName(1));
        shadowOf(list).performItemClick(1);
        assertEquals("bob", shadowOf(activity).getNextStartedActivity().getStringExtra(ProfileFetcher.EXTRA_USERNAME));
    }
}
