/*
 * Tests the inbox fragment against the stub Backend with alice signed in and bob and carol as
 * users. Mails are seeded into the store before the fragment is hosted. Then open waits for the
 * expected row count, and loaded also waits for the swipe-refresh spinner to stop. The action
 * mode's menu is reached through ListView fields via reflection, because the test drives it
 * without a real long-press.
 */
package com.jaldelor.airmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.airmail.inbox.AirmailInboxFragment;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.testing.Backend;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import stubserver.Store;

/** The inbox: one row per correspondent, swipe refresh, delete and block from the action mode. */
@RunWith(RobolectricTestRunner.class)
public class InboxScreenTest {
    @Rule public Backend backend = new Backend();
    private ListView list;
    private AirmailInboxFragment inbox;

    @Before
    public void signIn() {
        MailConfig.reset();
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        backend.user("carol", "secret3");
    }

    private Store.Mail mail(String from, String msg, String date) {
        return backend.store.addMail(from, "alice", Store.MAIL_PLAIN, "", new JSONArray().put(Store.sub(Store.MAIL_PLAIN, from, "msg", msg, "date", date)));
    }

    private void open(int rows) {
        inbox = FragmentHost.host(new AirmailInboxFragment());
        list = inbox.getView().findViewById(R.id.airmail_list);
        // The expected row count is one per correspondent, not one per mail.
        loaded(() -> list.getAdapter().getCount() == rows);
    }

    /** Waits for cond once the inbox's load task has finished (it fills the list in the background). */
    private void loaded(java.util.function.BooleanSupplier cond) {
        SwipeRefreshLayout refresh = inbox.getView().findViewById(R.id.airmail_swipe_refresh);
        // The row condition is checked only after refresh stops and the layout is visible, so a
        // list the load task has not finished yet is not mistaken for the result.
        Backend.waitFor(() -> !refresh.isRefreshing() && refresh.getVisibility() == View.VISIBLE && cond.getAsBoolean());
    }

    private TextView row(int position, int id) {
        // Builds a fresh row view for the position each time, so the text read always comes from
        // the adapter's current data.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static boolean bold(TextView t) {
        return t.getTypeface() != null && t.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void oneRowPerCorrespondentNewestFirstUnreadInBold() {
        mail("bob", "first", "2026-01-01 10:00:00");
        // With bob's older "first" unread, bob's row is bold even though his newest mail,
        // "second", is read. Carol's row, where every mail is read, is not bold.
        mail("carol", "hello", "2026-01-02 10:00:00").read = true;
        mail("bob", "second", "2026-01-03 10:00:00").read = true;
        open(2);
        // bob's mail is the newest, so his row is first and shows his latest message.
        assertEquals("bob", row(0, R.id.airmail_list_sender).getText().toString());
        assertEquals("second", row(0, R.id.airmail_list_message).getText().toString());
        assertTrue(bold(row(0, R.id.airmail_list_message)));
        assertFalse(bold(row(1, R.id.airmail_list_message)));
        assertEquals("carol", row(1, R.id.airmail_list_sender).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(AirmailThread.class.getName(), shadowOf(inbox.getActivity()).getNextStartedActivity().getComponent().getClassName());

        backend.store.addMail("carol", "alice", Store.MAIL_PLAIN, "", new JSONArray().put(Store.sub(Store.MAIL_PLAIN, "carol", "msg", "later")));
        // SwipeRefreshLayout.setRefreshing does not call its listener, so the listener is taken
        // from the view by reflection and called directly to start a reload.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(inbox.getView().findViewById(R.id.airmail_swipe_refresh), "mListener");
        refresh.onRefresh();
        // carol's new "later" mail moves her row above bob's once the reload is done.
        loaded(() -> row(0, R.id.airmail_list_message).getText().toString().equals("later"));
        assertEquals("carol", row(0, R.id.airmail_list_sender).getText().toString());
    }

    private void actionItem(int position, int itemId) {
        // Checking an item starts the list's multi-choice action mode. The mode and the callback
        // are then read by reflection so one of its menu items can be clicked.
        list.setItemChecked(position, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
    }

    @Test
    public void deleteAndBlockFromTheActionMode() {
        Store.Mail fromBob = mail("bob", "hi", "2026-01-01 10:00:00");
        Store.Mail fromCarol = mail("carol", "spam", "2026-01-02 10:00:00");
        open(2);

        // Rows are newest first, carol at 0 and bob at 1, so deleting position 1 removes bob's
        // mail.
        actionItem(1, R.id.menu_item_airmail_delete);
        Backend.waitFor(() -> fromBob.deleted && list.getAdapter().getCount() == 1);

        // Only carol's row is left, at position 0. Blocking her deletes her mail and adds her to
        // alice's blocked list.
        actionItem(0, R.id.menu_item_airmail_block_sender);
        Backend.waitFor(() -> fromCarol.deleted && list.getAdapter().getCount() == 0);
        assertTrue(backend.store.user("alice").blocked.contains("carol"));
    }
}
