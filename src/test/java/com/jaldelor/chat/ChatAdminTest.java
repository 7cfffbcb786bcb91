/*
 * Tests the chat room administration screens (ChatSettings, ChatInvite, ChatInvitedList and
 * ChatBanned) together with the ChatRooms lists, using the ChatTesting helpers against the
 * ChatPaths state held in the backend store. Rooms, members, invites, bans and visited lists are
 * seeded directly into ChatPaths.Chat. The screens are then built with Robolectric and driven by
 * clicks, and each test waits on both the screen and the store. Some tests keep a ChatRooms
 * activity open to check that a change made elsewhere reaches its lists. That includes a deletion
 * reported from a background thread through RoomDeletion.roomNameSubject.
 */
package com.jaldelor.chat;

import static com.jaldelor.chat.ChatTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.RoomDeletion;
import com.jaldelor.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.android.controller.ActivityController;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChatPaths;
import stubserver.Store;

/** Room settings for an operator (members, ban, delete) and invites, invited list and banned list. */
@RunWith(RobolectricTestRunner.class)
public class ChatAdminTest {
    /**
     * Provides the stub server; the chat state lives in its store and is reached through chat().
     */
    @Rule public Backend backend = new Backend();

    private ChatPaths.Chat chat() { return ChatPaths.chat(backend.store); }

