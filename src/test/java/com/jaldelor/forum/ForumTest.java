/*
 * Exercises the forum screens end to end under Robolectric against the stub server. Each test
 * seeds topics and replies into the store through ForumPaths, opens a screen with
 * Robolectric.buildActivity, waits on the list adapter with Backend.waitFor, and then checks rows
 * on screen or records in the store. The row helpers create and bind a view holder straight from
 * the adapter, so a row can be read without scrolling it into view. signIn runs before every test,
 * so alice is always the signed-in user and bob exists as the usual poster. Main-looper time is
 * advanced by hand wherever delayed UI work must run.
 */
package com.jaldelor.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.api.forum.IGetReplies;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.forum.ui.ForumReplyListFragment;
import com.jaldelor.testing.Backend;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.ForumPaths;
import stubserver.Store;

/** The forum's jobs, each from its screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * JUnit rule that owns the stub server and its store; tests seed backend.store directly and
     * wait through Backend's static helpers.
     */
    @Rule public Backend backend = new Backend();
    /**
     * The signed-in user, set before each test, so a test can add photos to her account.
     */
    private Store.User alice;

    @Before
    public void signIn() {
        // Alice is signed in for every test, so topics and replies created through the screens
        // carry her as poster.
        alice = backend.signedIn("alice", "secret1");
        // bob exists but is not signed in; he is the usual poster of seeded topics and replies.
        backend.user("bob", "secret2");
    }

    /**
     * Seeds a topic whose body is the title plus " body", then adds the given number of replies
     * from bob, numbered from "reply 0"; for example, topic("bob", "1", "Long", 25) leaves "reply
     * 0" to "reply 24", which the reply tests later look up by text.
     */
    private ForumPaths.Topic topic(String poster, String category, String title, int replies) {
        ForumPaths.Topic t = ForumPaths.addTopic(backend.store, poster, category, title, title + " body");
        for (int i = 0; i < replies; i++) ForumPaths.addReply(backend.store, t, "bob", "reply " + i);
        return t;
    }

    /**
     * Builds the app's topic model from the store's JSON for t, which is the form the topic
     * screen's intent and the edit screen's extra take.
     */
    private static IGetTopics.Topic model(ForumPaths.Topic t) throws Exception {
        return new IGetTopics.Topic(ForumPaths.json(t));
    }

    /**
     * Advances the main looper by ms so that posted and delayed UI work runs, such as the reply
     * list's delays before and after a click.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text of view id in the row that the list's adapter binds at pos. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String textAt(RecyclerView rv, int pos, int id) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // Creates a fresh holder of the row's own view type and binds it, so the row can be read
        // even when it is not laid out; id must exist in that type's layout, or findViewById
        // returns null and the read throws.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(h, pos);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Fragment f) {
        // Every forum list here uses the same recyclerView id, so this works for any fragment
        // whose view has been created.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** Lets the delayed scroll after a post run, then checks the row at pos is laid out inside the list. */
    private static void assertOnScreen(RecyclerView rv, int pos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // findViewHolderForAdapterPosition returns null for a row that is not attached, so a row
        // that is scrolled off fails the check; the height test rules out a list that has not been
        // measured.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        assertTrue("row " + pos + " not on screen", h != null && rv.getHeight() > 0
                && h.itemView.getTop() >= 0 && h.itemView.getBottom() <= rv.getHeight());
    }

    private static int count(RecyclerView rv) {
        // Returns -1 when no adapter is set yet, so waits such as count(rv) == 3 keep waiting
        // instead of throwing.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** A reply list holds rows rows and no load is pending: while one is, its last row is the loading row. */
    private static boolean shows(RecyclerView rv, int rows) {
        // With openTopic(t, 21), this holds once 21 rows exist and row 20 is not the loading row;
        // the && keeps getItemViewType from being asked about a position that does not exist while
        // the count still differs.
        return count(rv) == rows && rv.getAdapter().getItemViewType(rows - 1) != IGetReplies.Reply.Type.LOADING.getViewType();
    }

    private TopicActivity openTopic(ForumPaths.Topic t, int rows) throws Exception {
        Intent i = TopicActivity.createIntent(RuntimeEnvironment.getApplication(), model(t));
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // rows is the expected count of the first page: a row before the replies, then up to 20
        // replies. The reply tests read the first reply at position 1, so 63 replies give 21 rows
        // and 1 reply gives 2.
        Backend.waitFor(() -> shows(rv, rows));
        return a;
    }

    @Test
    public void forumHomeShowsCategoriesRecentAndTrending() {
        // Three topics go into categories 1 to 3. The late reply, added last, makes Busy the most
        // recently active topic, so the recent list shows it above Fresh, and it carries 3 replies
        // for the trending check.
        topic("bob", "1", "Old", 0);
        ForumPaths.Topic busy = topic("bob", "2", "Busy", 2);
        topic("bob", "3", "Fresh", 0);
        ForumPaths.addReply(backend.store, busy, "bob", "late");

        ForumActivity a = Robolectric.buildActivity(ForumActivity.class).setup().get();
        // Pager fragments are found by the tag FragmentPagerAdapter gives them,
        // "android:switcher:" + pager id + ":" + position; positions 0, 1 and 2 are categories,
        // recent and trending.
        CategoryListFragment cats = (CategoryListFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The count of 6 and the first title come from the stub server's category list.
        Backend.waitFor(() -> cats.adapter.getItemCount() == 6);
        assertEquals("General", cats.categories.get(0).title);
        assertEquals(1, cats.categories.get(1).topicCount);

        RecyclerView recent = list(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1"));
        Backend.waitFor(() -> count(recent) == 3);
        assertEquals("Busy", textAt(recent, 0, R.id.list_item_forum_topic_title));
        assertEquals("Fresh", textAt(recent, 1, R.id.list_item_forum_topic_title));

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // The third page is created only once a neighbouring page is current, because of the
        // ViewPager's default offscreen limit of one; settle lets it attach before its fragment is
        // looked up.
        Backend.settle(50);
        RecyclerView trending = list(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2"));
        Backend.waitFor(() -> count(trending) == 3);
        // Busy has two seeded replies plus the late one.
        assertEquals("3", textAt(trending, 0, R.id.list_item_forum_topic_number_reply));
    }

    @Test
    public void aCategoryPagesItsTopicsByTenInThreeOrders() {
        // Seeds 25 topics, T00 to T24, in category 4. Two replies make T05 the most replied topic,
        // and the reply on T00, added last, puts it first in the default order the test checks.
        ForumPaths.Topic[] t = new ForumPaths.Topic[25];
        for (int i = 0; i < 25; i++) t[i] = topic("bob", "4", String.format("T%02d", i), 0);
        ForumPaths.addReply(backend.store, t[5], "bob", "a");
        ForumPaths.addReply(backend.store, t[5], "bob", "b");
        ForumPaths.addReply(backend.store, t[0], "bob", "c");

        Intent i = CategoryActivity.createIntent(RuntimeEnvironment.getApplication(), new IGetCategories$Category("4", "Sports", -1));
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
        // The category screen holds a single fragment, so findViewById on the activity reaches its
        // one list.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> count(rv) == 10);
        // Each scroll past the end asks for the next page of ten, so the count goes 10, 20, 25.
        // The third scroll shows that no further load follows the short last page, and settle lets
        // the scroll handling finish between steps.
        for (int expected : new int[] {20, 25, 25}) {
            rv.scrollBy(0, 100000);
            Backend.waitFor(() -> count(rv) == expected);
            Backend.settle(100);
        }
        // 25 distinct titles show that pages neither overlap nor repeat rows.
        Set<String> titles = new HashSet<>();
        for (int p = 0; p < 25; p++) titles.add(textAt(rv, p, R.id.list_item_forum_topic_title));
        assertEquals(25, titles.size());
        assertEquals("T00", textAt(rv, 0, R.id.list_item_forum_topic_title));

        // Changing the sort reloads from the first page, so the count drops back to 10; the list
        // is looked up again from the activity on each check rather than reusing rv.
        shadowOf(a).clickMenuItem(R.id.menu_item_forum_cat_sortby_most_reply);
        Backend.waitFor(() -> count(a.findViewById(R.id.recyclerView)) == 10);
        // T05 has the most replies, two.
        assertEquals("T05", textAt(a.findViewById(R.id.recyclerView), 0, R.id.list_item_forum_topic_title));
        shadowOf(a).clickMenuItem(R.id.menu_item_forum_cat_sortby_newest_topic);
        Backend.waitFor(() -> count(a.findViewById(R.id.recyclerView)) == 10);
        // T24 was created last, so the newest-topic order puts it first.
        assertEquals("T24", textAt(a.findViewById(R.id.recyclerView), 0, R.id.list_item_forum_topic_title));
    }

    @Test
    public void searchNeedsThreeCharactersAndNarrowsToTheChosenCategory() {
        // Two titles contain "guitar" in different categories, and Football shares category 4, so
        // the category filter must narrow the results by more than the text.
        topic("bob", "3", "Guitar chords", 0);
        topic("bob", "4", "Guitar at the game", 0);
        topic("bob", "4", "Football", 0);
        ForumSearch a = Robolectric.buildActivity(ForumSearch.class).setup().get();
        Backend.settle(100);
        // The query field is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_chat_rooms_search).getActionView();

        // A two-letter query is rejected; the toast is checked right after submitting, with no
        // wait for the server.
        search.setQuery("gu", true);
        assertEquals(a.getString(R.string.forum_topic_search_error_min_character, 3), ShadowToast.getTextOfLatestToast());

        search.setQuery("guitar", true);
        // The query's case differs from the titles, yet both Guitar topics match.
        Backend.waitFor(() -> count(a.findViewById(R.id.recyclerView)) == 2);

        ((Spinner) a.findViewById(R.id.spinner)).setSelection(4);
        // Spinner position 4 narrows the search to the category of "Guitar at the game"; settle
        // lets the selection handling run before the query is sent again.
        Backend.settle(100);
        search.setQuery("guitar", true);
        // The wait requires one row of view type 2, not just any single row.
        Backend.waitFor(() -> count(a.findViewById(R.id.recyclerView)) == 1
                && ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemViewType(0) == 2);
        assertEquals("Guitar at the game", textAt(a.findViewById(R.id.recyclerView), 0, R.id.list_item_forum_topic_title));
    }

    @Test
    public void repliesPageToTheBottomAndBackWithTheSkippedIndicator() throws Exception {
        // The 63 replies open as 21 rows: the row before the replies plus replies 0 to 19.
        TopicActivity a = openTopic(topic("bob", "1", "Long", 63), 21);
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        int skipped = IGetReplies.Reply.Type.SKIPPED.getViewType();

        // Go-to-bottom loads the last page after the first: 21 rows, a skipped-replies marker at
        // 21, and 20 rows starting with "reply 43", for 42 in all, leaving replies 20 to 42 hidden
        // behind the marker.
        a.findViewById(R.id.forum_topic_action_go_to_bottom).performClick();
        Backend.waitFor(() -> count(rv) == 42);
        assertEquals(skipped, rv.getAdapter().getItemViewType(21));
        assertEquals("reply 43", textAt(rv, 22, R.id.list_item_forum_reply_body));

        // Each click fills the gap from its lower end. The first adds replies 23 to 42 under the
        // marker, giving 62 rows with reply 23 at row 22. The second adds replies 20 to 22 and
        // removes the marker, giving 64 rows with reply 20 at row 21. later(2000) lets earlier
        // delayed work run before each click, and later(300) lets the list settle afterwards.
        for (int[] step : new int[][] {{62, 23}, {64, 20}}) {
            later(2000);
            textAtSkipped(rv).performClick();
            Backend.waitFor(() -> count(rv) == step[0]);
            later(300);
            assertEquals("reply " + step[1], textAt(rv, 22 - (step[0] == 64 ? 1 : 0), R.id.list_item_forum_reply_body));
        }
        // Once the gap is filled, no marker remains anywhere.
        for (int p = 0; p < count(rv); p++) assertTrue(rv.getAdapter().getItemViewType(p) != skipped);
    }

    /** The more button of the skipped-replies row, bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View textAtSkipped(RecyclerView rv) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, IGetReplies.Reply.Type.SKIPPED.getViewType());
        // Binds position 21, where the marker sits in this test; the holder is created as the
        // skipped type directly rather than by asking the adapter.
        ad.bindViewHolder(h, 21);
        return h.itemView.findViewById(R.id.more_button);
    }

    @Test
    public void aReplyWithAPhotoIsPostedAndShownThenASecondReplyAfterIt() throws Exception {
        // 25 replies load as 21 rows; going to the bottom brings in the last five, for 26 rows:
        // the leading row and replies 0 to 24.
        ForumPaths.Topic t = topic("bob", "1", "Long", 25);
        Store.Photo photo = backend.store.addPhoto(alice, "alice", "p1.jpg");
        TopicActivity a = openTopic(t, 21);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        a.findViewById(R.id.forum_topic_action_go_to_bottom).performClick();
        Backend.waitFor(() -> count(rv) == 26);

        // The image button starts the photo selector for a result, passing the signed-in user's
        // name; the result is delivered as if that photo had been chosen, identified by its store
        // id.
        a.findViewById(R.id.input_image).performClick();
        Intent selector = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.jaldelor.photos.activity.PhotoSelector", selector.getComponent().getClassName());
        assertEquals("alice", selector.getStringExtra("username"));
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra("selected", new IGetUserPhotos.Photo(String.valueOf(photo.id), "p1.jpg", "alice", "alice")));

        ((EditText) a.findViewById(R.id.input_edit)).setText("Nice\none");
        a.findViewById(R.id.input_submit).performClick();
        // The wait watches the store's reply list, so it ends when the server has recorded the
        // post.
        Backend.waitFor(() -> t.replies.size() == 26);
        ForumPaths.Reply r = t.replies.get(25);
        assertEquals("alice", r.poster);
        // The typed line break arrives as a space.
        assertEquals("Nice one", r.body);
        assertEquals(String.valueOf(photo.id), r.photoId);

        int reply = IGetReplies.Reply.Type.REPLY.getViewType();
        // The new reply must appear as row 26 with the plain reply type, and then be scrolled into
        // view.
        Backend.waitFor(() -> count(rv) == 27 && rv.getAdapter().getItemViewType(26) == reply
                && "Nice one".equals(textAt(rv, 26, R.id.list_item_forum_reply_body)));
        assertOnScreen(rv, 26);

        ((EditText) a.findViewById(R.id.input_edit)).setText("Second");
        a.findViewById(R.id.input_submit).performClick();
        // A second post lands after the first; the earlier rows keep their order, and every row
        // from 1 onwards is a plain reply, with no loading or skipped row left behind.
        Backend.waitFor(() -> count(rv) == 28 && rv.getAdapter().getItemViewType(27) == reply
                && "Second".equals(textAt(rv, 27, R.id.list_item_forum_reply_body)));
        assertOnScreen(rv, 27);
        assertEquals("Nice one", textAt(rv, 26, R.id.list_item_forum_reply_body));
        assertEquals("reply 24", textAt(rv, 25, R.id.list_item_forum_reply_body));
        for (int p = 1; p < count(rv); p++) assertEquals(reply, rv.getAdapter().getItemViewType(p));
    }

    @Test
    public void aTopicIsCreatedEditedAndLeavingAsksToDiscard() throws Exception {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ManageTopic.class)
                .putExtra("category", new IGetCategories$Category("4", "Sports", -1));
        ManageTopic m = Robolectric.buildActivity(ManageTopic.class, create).setup().get();
        // The category passed in is preselected in the spinner, at position 3 for Sports.
        assertEquals(3, ((Spinner) m.findViewById(R.id.forum_topic_manage_spinner_category)).getSelectedItemPosition());
        ((EditText) m.findViewById(R.id.forum_topic_manage_title)).setText("Match tonight");
        ((EditText) m.findViewById(R.id.forum_topic_manage_description)).setText("Who watches?");
        m.findViewById(R.id.forum_topic_manage_submit_button).performClick();
        // The screen finishes once the topic is stored; no topics were seeded in this test, so
        // index 0 is the new one.
        Backend.waitFor(m::isFinishing);
        ForumPaths.Topic t = ForumPaths.forum(backend.store).topics.get(0);
        assertEquals("4", t.categoryId);
        assertEquals("alice", t.poster);
        assertEquals("Match tonight", t.title);

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ManageTopic.class).putExtra("topic", model(t));
        ManageTopic e = Robolectric.buildActivity(ManageTopic.class, edit).setup().get();
        // With a topic extra the screen edits that topic: the title is locked, and Done in the
        // menu writes the description into the same store topic t.
        assertFalse(e.findViewById(R.id.forum_topic_manage_title).isEnabled());
        ((EditText) e.findViewById(R.id.forum_topic_manage_description)).setText("Kick-off at 8");
        shadowOf(e).clickMenuItem(R.id.forum_topic_edit_done);
        Backend.waitFor(e::isFinishing);
        assertEquals("Kick-off at 8", t.body);

        ManageTopic d = Robolectric.buildActivity(ManageTopic.class, edit).setup().get();
        // A third screen opened on the topic: pressing back shows a confirmation dialog instead of
        // finishing, and its positive button discards the edit and closes.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle(10);
        assertTrue(d.isFinishing());
    }

    /** Opens the popup menu of the first reply's row and returns its click listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static PopupMenu.OnMenuItemClickListener replyMenu(TopicActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        RecyclerView.Adapter ad = rv.getAdapter();
        // Position 1 holds the first reply; binding its holder lets the button click build the
        // popup, and the listener is taken from the latest popup Robolectric recorded.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(1));
        ad.bindViewHolder(h, 1);
        h.itemView.findViewById(R.id.list_item_forum_reply_button).performClick();
        return shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener();
    }

    @Test
    public void aReplyOpensThePostersProfileAndAnAirmailToThem() throws Exception {
        // alice posts the topic and bob writes its one reply, so the reply row's name must lead to
        // bob's profile, not to the signed-in user's.
        TopicActivity a = openTopic(topic("alice", "1", "Hi", 1), 2);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(1));
        rv.getAdapter().bindViewHolder(h, 1);
        h.itemView.findViewById(R.id.list_item_forum_reply_user_name).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals("com.jaldelor.profile.activity.ProfileFetcher", profile.getComponent().getClassName());
        assertEquals("bob", profile.getStringExtra("username"));

        // The airmail item is found in that popup's menu and passed to its listener.
        replyMenu(a).onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_item_forum_reply_send_airmail));
        Intent airmail = shadowOf(a).getNextStartedActivity();
        assertEquals("com.jaldelor.airmail.activity.AirmailThread", airmail.getComponent().getClassName());
        // Only that "bob" appears somewhere in the extras is checked, not which key holds it.
        assertTrue(airmail.getExtras().toString().contains("bob"));
    }

    @Test
    public void aTopicThatIsGoneSaysSoAndCloses() throws Exception {
        // The model is built while the topic exists; then every topic is cleared, so the screen
        // asks for a topic the server no longer has.
        ForumPaths.Topic gone = topic("bob", "1", "Gone", 0);
        ForumPaths.forum(backend.store).topics.clear();
        Intent i = TopicActivity.createIntent(RuntimeEnvironment.getApplication(), model(gone));
        TopicActivity a = Robolectric.buildActivity(TopicActivity.class, i).setup().get();
        // The screen finishes by itself after showing the not-found toast.
        Backend.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.forum_topic_error_not_found), ShadowToast.getTextOfLatestToast());
        assertNotNull(a);
    }
    @Test
    public void aReplyPostedAfterTheScreenIsRecreatedReloadsTheList() throws Exception {
        ForumPaths.Topic t = topic("bob", "1", "Turn", 1);
        org.robolectric.android.controller.ActivityController<TopicActivity> c = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.createIntent(RuntimeEnvironment.getApplication(), model(t))).setup();
        Backend.waitFor(() -> shows(c.get().findViewById(R.id.recyclerView), 2));
        // recreate destroys the activity and builds a new one as on a configuration change; the
        // new instance must load its own list and still accept a post.
        c.recreate();
        TopicActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> shows(rv, 2));
        ((EditText) a.findViewById(R.id.input_edit)).setText("After turn");
        a.findViewById(R.id.input_submit).performClick();
        // The post shows in the new list as row 2, after the leading row and bob's reply.
        Backend.waitFor(() -> count(rv) == 3 && rv.getAdapter().getItemViewType(2) == IGetReplies.Reply.Type.REPLY.getViewType()
                && "After turn".equals(textAt(rv, 2, R.id.list_item_forum_reply_body)));
    }

    @Test
    public void aReplyCutOffByLeavingTheScreenCanBeSentAgain() throws Exception {
        ActivityController<TopicActivity> c = Robolectric.buildActivity(TopicActivity.class,
                TopicActivity.createIntent(RuntimeEnvironment.getApplication(), model(topic("bob", "1", "Hi", 1)))).setup();
        TopicActivity a = c.get();
        Backend.settle(300);
        ((EditText) a.findViewById(R.id.input_edit)).setText("Hello");
        // The screen is paused and stopped while the send is in flight; settle(0) runs the click's
        // immediate work first.
        synchronized (backend.store) { // the reply is still pending when the screen stops
            a.findViewById(R.id.input_submit).performClick();
            Backend.settle(0);
            c.pause().stop();
        }
        c.start().resume();
        Backend.settle(300);
        // After the screen returns, submit is enabled again so the reply can be resent, and the
        // cut-off send leaves no alert dialog fragment behind.
        assertTrue(a.findViewById(R.id.input_submit).isEnabled());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("Alert_Dialog"));
    }
}
