/*
 * Tests how FriendFeeds turns stored events into rows. Each test makes users, befriends alice and
 * bob, and stores events with event, which packs alternating key and value arguments into a JSON
 * payload. openFeed then opens the feed signed in as alice and returns each row's message view,
 * newest first. The checks show that events from non-friends are left out, that each numbered
 * event type has its own sentence template, that enum profile values are looked up in the app's
 * arrays and shown raw when out of range, and that a name in a row is a span that opens that
 * user's profile.
 */
package com.jaldelor.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.friendfeeds.activity.FriendFeeds;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.testing.Backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class FriendFeedsTest {
    @Rule public Backend backend = new Backend();

    private FriendFeeds screen;

    /** Opens the feed as alice (friend of bob) and returns the message text of each row, newest first. */
    private List<TextView> openFeed(int rows) {
        // A bare set-up Activity serves as the context for newIntent, and setup runs the feed to
        // resumed.
        screen = Robolectric.buildActivity(FriendFeeds.class, FriendFeeds.newIntent(Robolectric.setupActivity(android.app.Activity.class))).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waits until the list holds exactly the expected number of rows before any are read.
        Backend.waitFor(() -> list.getChildCount() == rows);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < rows; i++) out.add(list.getChildAt(i).findViewById(R.id.airmail_list_message));
        return out;
    }

    /**
     * kv alternates String keys and values, e.g. "friendName", "carol" gives
     * {"friendName":"carol"}; an odd count fails at kv[i + 1], and a non-String key fails the
     * cast.
     */
    private void event(Store.User u, int type, Object... kv) throws Exception {
        JSONObject data = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
        backend.store.addEvent(u, type, data);
    }

    @Test
    public void friendsEventsAreShownByTypeAndNamesOpenProfiles() throws Exception {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        Store.User dave = backend.user("dave", "secret3");
        backend.store.makeFriends(alice, bob);
        event(dave, 6);                                   // not a friend of alice: left out
        event(bob, 1, "fileName", "p1.jpg", "filePath", "u7");
        event(bob, 7, "FieldName", "PF_status", "NewVal", "Sunny");
        event(bob, 12, "friendName", "carol");
        event(bob, 6);
        event(bob, 8);

        // Six events were stored, but dave's is left out, so five rows remain.
        List<TextView> rows = openFeed(5);

        // The birthday event (type 8) was stored last, so it heads the list.
        assertEquals("It's bob's birthday today", rows.get(0).getText().toString());
        assertEquals("bob is online", rows.get(1).getText().toString());
        assertEquals("bob and carol are now friends", rows.get(2).getText().toString());
        assertEquals("bob changed Status to: Sunny", rows.get(3).getText().toString());
        assertEquals("bob added a new photo", rows.get(4).getText().toString());
        // the second name of a friendship row opens that user's profile
        Spanned text = (Spanned) rows.get(2).getText();
        FriendFeedAdapter.NameClickSpan[] spans = text.getSpans(0, text.length(), FriendFeedAdapter.NameClickSpan.class);
        // The last span in the text is carol, the second name.
        spans[spans.length - 1].onClick(rows.get(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileFetcher.class.getName(), next.getComponent().getClassName());
        assertEquals("carol", next.getStringExtra("username"));
    }

    @Test
    public void commentsAndProfileFieldsUseTheirOwnTemplates() throws Exception {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        backend.store.makeFriends(alice, bob);
        // feedType "1" gives the profile-comment template; "0", which also carries a photo, gives
        // the photo-comment template.
        event(bob, 11, "targetUserName", "carol", "msg", "nice", "feedType", "1");
        event(bob, 11, "targetUserName", "carol", "msg", "wow", "feedType", "0", "fileName", "p2.jpg", "filePath", "u8");
        event(bob, 7, "FieldName", "PF_job", "NewVal", "1");          // an enum field: index into R.array.PF_job
        event(bob, 7, "FieldName", "PF_unknown", "NewVal", "x");      // no label: the generic message

        List<TextView> rows = openFeed(4);

        // The last event stored, the unlabelled field, is the top row and uses the generic
        // message.
        assertEquals("bob updated the profile", rows.get(0).getText().toString());
        // The expected job label is read from the app's array at index 1, matching NewVal "1".
        String job = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.PF_job)[1];
        assertEquals("bob changed Job to: " + job, rows.get(1).getText().toString());
        assertEquals("bob commented on carol's photo", rows.get(2).getText().toString());
        assertEquals("bob commented on carol's profile", rows.get(3).getText().toString());
        // The comment itself sits in a separate view of the same row, wrapped in quotes.
        TextView comment = ((android.view.View) rows.get(3).getParent()).findViewById(R.id.airmail_list_comment);
        assertEquals("\"nice\"", comment.getText().toString());
    }

    @Test
    public void anEnumProfileValueOutsideTheListIsShownAsSent() throws Exception {
        Store.User alice = backend.signedIn("alice", "secret1");
        Store.User bob = backend.user("bob", "secret2");
        backend.store.makeFriends(alice, bob);
        event(bob, 7, "FieldName", "PF_job", "NewVal", "99");   // an option this app's list does not have

        List<TextView> rows = openFeed(1);

        // An index beyond the array is shown as the raw value sent.
        assertEquals("bob changed Job to: 99", rows.get(0).getText().toString());
    }
}
