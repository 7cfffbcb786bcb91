/*
 * Drives the SearchList screen under Robolectric against the Backend rule's server and store,
 * covering paging, friend requests from a row, filter changes, failed searches and a search cut
 * short by a pause. Each test seeds a signed-in user and other users, builds the activity, and
 * then polls the adapter or views with Backend.waitFor, because results arrive asynchronously. A
 * filter change is made by taking the started SearchFilter intent and feeding a result back to the
 * activity. A failing server is made by rerouting "/ISearchUser" and is undone with
 * restoreStockRoutes.
 */
package com.jaldelor.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;
import com.jaldelor.search.activity.SearchFilter;
import com.jaldelor.search.activity.SearchList;
import com.jaldelor.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {
    /**
     * Every test seeds users, reads the store and reroutes server calls through this rule field.
     */
    @Rule public Backend backend = new Backend();

    private static Set<String> names(RecyclerView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_online_now_username)).getText().toString());
        return names;
    }

    @Test
    public void resultsArePagedByOffsetAndARowSendsAFriendRequest() {
        backend.signedIn("alice", "secret1");
        // Thirteen users give a first page of 10 and a second page of 3; "%02d" names them user00
        // to user12, so the first row can be checked by name.
        for (int i = 0; i < 13; i++) backend.user(String.format("user%02d", i), "secret", "PF_language", "1");
        SearchList activity = Robolectric.buildActivity(SearchList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Wait for exactly the first page of 10 before reading row 0, whose view holder exists
        // only once the rows are bound.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("user00", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.list_item_online_now_username)).getText().toString());

        list.scrollBy(0, 5000); // near the bottom: the next page starts at offset 10
        // A second page of 3 brings the count to 10 + 3 = 13.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 13);
        Set<String> seen = new HashSet<>();
        // Scroll each position into view so it has a view holder, and let layout run before
        // reading it; if the second page repeated the first, names would repeat and the set would
        // hold fewer than 13.
        for (int i = 0; i < 13; i++) {
            list.scrollToPosition(i);
            Backend.settle(20);
            seen.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.list_item_online_now_username)).getText().toString());
        }
        assertEquals(13, seen.size());

        list.scrollToPosition(0);
        Backend.settle(50);
        // Row 0 is user00, so the request below must be recorded for alice to user00.
        View button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_online_now_action_button);
        button.performClick();
        // The button opens a MaterialDialog with a text input; the message is typed and the
        // positive button sends it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("hi");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> backend.store.friendRequest("alice", "user00") != null);
        // The view holder is fetched again on each poll because the row can be rebound when the
        // request completes.
        Backend.waitFor(() -> !list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_online_now_action_button).isEnabled());
    }

    @Test
    public void aNewFilterStartsANewSearchAndNoMatchShowsTheEmptyView() {
        backend.signedIn("alice", "secret1");
        // bob has country Canada, so the first search returns one row.
        backend.user("bob", "secret2", "PF_language", "1", "PF_country", "Canada");
        SearchList activity = Robolectric.buildActivity(SearchList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1 && activity.findViewById(R.id.search_list_empty).getVisibility() == View.GONE);

        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchFilter.class.getName(), filter.getComponent().getClassName());
        // The new filter asks for France, which bob does not match, so the new search must replace
        // the old single row with none.
        Intent result = new Intent().putExtra("PF_country", "France").putExtra("PF_language", "1");
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);
        Backend.waitFor(() -> activity.findViewById(R.id.search_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
    @Test
    public void aFailedSearchDoesNotStopTheNextOne() throws Exception {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2", "PF_language", "1", "PF_country", "Canada");
        // Every search call now fails with code 1, which the screen must report as the
        // search_error toast.
        backend.server.route("/ISearchUser", c -> c.fail(1, "unavailable"));
        SearchList activity = Robolectric.buildActivity(SearchList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> activity.getString(R.string.search_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        backend.restoreStockRoutes(); // same users, search answers again
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // After the routes are restored, a new filter result starts a search that must show bob,
        // so the earlier failure did not block later searches.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("PF_country", "Canada").putExtra("PF_language", "1"));
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1 && activity.findViewById(R.id.search_list_empty).getVisibility() == View.GONE);
    }
    @Test
    public void aPageCutShortByLeavingIsAskedForAgainOnReturn() throws Exception {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2", "PF_language", "1");
        java.util.concurrent.CountDownLatch paused = new java.util.concurrent.CountDownLatch(1);
        backend.server.route("/ISearchUser", c -> { paused.await(5, java.util.concurrent.TimeUnit.SECONDS); c.fail(1, "late"); }); // still pending when the screen pauses
        org.robolectric.android.controller.ActivityController<SearchList> controller = Robolectric.buildActivity(SearchList.class).setup();
        // The first search is held by the latch when the screen pauses; releasing it makes that
        // search fail late, and the routes are restored before resume.
        controller.pause();
        paused.countDown();
        backend.restoreStockRoutes();
        controller.resume();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // The held search answers with a failure, so bob's row can only come from a search asked
        // again on resume.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1 && controller.get().findViewById(R.id.search_list_empty).getVisibility() == View.GONE);
    }
}
