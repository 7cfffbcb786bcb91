/*
 * Tests two airmail screens against the stub Backend with alice signed in. In compose, a friend
 * list is narrowed by typed text, and picking a friend opens a thread. In the notifications tab,
 * notification-kind mails are listed newest first, and opening one marks it read and starts the
 * matching screen. Fragments are hosted in FragmentHost, and rows are bound by hand through row().
 */
package com.jaldelor.airmail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailCreateNew;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.chat.ChatRoom;
import com.jaldelor.notifications.fragment.NotificationsFragment;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.testing.Backend;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Store;

/** Compose (pick a friend, filtered as one types) and the notifications tab (mails of the notification kinds). */
@RunWith(RobolectricTestRunner.class)
public class ComposeAndNotificationsTest {
    @Rule public Backend backend = new Backend();
    private Store.User alice;

    @Before
    public void signIn() {
        // The static MailConfig.reset runs before each sign-in so the test starts from
        // MailConfig's reset state.
        MailConfig.reset();
        alice = backend.signedIn("alice", "secret1");
    }

    @Test
    public void composePicksAFriendFilteredAsOneTypes() {
        for (String name : new String[]{"bob", "barbara", "carol"}) backend.store.makeFriends(alice, backend.user(name, "pw" + name));
        AirmailCreateNew compose = Robolectric.buildActivity(AirmailCreateNew.class).setup().get();
        ListView list = compose.findViewById(R.id.airmail_friend_list);
        // The friend list fills in asynchronously, so the test waits for all three friends before
        // filtering.
        Backend.waitFor(() -> list.getAdapter().getCount() == 3);

        ((EditText) compose.findViewById(R.id.airmail_create_research_friend)).setText("BAR");
        // "BAR" matches only barbara, which shows the filter ignores case: bob and carol drop out
        // and one row is left.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("barbara", ((TextView) row.findViewById(R.id.username)).getText().toString());
        // Clicking the row must open AirmailThread for that friend, with the username passed as an
        // extra.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(AirmailThread.class.getName(), next.getComponent().getClassName());
        assertEquals("barbara", next.getStringExtra("username"));
    }

    private Store.Mail note(String from, int type, Object... kv) {
        // Adds a mail of the given kind from the sender to alice. It holds one sub-entry built
        // from the key/value pairs.
        return backend.store.addMail(from, "alice", type, "", new JSONArray().put(Store.sub(type, from, kv)));
    }

    @Test
    public void notificationsAreListedAndOpened() throws Exception {
        // The four notes are added with increasing timestamps, so the list shown newest first is
        // invite, gift, comment, friend.
        Store.Mail friend = note("carol", Store.MAIL_FRIEND, "targetUsername", "carol", "date", "2026-01-01 10:00:00");
        note("dave", Store.MAIL_COMMENT, "msg", "nice", "commenter", "dave", "commentType", "profile", "date", "2026-01-02 10:00:00");
        note("bob", Store.MAIL_GIFT, "msg", "", "giftMailData", new JSONObject().put("giftId", "9").put("photoPath", "gifts"), "date", "2026-01-03 10:00:00");
        Store.Mail invite = note("bob", Store.MAIL_INVITE, "roomName", "Lobby", "roomId", "r1", "date", "2026-01-04 10:00:00");
        NotificationsFragment tab = FragmentHost.host(new NotificationsFragment());
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 4);

        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) texts.add(((TextView) row(list, i).findViewById(R.id.airmail_list_message)).getText().toString());
        // Each kind gets its own wording: invites name the room, comments append the text, and
        // friend notes report an accepted request.
        assertEquals("[bob invited you to the chat room Lobby, bob sent you a gift, dave commented on your profile: nice, "
                + "carol accepted your friend request]", texts.toString());

        row(list, 0).performClick();
        // Opening a notification marks its mail read in the store and starts an activity. Both
        // happen asynchronously, so the test waits for the read flag and then for a started
        // intent.
        Backend.waitFor(() -> invite.read);
        Backend.waitFor(() -> shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        assertEquals(ChatRoom.class.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // Row 3 is the oldest note, carol's friend notice, which must open her profile.
        row(list, 3).performClick();
        Backend.waitFor(() -> friend.read && shadowOf(tab.getActivity()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ProfileFetcher.class.getName(), profile.getComponent().getClassName());
        assertEquals("carol", profile.getStringExtra("username"));
    }

    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a ViewHolder directly, so the test gets a filled row for position i
        // without depending on RecyclerView layout.
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }
}
