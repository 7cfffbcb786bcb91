/*
 * Tests room browsing and creation through the chat screens: the ChatRooms tabs, paged category
 * listing in ChatRoomSearch, search by name, and the success and error paths of ChatCreateRoom.
 * Rooms are seeded into ChatPaths through room(), which always makes public rooms. The screens are
 * then built with Robolectric and waited on with the ChatTesting helpers. Results are read from
 * the fragments' room lists, where names() drops the null entries that stand for a loading row.
 */
package com.jaldelor.chat;

import static com.jaldelor.chat.ChatTesting.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatCategory;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;
import com.jaldelor.testing.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChatPaths;

/** Room lists, paged categories, search and room creation, through the chat screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChatListsTest {
    @Rule public Backend backend = new Backend();
    /**
     * The chat state in the backend store, taken once per test after sign-in.
     */
    private ChatPaths.Chat chat;

    @Before public void signIn() {
        backend.signedIn("alice", "secret1");
        chat = ChatPaths.chat(backend.store);
    }

    /**
     * Collects entity names and skips null entries, which a paged list holds while a page is
     * loading.
     */
    private static List<String> names(List<? extends com.jaldelor.api.ass.chat.ChatEntity> l) {
        List<String> n = new ArrayList<>();
        for (com.jaldelor.api.ass.chat.ChatEntity e : l) if (e != null) n.add(e.name);
        return n;
    }

    /**
     * Adds a public room with the given group and owner; both may be null.
     */
    private ChatPaths.Room room(String name, String group, String owner) {
        return chat.addRoom(backend.store, name, group, owner, false);
    }

    @Test public void listsShowCategoriesRecentAndOwnRoomsAndACategoryOpensItsRoomsPaged() throws Exception {
        // Twenty rooms in World Chat, one room owned by alice, and one visited room.
        for (int i = 0; i < 20; i++) room(String.format("World %02d", i), "World Chat", null);
        room("Alice Place", null, "alice");
        chat.visited.put("alice", new ArrayList<>(Arrays.asList(chat.roomNamed("World 03"))));

        ChatRooms rooms = laidOut(Robolectric.buildActivity(ChatRooms.class).setup().get());
        until(() -> rooms.categories.size() == 2);
        assertEquals(Arrays.asList("User Rooms", "World Chat"), names(rooms.categories));
        assertEquals(Arrays.asList("World 03"), names(rooms.myRooms));        // the "recent" tab (type 1)
        assertEquals(Arrays.asList("Alice Place"), names(rooms.recentRooms)); // the "my rooms" tab (type 3)

        ChatListFragment categories = null;
        for (Fragment f : rooms.getSupportFragmentManager().getFragments()) if (f instanceof ChatListFragment) categories = (ChatListFragment) f;
        // World Chat is the second category, so opening it starts ChatRoomSearch with sel_cat 1.
        row(categories.recyclerView, "World Chat").performClick();
        Intent open = nextStarted();
        assertEquals(ChatRoomSearch.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("sel_cat", -1));

        ChatRoomSearch search = Robolectric.buildActivity(ChatRoomSearch.class, open).setup().get();
        // The first page holds 15 of the 20 rooms in name order. Scrolling the laid-out list far
        // down loads the remaining five, ending at World 19.
        until(() -> endless(search) != null && names(endless(search).rooms).size() == 15);
        EndlessChatRoomListFragment page = endless(search);
        assertEquals("World 00", page.rooms.get(0).name);
        laidOut(page.recyclerView, 300).scrollBy(0, 20000);
        until(() -> names(page.rooms).size() == 20);
        assertEquals("World 19", names(page.rooms).get(19));
    }

    /**
     * Returns null while the content frame holds another fragment, such as search results, or none
     * yet.
     */
    private static EndlessChatRoomListFragment endless(ChatRoomSearch a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof EndlessChatRoomListFragment ? (EndlessChatRoomListFragment) f : null;
    }

    @Test public void searchFindsRoomsByName() throws Exception {
        // Two rooms in Music and one lowercase jazz room in Talk; the screen opens on Music and
        // lists its two rooms.
        room("Jazz Lounge", "Music", null);
        room("Rock Cellar", "Music", null);
        room("jazz corner", "Talk", null);
        ArrayList<IGetRoomList$ChatCategory> cats = new ArrayList<>();
        cats.add(new IGetRoomList$ChatCategory(new JSONObject().put("groupName", "Music")));
        ChatRoomSearch search = Robolectric.buildActivity(ChatRoomSearch.class,
                ChatRoomSearch.createIntent(RuntimeEnvironment.getApplication(), cats, 0)).setup().get();
        until(() -> endless(search) != null && names(endless(search).rooms).size() == 2);

        ((SearchView) toolbarMenu(search).findItem(R.id.menu_item_chat_rooms_search).getActionView()).setQuery("JAZZ", true);
        // Submitting the query in capitals replaces the paged fragment with a
        // ChatRoomListFragment. Its results ignore case and include the room from Talk.
        until(() -> endless(search) == null);
        ChatRoomListFragment found = (ChatRoomListFragment) search.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(Arrays.asList("Jazz Lounge", "jazz corner"), names(found.rooms));
        row(found.recyclerView, "jazz corner").performClick();
        assertEquals(ChatRoom.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test public void createsAPrivateRoomThenOpensTheInviteScreen() {
        ChatCreateRoom create = Robolectric.buildActivity(ChatCreateRoom.class).setup().get();
        ((EditText) create.findViewById(R.id.chat_create_room_name)).setText("Night Owls");
        ((CheckBox) create.findViewById(R.id.char_room_create_private)).setChecked(true);
        // With a name entered and the private box checked, the done item creates the room with
        // alice as owner and finishes the screen. It then starts ChatInvite with the new room's id
        // and name.
        clickMenu(create, R.id.chat_room_create_done);
        until(create::isFinishing);

        ChatPaths.Room made = chat.roomNamed("Night Owls");
        assertTrue(made.isPrivate);
        assertEquals("alice", made.owner);
        Intent invite = nextStarted();
        assertEquals(ChatInvite.class.getName(), invite.getComponent().getClassName());
        assertEquals(made.id, invite.getStringExtra("chatroom_id"));
        assertEquals("Night Owls", invite.getStringExtra("chatroom_name"));
    }

    @Test public void roomNameErrorsAreToldApart() {
        room("Taken", null, "bob");
        ChatCreateRoom create = Robolectric.buildActivity(ChatCreateRoom.class).setup().get();
        EditText name = create.findViewById(R.id.chat_create_room_name);
        // Each case pairs a name with the error it must show: empty, a name containing $, a name
        // that differs from an existing room only in case, and a fresh name once the user owns the
        // maximum number of rooms.
        Object[][] cases = {{"", R.string.chat_room_create_error_empty_name}, {"No$Way", R.string.chat_room_create_error_bad_name},
                {"taken", R.string.chat_room_create_error_already_exists}, {"Fresh", R.string.chat_room_create_error_max_rooms}};
        for (Object[] c : cases) {
            // The user's rooms are added only before the last case, so reaching the limit cannot
            // mask the earlier errors.
            if (c[0].equals("Fresh")) for (int i = 0; i < ChatPaths.MAX_ROOMS_PER_USER; i++) room("Mine " + i, null, "alice");
            name.setText((String) c[0]);
            clickMenu(create, R.id.chat_room_create_done);
            until(() -> shows(create, (Integer) c[1]));
        }
        // No case succeeded: the screen stays open and no room named Fresh exists.
        assertFalse(create.isFinishing());
        assertNull(chat.roomNamed("Fresh"));
    }

    @Test public void aPageCancelledByAPauseLeavesNoLoadingRow() throws Exception {
        for (int i = 0; i < 3; i++) room("Jazz " + i, "Music", null);
        ArrayList<IGetRoomList$ChatCategory> cats = new ArrayList<>();
        cats.add(new IGetRoomList$ChatCategory(new JSONObject().put("groupName", "Music")));
        ActivityController<ChatRoomSearch> c;
        synchronized (backend.store) { // the first page is cancelled by the pause
            c = Robolectric.buildActivity(ChatRoomSearch.class, ChatRoomSearch.createIntent(RuntimeEnvironment.getApplication(), cats, 0)).setup();
            ChatRoomSearch first = c.get();
            // The null entry is the loading row; the test waits until it is shown before pausing.
            until(() -> endless(first) != null && endless(first).rooms.contains(null));
            c.pause();
        }
        // Resuming loads the page again, and after things settle no loading row may remain.
        c.resume();
        EndlessChatRoomListFragment page = endless(c.get());
        until(() -> names(page.rooms).size() == 3);
        Backend.settle(200);
        assertFalse(page.rooms.contains(null));
    }
}