    /**
     * Builds the intent the room screens read, carrying the room's name and id under chatroom_name
     * and chatroom_id.
     */
    private static Intent roomIntent(Class<?> screen, ChatPaths.Room r) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("chatroom_name", r.name).putExtra("chatroom_id", r.id);
    }

    private static RecyclerView list(Activity a) { return a.findViewById(R.id.recyclerView); }

    /**
     * Finds the list row for a user, then a view inside that row by id.
     */
    private static View rowView(Activity a, String user, int id) { return row(list(a), user).findViewById(id); }

    @Test public void operatorSeesMembersBansOneAndDeletesTheRoomFromEveryOpenList() throws Exception {
        // Alice owns Den, bob and carol are members, and Den is on her visited list. The ChatRooms
        // screen, kept open through the whole test, therefore shows it in myRooms.
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2", "age", "25", "PF_sex", "0");
        backend.user("carol", "secret3", "age", "-1");
        ChatPaths.Chat chat = chat();
        ChatPaths.Room den = chat.addRoom(backend.store, "Den", null, "alice", false);
        den.members.put("bob", "bob");
        den.members.put("carol", "carol");
        chat.visited.put("alice", new ArrayList<>(Arrays.asList(den)));
        ChatRooms lists = laidOut(Robolectric.buildActivity(ChatRooms.class).setup().get());
        until(() -> lists.myRooms.size() == 1);

        ChatRoom room = Robolectric.buildActivity(ChatRoom.class, ChatRoom.createIntent(lists, "Den", den.id)).setup().get();
        // The test waits for the settings item to appear in the toolbar menu before clicking it,
        // then checks that the started screen is ChatSettings.
        until(() -> toolbarMenu(room).findItem(R.id.menu_item_chat_room_settings) != null);
        clickMenu(room, R.id.menu_item_chat_room_settings);
        Intent settingsIntent = nextStarted();
        assertEquals(ChatSettings.class.getName(), settingsIntent.getComponent().getClassName());

        ChatSettings settings = Robolectric.buildActivity(ChatSettings.class, settingsIntent).setup().get();
        until(() -> list(settings).getAdapter().getItemCount() == 3);
        // Age and sex are joined, so age 25 with sex 0 reads 25M, while an age of -1 leaves the
        // field empty.
        assertEquals("25M", ((TextView) rowView(settings, "bob", R.id.list_item_chat_user_settings_age_sex)).getText().toString());
        assertEquals("", ((TextView) rowView(settings, "carol", R.id.list_item_chat_user_settings_age_sex)).getText().toString());

        rowView(settings, "bob", R.id.list_item_chat_user_settings_button).performClick();
        // Banning from the row's menu removes the user from the list and stores a ban ending about
        // 43,200,000 ms (twelve hours) from now, checked within a one-minute tolerance.
        clickListRow(settings.getString(R.string.chat_menu_ban));
        until(() -> list(settings).getAdapter().getItemCount() == 2);
        assertTrue(den.isBanned("bob"));
        assertEquals(43_200_000L, den.bans.get("bob") - System.currentTimeMillis(), 60_000L);
        assertTrue(shows(settings, settings.getString(R.string.chat_banned_user, "bob")));

        // Deleting after confirmation finishes settings with RESULT_OK and removes the room from
        // the server. It also empties myRooms on the ChatRooms screen that is still open.
        settings.findViewById(R.id.chat_room_settings_delete).performClick();
        confirm();
        until(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(chat.roomNamed("Den"));
        until(() -> lists.myRooms.isEmpty());
    }

    @Test public void aDeletionReportedOnTheNetworkThreadChangesTheListsOnTheMainThread() throws Exception {
        backend.signedIn("alice", "secret1");
        ChatPaths.Chat chat = chat();
        chat.visited.put("alice", new ArrayList<>(Arrays.asList(chat.addRoom(backend.store, "Den", null, "alice", false))));
        ChatRooms lists = laidOut(Robolectric.buildActivity(ChatRooms.class).setup().get());
        until(() -> lists.myRooms.size() == 1);
        // The subject is fed from a plain thread. Right after that thread ends the list still
        // holds the room, so the change is not applied on the calling thread; the room disappears
        // only once the main thread has run the update.
        Thread network = new Thread(() -> RoomDeletion.roomNameSubject.onNext("Den")); // as a delete's reply reports it
        network.start();
        network.join();
        assertEquals(1, lists.myRooms.size());
        until(() -> lists.myRooms.isEmpty());
    }

    @Test public void aMemberWithoutRightsCannotInviteOrDelete() {
        // Bob is signed in while alice owns Den, so both the invite and the delete must be refused
        // with their permission messages. The room, its invites and bob's list stay unchanged.
        backend.signedIn("bob", "secret2");
        backend.user("carol", "secret3");
        ChatPaths.Room den = chat().addRoom(backend.store, "Den", null, "alice", false);
        ChatInvite invite = Robolectric.buildActivity(ChatInvite.class, roomIntent(ChatInvite.class, den)).setup().get();
        Backend.settle(500); // the friend list and the invites load first
        AutoCompleteTextView search = invite.findViewById(R.id.chat_invite_autocomplete);
        // A three-letter query is long enough to search; carol, the single result, is checked and
        // invited.
        search.setText("car");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list(invite).getAdapter().getItemCount() == 1);
        CheckBox pick = (CheckBox) rowView(invite, "carol", R.id.list_item_chat_user_checkbox);
        pick.setPressed(true);
        pick.performClick();
        invite.findViewById(R.id.chat_invite_button_invite_to_room).performClick();
        until(() -> shows(invite, R.string.chat_invite_bad_permissions));
        assertTrue(den.invites.isEmpty());

        chat().visited.put("bob", new ArrayList<>(Arrays.asList(den)));
        ChatRooms lists = laidOut(Robolectric.buildActivity(ChatRooms.class).setup().get());
        until(() -> lists.myRooms.size() == 1);
        ChatSettings settings = Robolectric.buildActivity(ChatSettings.class, roomIntent(ChatSettings.class, den)).setup().get();
        settings.findViewById(R.id.chat_room_settings_delete).performClick();
        confirm();
        until(() -> shows(settings, R.string.chat_settings_delete_bad_permissions));
        assertNotNull(chat().roomNamed("Den"));
        assertEquals("Den", lists.myRooms.get(0).name);
    }

    @Test public void invitesFriendsAndSearchedUsersResendsAndLiftsABan() throws Exception {
        // Alice owns the private room Den. Carol has already been invited, eve is banned for
        // another hour, and bob and carol are alice's friends.
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2"), carol = backend.user("carol", "secret3");
        backend.user("dave", "secret4");
        backend.user("eve", "secret5");
        backend.store.makeFriends(alice, bob);
        backend.store.makeFriends(alice, carol);
        ChatPaths.Room den = chat().addRoom(backend.store, "Den", null, "alice", true);
        den.invites.put("carol", "carol");
        den.bans.put("eve", System.currentTimeMillis() + 3_600_000L);

        ChatInvite invite = Robolectric.buildActivity(ChatInvite.class, roomIntent(ChatInvite.class, den)).setup().get();
        // The invite list opens on the two friends, with carol already marked invited.
        until(() -> list(invite).getAdapter().getItemCount() == 2
                && rowView(invite, "carol", R.id.list_item_chat_user_invited).getVisibility() == View.VISIBLE);
        CheckBox pick = (CheckBox) rowView(invite, "bob", R.id.list_item_chat_user_checkbox);
        pick.setPressed(true);
        pick.performClick();
        // Inviting bob records the invite on the room and sends him exactly one mail; after that
        // his row is marked invited too.
        invite.findViewById(R.id.chat_invite_button_invite_to_room).performClick();
        until(() -> den.invites.containsKey("bob"));
        assertEquals(1, backend.store.mailsTo("bob").size());
        until(() -> rowView(invite, "bob", R.id.list_item_chat_user_invited).getVisibility() == View.VISIBLE);

        AutoCompleteTextView search = invite.findViewById(R.id.chat_invite_autocomplete);
        // Two letters are refused with the too-short message, while three letters find dave.
        search.setText("da");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(invite, R.string.chat_invite_search_too_short));
        search.setText("dav");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list(invite).getAdapter().getItemCount() == 1 && !withText(laidOut(list(invite)), "dave").isEmpty());

        // The invited list shows both invitees, and carol's indicator offers a resend. Clicking it
        // switches the indicator to sent and sends her the one mail she has, since seeding her
        // invite sent none.
        ChatInvitedList invited = Robolectric.buildActivity(ChatInvitedList.class, roomIntent(ChatInvitedList.class, den)).setup().get();
        until(() -> list(invited).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, invited.findViewById(R.id.chat_invited_list_empty).getVisibility());
        TextView resend = (TextView) rowView(invited, "carol", R.id.list_item_chat_user_invited);
        assertEquals(invited.getString(R.string.chat_invite_resend_indicator), resend.getText().toString());
        resend.performClick();
        until(() -> invited.getString(R.string.chat_invite_sent_indicator)
                .equals(((TextView) rowView(invited, "carol", R.id.list_item_chat_user_invited)).getText().toString()));
        assertEquals(1, backend.store.mailsTo("carol").size());

        ChatBanned banned = Robolectric.buildActivity(ChatBanned.class, roomIntent(ChatBanned.class, den)).setup().get();
        until(() -> list(banned).getAdapter().getItemCount() == 1);
        // Checking eve on the banned list and confirming the menu action lifts her ban and empties
        // the list.
        CheckBox lift = (CheckBox) rowView(banned, "eve", R.id.list_item_chat_user_checkbox);
        lift.setPressed(true);
        lift.performClick();
        clickMenu(banned, R.id.menu_item_chat_room_banned);
        confirm();
        until(() -> list(banned).getAdapter().getItemCount() == 0);
        assertFalse(den.isBanned("eve"));
    }

    @Test public void inviteListsLoadAfterAPauseCancelledTheFirstLoad() {
        Store.User alice = backend.signedIn("alice", "secret1");
        backend.store.makeFriends(alice, backend.user("bob", "secret2"));
        ChatPaths.Room den = chat().addRoom(backend.store, "Den", null, "alice", true);
        den.invites.put("bob", "bob");
        ActivityController<ChatInvite> invite;
        ActivityController<ChatInvitedList> invited;
        synchronized (backend.store) { // the server answers only after the screens have paused
            invite = Robolectric.buildActivity(ChatInvite.class, roomIntent(ChatInvite.class, den)).setup().pause();
            invited = Robolectric.buildActivity(ChatInvitedList.class, roomIntent(ChatInvitedList.class, den)).setup().pause();
        }
        // Resuming must start both loads again: each list then shows bob, the progress view is
        // hidden and the invited list is visible.
        invite.resume();
        invited.resume();
        until(() -> list(invite.get()).getAdapter().getItemCount() == 1 && list(invited.get()).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, invite.get().findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, list(invited.get()).getVisibility());
    }
}
