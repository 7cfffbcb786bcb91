/*
 * Robolectric tests that drive the ChatRoom activity against the stub backend. setUp signs alice
 * in and gives the lobby one post by bob, and some tests add rooms of their own. Each test opens a
 * screen through enter, then moves the main looper on with until or pass until the views or the
 * store show the expected state. The cases covered are posting and the ten-second refresh, an
 * empty room, refusals told apart by their toast, banned, private and missing rooms, and reporting
 * a post through ChatReportPost, including a reply that arrives while the report screen is
 * stopped.
 */
package com.jaldelor.chat;

import static com.jaldelor.chat.ChatTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldelor.R;
import com.jaldelor.testing.Backend;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChatPaths;

/** Entering a room, reading, posting, refreshing, refusals, and reporting a post. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * The rule's store holds the users, rooms and posts the app is served from, so tests seed it
     * directly and read the app's posts and reports back from it.
     */
    @Rule public Backend backend = new Backend();
    private ChatPaths.Chat chat;
    private ChatPaths.Room lobby;

    @Before public void setUp() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        chat = ChatPaths.chat(backend.store);
        // The last argument false makes an open room; passing true, as the private-room case does,
        // gets alice the no-access view instead of the list.
        lobby = chat.addRoom(backend.store, "Lobby", "World Chat", null, false);
        chat.post(backend.store, lobby, "bob", "hi all");
    }

    /**
     * Builds the room's intent from the room's name and id and runs the activity to resumed; the
     * room loads after this returns, so callers wait with until.
     */
    private ChatRoom enter(ChatPaths.Room r) {
        return Robolectric.buildActivity(ChatRoom.class, ChatRoom.createIntent(RuntimeEnvironment.getApplication(), r.name, r.id)).setup().get();
    }

    /**
     * True only if the list is visible and, once laid out at 480 by 4000, holds a shown TextView
     * whose text equals text exactly, so a hidden list never counts even if rows exist.
     */
    private static boolean listShows(ChatRoom a, String text) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        return rv.getVisibility() == View.VISIBLE && !withText(laidOut(rv), text).isEmpty();
    }

    /**
     * The newest post the store holds for r; it throws if the room has no posts.
     */
    private static ChatPaths.Message last(ChatPaths.Room r) { return r.messages.get(r.messages.size() - 1); }

    @Test public void entersReadsPostsAndRefreshesEveryTenSeconds() {
        ChatRoom room = enter(lobby);
        until(() -> listShows(room, "hi all"));
        // Entering the room is enough to make alice a member in the store.
        assertTrue(lobby.members.containsKey("alice"));

        EditText input = room.findViewById(R.id.input_edit);
        // Eighty NUL chars replaced with 'x' give an 80-char string; the field keeps 75 of them,
        // which shows that input is capped at 75.
        input.setText(new String(new char[80]).replace('\0', 'x'));
        assertEquals(75, input.getText().length());
        input.setText("hello bob");
        room.findViewById(R.id.input_submit).performClick();
        until(() -> listShows(room, "hello bob"));
        assertEquals("alice", last(lobby).userName);
        assertEquals("hello bob", last(lobby).msg);
        // A send that succeeds clears the input.
        assertEquals("", input.getText().toString());

        chat.post(backend.store, lobby, "bob", "are you there");
        Backend.settle(300);
        // Bob's post goes only into the store, so the open screen does not show it yet.
        assertFalse(listShows(room, "are you there"));
        // Moving the looper clock 10 s ahead lets the periodic refresh fetch the new post.
        pass(10_000);
        until(() -> listShows(room, "are you there"));
    }

    @Test public void anEmptyRoomShowsPostsThatArriveLater() {
        ChatPaths.Room quiet = chat.addRoom(backend.store, "Quiet", null, "bob", false);
        ChatRoom room = enter(quiet);
        // A room with no posts shows the empty view rather than the list.
        until(() -> room.findViewById(R.id.chatroom_empty).getVisibility() == View.VISIBLE);
        chat.post(backend.store, quiet, "bob", "anyone here");
        pass(10_000);
        until(() -> listShows(room, "anyone here"));
        // Once a post arrives, the empty view is hidden again.
        assertEquals(View.GONE, room.findViewById(R.id.chatroom_empty).getVisibility());
    }

    @Test public void postingTooFastAndProfanityAreToldApart() throws Exception {
        ChatRoom room = enter(lobby);
        until(() -> listShows(room, "hi all"));
        // Storing a post by alice just now makes her next send come too soon after it, so the
        // server refuses it.
        chat.post(backend.store, lobby, "alice", "just now");
        EditText input = room.findViewById(R.id.input_edit);
        input.setText("second");
        room.findViewById(R.id.input_submit).performClick();
        until(() -> room.getString(R.string.chat_too_fast).equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the typed text in place.
        assertEquals("second", input.getText().toString());

        Thread.sleep(1600); // the send button ignores taps for 1.5 s
        input.setText("damn this");
        room.findViewById(R.id.input_submit).performClick();
        // This toast differs from the too-fast one, so the two refusals are told apart.
        until(() -> room.getString(R.string.chat_profanity).equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused send reached the store, so the newest post is still the one seeded
        // above.
        assertEquals("just now", last(lobby).msg);
    }

    @Test public void bannedPrivateAndGoneRoomsAreToldApart() {
        ChatPaths.Room banned = chat.addRoom(backend.store, "Bar", null, "bob", false);
        // The ban ends one hour (3,600,000 ms) from now, so it is in force for the whole test.
        banned.bans.put("alice", System.currentTimeMillis() + 3_600_000L);
        ChatRoom inBanned = enter(banned);
        until(() -> inBanned.findViewById(R.id.chatroom_banned).getVisibility() == View.VISIBLE);
        // In a banned room the input is hidden as well as the banned notice being shown.
        assertEquals(View.GONE, inBanned.findViewById(R.id.input_edit).getVisibility());

        ChatPaths.Room closed = chat.addRoom(backend.store, "Club", null, "bob", true);
        ChatRoom inClosed = enter(closed);
        until(() -> inClosed.findViewById(R.id.chatroom_private_no_access).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, inClosed.findViewById(R.id.recyclerView).getVisibility());
        // Being refused a private room does not make alice a member.
        assertFalse(closed.members.containsKey("alice"));

        // The store holds no room with this id, so the screen toasts not-found and finishes
        // itself.
        ChatRoom gone = Robolectric.buildActivity(ChatRoom.class, ChatRoom.createIntent(RuntimeEnvironment.getApplication(), "Old", "999")).setup().get();
        until(gone::isFinishing);
        assertEquals(gone.getString(R.string.chat_room_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test public void reportsAPostWithAReason() throws Exception {
        ChatRoom room = enter(lobby);
        until(() -> listShows(room, "hi all"));
        // A long click on the post's text opens its actions; clickListRow then taps the report row
        // in whichever window shows it.
        withText(laidOut((RecyclerView) room.findViewById(R.id.recyclerView)), "hi all").get(0).performLongClick();
        clickListRow(room.getString(R.string.chat_room_post_action_report));
        // nextStarted returns the intent the room started for the report screen.
        Intent report = nextStarted();
        assertEquals(ChatReportPost.class.getName(), report.getComponent().getClassName());

        ChatReportPost screen = Robolectric.buildActivity(ChatReportPost.class, report).setup().get();
        Button submit = screen.findViewById(R.id.chat_report_post_submit_bt);
        // Submit stays disabled until a reason is chosen.
        assertFalse(submit.isEnabled());
        ListView reasons = screen.findViewById(R.id.chat_report_post_list_reason);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        assertTrue(submit.isEnabled());
        submit.performClick();
        until(() -> chat.reports.size() == 1);
        // The report names the rid of the lobby's first post, bob's "hi all".
        assertEquals(lobby.messages.get(0).rid, chat.reports.get(0).rid);
        // The reason sent is the id at the chosen position (1) of the reason-id array, not the
        // position itself.
        assertEquals(screen.getResources().getIntArray(R.array.chat_room_report_post_reason_id)[1], chat.reports.get(0).reasonId);
        // After the report is stored, a confirmation dialog appears; tapping its positive button
        // finishes the screen.
        confirm();
        assertTrue(screen.isFinishing());
    }

    @Test public void aBanMetOnARefreshHidesTheInput() {
        ChatPaths.Room quiet = chat.addRoom(backend.store, "Quiet", null, "bob", false);
        ChatRoom room = enter(quiet);
        until(() -> room.findViewById(R.id.chatroom_empty).getVisibility() == View.VISIBLE);
        // The ban is added after the screen opened, so only a later refresh can find it.
        quiet.bans.put("alice", System.currentTimeMillis() + 3_600_000L);
        pass(10_000);
        until(() -> room.findViewById(R.id.chatroom_banned).getVisibility() == View.VISIBLE);
        // A ban found on refresh hides the input, just as one found on entry does.
        assertEquals(View.GONE, room.findViewById(R.id.input_edit).getVisibility());
    }

    @Test public void aReportAnsweredWhileTheScreenIsStoppedIsConfirmedOnReturn() throws Exception {
        ChatRoom room = enter(lobby);
        until(() -> listShows(room, "hi all"));
        withText(laidOut((RecyclerView) room.findViewById(R.id.recyclerView)), "hi all").get(0).performLongClick();
        clickListRow(room.getString(R.string.chat_room_post_action_report));
        ActivityController<ChatReportPost> screen = Robolectric.buildActivity(ChatReportPost.class, nextStarted()).setup();
        ListView reasons = screen.get().findViewById(R.id.chat_report_post_list_reason);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        synchronized (backend.store) { // the server answers only after the screen has stopped
            screen.get().findViewById(R.id.chat_report_post_submit_bt).performClick();
            screen.pause().stop();
        }
        // The report is stored while the screen is still stopped, so its reply comes in before
        // start and resume.
        until(() -> chat.reports.size() == 1);
        screen.start().resume();
        // The confirmation still appears after the screen resumes, so the reply was not lost while
        // the screen was stopped.
        confirm();
        assertTrue(screen.get().isFinishing());
    }
}
