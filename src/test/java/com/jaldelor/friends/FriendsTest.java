/*
 * Drives the friends screen's tabs against the stub server. Each test seeds users, friendships,
 * requests or blocked names into the store, opens the screen, and finds a tab's fragment by its
 * type or by its mode argument. It then waits until rows are laid out, clicks row buttons, and
 * checks both the adapter and the store. Friend rows are read through laid-out recycler view
 * holders. The blocked list is a ListView whose adapter builds rows on demand, and asking it for
 * the loading row's view is what fetches the next page. Host shows the home-page variant of the
 * friend list on its own.
 */
package com.jaldelor.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule public Backend backend = new Backend();

    /** A plain host for the main screen's first tab. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, because AppCompatActivity requires
            // an AppCompat theme.
            setTheme(R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment at once, so its views exist as soon as setup
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FriendListFragment.newInstance("home_page")).commitNow();
        }
    }

    /**
     * The screen last opened by a test, kept so that started intents can be read from it.
     */
    private AppCompatActivity activity;

    /**
     * Opens a fresh Friends screen and waits until the FriendListFragment whose mode argument
     * matches has a view; the one-element array lets the lambda hand back what it found.
     */
    private View tab(String mode) {
        activity = Robolectric.buildActivity(Friends.class).setup().get();
        View[] found = {null};
        Backend.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof FriendListFragment && mode.equals(f.getArguments().getString("mode"))) found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    private static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // Waits until both the adapter count and the laid-out children match, so row can fetch a
        // view holder for every position.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position, int viewId) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A viewId of 0 means the row view itself.
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position, R.id.list_item_friend_username)).getText().toString();
    }

    @Test
    public void myFriendsAreListedAndARowOpensTheProfile() {
        // carol and bob are alice's friends and dave is not; bob is listed first even though carol
        // was added first. carol's age 25 and PF_sex 1 show as "25 F", while bob, created without
        // profile fields, shows "30 " with an empty gender part.
        Store.User alice = backend.signedIn("alice", "secret1");
        backend.store.makeFriends(alice, backend.user("carol", "secret3", "age", "25", "PF_sex", "1", "PF_status", "Sunny"));
        backend.store.makeFriends(alice, backend.user("bob", "secret2"));
        backend.user("dave", "secret4");

        RecyclerView list = rows(tab("my_friends"), R.id.friend_list, 2);
        assertEquals("bob", name(list, 0));
        assertEquals("carol", name(list, 1));
        assertEquals("25 F", ((TextView) row(list, 1, R.id.list_item_friend_age_gender)).getText().toString());
        assertEquals("Sunny", ((TextView) row(list, 1, R.id.list_item_friend_feeling)).getText().toString());
        assertEquals("30 ", ((TextView) row(list, 0, R.id.list_item_friend_age_gender)).getText().toString());

        // Tapping the row itself opens the profile screen with that friend's username.
        row(list, 1, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileFetcher.class.getName(), next.getComponent().getClassName());
        assertEquals("carol", next.getStringExtra(ProfileFetcher.EXTRA_USERNAME));
    }

    @Test
    public void receivedRequestsAreAcceptedOrDeniedAndSentOnesCancelled() {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2"), carol = backend.user("carol", "secret3");
        Store.User dave = backend.user("dave", "secret4");
        // Two requests reach alice, bob's with a message and carol's without, and alice sends one
        // to dave; the received list puts carol before bob.
        backend.store.addFriendRequest(bob, alice, "hi alice");
        backend.store.addFriendRequest(carol, alice, "");
        backend.store.addFriendRequest(alice, dave, "");

        View root = tab("friendship_requests");
        RecyclerView received = rows(root, R.id.friend_list, 2), sent = rows(root, R.id.friend_list_sent, 1);
        assertEquals("carol", name(received, 0));
        assertEquals("hi alice", ((TextView) row(received, 1, R.id.list_item_friend_request_message)).getText().toString());
        assertEquals("dave", name(sent, 0));

        // The primary button on bob's row accepts the request: the row leaves and the store
        // records the friendship.
        row(received, 1, R.id.list_item_friend_action_button).performClick();
        Backend.waitFor(() -> received.getAdapter().getItemCount() == 1);
        assertTrue(backend.store.areFriends(alice, bob));
        // carol's row, now at position 0, is denied with the secondary button, which deletes the
        // request without creating a friendship.
        row(received, 0, R.id.list_item_friend_action_button_secondary).performClick();
        Backend.waitFor(() -> received.getAdapter().getItemCount() == 0);
        assertNull(backend.store.friendRequest("carol", "alice"));
        assertFalse(backend.store.areFriends(alice, carol));
        // Cancelling the only sent request hides the sent section, and since no received rows
        // remain, the empty message shows.
        row(sent, 0, R.id.list_item_friend_action_button).performClick();
        Backend.waitFor(() -> sent.getAdapter().getItemCount() == 0);
        assertNull(backend.store.friendRequest("alice", "dave"));
        assertEquals(View.GONE, root.findViewById(R.id.friend_list_sent_section).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.friend_list_empty).getVisibility());
    }

    @Test
    public void blockedUsersArePagedAndUnblockRemovesTheRow() {
        Store.User alice = backend.signedIn("alice", "secret1");
        // Twelve blocked names, user00 to user11; the zero padding keeps name order and position
        // order the same.
        for (int i = 0; i < 12; i++) alice.blocked.add(backend.user(String.format("user%02d", i), "secret").name);

        activity = Robolectric.buildActivity(Friends.class).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ListView[] list = {null};
        Backend.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof BlockedUsersFragment) list[0] = ((BlockedUsersFragment) f).getListView();
            return list[0] != null && list[0].getAdapter().getCount() == 11; // 10 rows + the loading row
        });
        ListAdapter adapter = list[0].getAdapter();
        adapter.getView(10, null, list[0]); // scrolling to the loading row asks for the next page
        // After the second page the count is 13: twelve names plus one trailing row, with user11
        // the last name at index 11.
        Backend.waitFor(() -> adapter.getCount() == 13 && "user11".equals(((com.jaldelor.api.account.ContactEntry) adapter.getItem(11)).targetName));

        // The row for position 3 is built straight from the adapter. Unblocking removes user03
        // from alice's set, and the rows below move up, so user04 takes index 3 and the count
        // drops to 12.
        View row = adapter.getView(3, null, list[0]);
        assertEquals("user03", ((TextView) row.findViewById(R.id.list_item_blocked_user_username)).getText().toString());
        row.findViewById(R.id.list_item_blocked_user_unblock).performClick();
        Backend.waitFor(() -> adapter.getCount() == 12);
        assertFalse(alice.blocked.contains("user03"));
        assertEquals("user04", ((com.jaldelor.api.account.ContactEntry) adapter.getItem(3)).targetName);
    }

    @Test
    public void theHomePageListsFriendsWithAnAirmailButton() {
        Store.User alice = backend.signedIn("alice", "secret1");
        // The controller is kept so the test can pause and resume the host.
        org.robolectric.android.controller.ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        View root = host.findViewById(R.id.friend_list_empty).getRootView();
        // With no friends, the home list shows its home-page empty text.
        Backend.waitFor(() -> root.findViewById(R.id.friend_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.friends_home_empty),
                ((TextView) root.findViewById(R.id.friend_list_empty)).getText().toString());

        backend.store.makeFriends(alice, backend.user("bob", "secret2"));
        // The friendship is added only in the store, so the test pauses and resumes the host to
        // make the list show bob.
        controller.pause().resume();
        RecyclerView list = rows(root, R.id.friend_list, 1);
        // On the home page a row's action button opens an airmail thread to that friend.
        row(list, 0, R.id.list_item_friend_action_button).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.jaldelor.airmail.activity.AirmailThread", next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("username"));
    }

    @Test
    public void afterAPullToRefreshTheNextPageFollowsTheLoadedRows() throws Exception {
        BlockedUsersFragment blocked = blockedTabOf(25);
        ListAdapter adapter = blocked.getListView().getAdapter();
        // Given 25 blocked users, the first page again brings no new rows; a count of 21 then
        // means the next request fetched names 10 to 19, after the loaded ten, rather than the
        // first page again.
        Backend.pullToRefresh(blocked.getSwipeRefreshLayout());
        Backend.settle(500);                                    // the first page again: no new rows
        adapter.getView(10, null, blocked.getListView());       // the loading row asks for the next page
        Backend.waitFor(() -> adapter.getCount() == 21);
    }

    /** Signs alice in with that many blocked users and opens the blocked tab at its first page. */
    private BlockedUsersFragment blockedTabOf(int users) {
        Store.User alice = backend.signedIn("alice", "secret1");
        for (int i = 0; i < users; i++) alice.blocked.add(backend.user(String.format("user%02d", i), "secret").name);
        activity = Robolectric.buildActivity(Friends.class).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        BlockedUsersFragment[] blocked = {null};
        Backend.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof BlockedUsersFragment) blocked[0] = (BlockedUsersFragment) f;
            // 11 is the first page of ten plus the loading row.
            return blocked[0] != null && blocked[0].getListView().getAdapter().getCount() == 11;
        });
        return blocked[0];
    }

    @Test
    public void aFailedBlockedPageCanBeAskedForAgain() throws Exception {
        ListView list = blockedTabOf(12).getListView();
        ListAdapter adapter = list.getAdapter();
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // The route is swapped so that each address-list request fails and is counted.
        backend.server.route("/IGetAddressListEx", c -> { asked.incrementAndGet(); c.fail(1, "unavailable"); });
        adapter.getView(10, null, list);            // the next page fails once
        Backend.settle(1500);
        assertEquals(1, asked.get());                  // no reload loop after the failure
        // With the stock routes back, the same loading-row request fetches the second page: 12
        // names plus the trailing row.
        backend.restoreStockRoutes();
        adapter.getView(10, null, list);            // reaching the loading row again asks again
        Backend.waitFor(() -> adapter.getCount() == 13);
    }
}
