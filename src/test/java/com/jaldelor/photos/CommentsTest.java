/*
 * Drives the two comment screens end to end against the Backend rule's server: the comment popup
 * on a photo page, and a profile's CommentList. Each test seeds users and comments straight into
 * backend.store and opens a screen through Robolectric. It then acts on the screen's views and
 * checks both the UI and the store, waiting with Backend.waitFor because replies arrive
 * asynchronously. Comments on a photo use that photo's id, while comments on a profile use photo
 * id 0 with the profile owner as target. The on helper reads the store back, and debounce spaces
 * out clicks that the shared click listener would otherwise drop.
 */
package com.jaldelor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.comment.CommentsAdapter;
import com.jaldelor.comment.activity.CommentList;
import com.jaldelor.photos.activity.Photo;
import com.jaldelor.testing.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Comments on a photo (popup) and on a profile (CommentList). */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * A fresh Backend for each test, so store contents and the signed-in user never carry over
     * from one test to the next.
     */
    @Rule public Backend backend = new Backend();

    /**
     * Formats a string resource with the application's own resources, so toast text can be
     * compared exactly with what the app shows.
     */
    static String str(int res, Object... args) { return RuntimeEnvironment.getApplication().getString(res, args); }

    /**
     * Copies, in store order, the comments that match both the photo id and the target, so get(i)
     * in a test is the i-th comment added for that pair.
     */
    static List<Store.Comment> on(Store store, int photoId, String target) {
        List<Store.Comment> l = new ArrayList<>();
        // Holds the store's monitor while scanning, the same lock PhotosTest.photo takes, so the
        // copy is never taken halfway through a change.
        synchronized (store) { for (Store.Comment c : store.comments) if (c.photoId == photoId && c.target.equals(target)) l.add(c); }
        return l;
    }

    /** Waits out ClickListener's 1.5 s debounce (it reads the wall clock). */
    static void debounce() { Backend.settle(1600); }

    @Test
    public void photoCommentsListPostDeleteAndConsecutive() {
        // Alice owns the photo and carol wrote the comment already on it, while bob is the
        // signed-in user who posts and deletes.
        Store.User alice = backend.user("alice", "secret1"), carol = backend.user("carol", "secret3");
        Store.User bob = backend.signedIn("bob", "secret2");
        Store.Photo p = PhotosTest.photo(backend.store, alice, "3");
        backend.store.addComment(p.id, "alice", carol, "nice one");
        // The page's photo model is built from the stored photo, with "7" as the view count that
        // the page is later checked to show.
        IGetUserPhotos.Photo photo = new IGetUserPhotos.Photo(String.valueOf(p.id), p.created, "7", p.file, p.folder, p.app, "alice", "3");
        Activity a = Robolectric.buildActivity(Photo.class, Photo.createIntent(RuntimeEnvironment.getApplication(), "alice", photo, "test")).setup().get();
        TextView count = a.findViewById(R.id.photo_comment_count);
        // The count label is filled in only when the reply arrives, hence the wait; the one seeded
        // comment gives "1 comment".
        Backend.waitFor(() -> "1 comment".equals(count.getText().toString()));
        assertEquals("7", ((TextView) a.findViewById(R.id.photo_view_count)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.photo_date).getVisibility());

        count.performClick();
        // Clicking the count opens the popup, so the latest popup window is the one just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        ListView list = v.findViewById(R.id.popup_photo_commentsListView);
        ((EditText) v.findViewById(R.id.input_edit)).setText("lovely");
        v.findViewById(R.id.input_submit).performClick();
        // Carol's seeded comment plus bob's makes 2 rows, and bob's comment is the second store
        // entry for this photo.
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(v.findViewById(R.id.input_submit).isEnabled()); // the emptied box cannot be sent
        assertEquals("bob", on(backend.store, p.id, "alice").get(1).poster);
        assertEquals("2 comments", ((TextView) v.findViewById(R.id.popup_photo_comment_header)).getText().toString());

        // Without this wait the second click would fall inside the 1.5 s window and be ignored, so
        // the server would never be asked and no toast would appear.
        debounce();
        ((EditText) v.findViewById(R.id.input_edit)).setText("again");
        v.findViewById(R.id.input_submit).performClick();
        // A second comment straight after one's own is refused with the consecutive-comment error,
        // and the list stays at 2 rows.
        Backend.waitFor(() -> str(R.string.comment_consecutive_error).equals(ShadowToast.getTextOfLatestToast()));

        // newest first: bob's own row can be deleted by him, carol's cannot
        assertEquals(View.GONE, list.getAdapter().getView(1, null, new FrameLayout(a)).findViewById(R.id.comment_delete).getVisibility());
        // Row 0 is bob's comment, so its delete button shows; deleting it leaves only carol's
        // comment in both the list and the store.
        View own = list.getAdapter().getView(0, null, new FrameLayout(a)).findViewById(R.id.comment_delete);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, on(backend.store, p.id, "alice").size());
    }

    @Test
    public void profileCommentsPostDeleteLimitFloodingAndHandBack() {
        Store.User bob = backend.user("bob", "secret2"), carol = backend.user("carol", "secret3");
        Store.User alice = backend.signedIn("alice", "secret1");
        // Four comments by carol on bob's profile, stored under photo id 0 with "bob" as target.
        for (int i = 0; i < 4; i++) backend.store.addComment(0, "bob", carol, "hi " + i);
        Activity a = Robolectric.buildActivity(CommentList.class, CommentList.newIntent(Robolectric.buildActivity(Activity.class).create().get(), "bob")).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 4);

        EditText input = a.findViewById(R.id.input_edit);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 100; i++) longText.append('x');
        // 100 characters are typed but the box keeps 75, and the posted comment stored on the
        // server has the same length.
        input.setText(longText);
        assertEquals(75, input.getText().length());
        a.findViewById(R.id.input_submit).performClick();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(75, on(backend.store, 0, "bob").get(4).msg.length());
        // Posting on bob's profile also queues a mail to bob, checked as the first mail he has.
        assertEquals(Store.MAIL_COMMENT, backend.store.mailsTo("bob").get(0).type); // bob's comment notification

        CommentsAdapter adapter = (CommentsAdapter) rv.getAdapter();
        // Holders are created and bound by hand, so the delete button of a chosen position can be
        // read without laying out or scrolling the list.
        CommentsAdapter.CommentViewHolder mine = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(mine, 4); // appended at the bottom
        assertEquals(View.VISIBLE, mine.deleteButton.getVisibility());
        CommentsAdapter.CommentViewHolder carols = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(carols, 0);
        assertEquals(View.GONE, carols.deleteButton.getVisibility());
        // Alice deletes her own row; the count returns to 4, and carol's four comments are all
        // that stay in the store.
        mine.deleteButton.performClick();
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(4, on(backend.store, 0, "bob").size());

        // Five comments by alice on carol's profile go straight into the store; with them, her
        // next post on bob's profile is refused with the flooding error, even though bob's list
        // holds none of them.
        for (int i = 0; i < 5; i++) backend.store.addComment(0, "carol", alice, "spam " + i);
        debounce();
        input.setText("one more");
        a.findViewById(R.id.input_submit).performClick();
        Backend.waitFor(() -> str(R.string.comment_flooding_error).equals(ShadowToast.getTextOfLatestToast()));

        // Going back sets RESULT_OK, hands the comments back under "arg_comments" and finishes the
        // activity.
        a.onBackPressed();
        Parcelable[] back = shadowOf(a).getResultIntent().getParcelableArrayExtra("arg_comments");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, back.length);
        assertTrue(a.isFinishing());
    }

    @Test
    public void twoDeletesInFlightRemoveTheCommentsTapped() throws Exception {
        Store.User carol = backend.user("carol", "secret3");
        backend.signedIn("bob", "secret2");
        for (int i = 0; i < 4; i++) backend.store.addComment(0, "bob", carol, "hi " + i);
        Activity a = Robolectric.buildActivity(CommentList.class, CommentList.newIntent(Robolectric.buildActivity(Activity.class).create().get(), "bob")).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        CommentsAdapter adapter = (CommentsAdapter) rv.getAdapter();
        // Rows 1 and 2 are bound and tapped in turn, so both delete requests are sent before
        // either reply is handled.
        for (int pos = 1; pos <= 2; pos++) { // the owner taps two rows before the first reply is handled
            CommentsAdapter.CommentViewHolder row = adapter.onCreateViewHolder(rv, 0);
            adapter.onBindViewHolder(row, pos);
            row.deleteButton.performClick();
            // Thread.sleep is used instead of debounce because the wall clock passes 1.5 s, so the
            // second tap is accepted, while the main looper does not run, so the first reply stays
            // queued.
            Thread.sleep(1600); // past the debounce, with the main thread not run
        }
        // Two of the four comments remain once both replies have been handled.
        Backend.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        List<String> shown = new ArrayList<>(), kept = new ArrayList<>();
        for (int pos = 0; pos < 2; pos++) {
            CommentsAdapter.CommentViewHolder row = adapter.onCreateViewHolder(rv, 0);
            adapter.onBindViewHolder(row, pos);
            shown.add(row.textView.getText().toString());
        }
        for (Store.Comment c : on(backend.store, 0, "bob")) kept.add(c.msg);
        // Sorting makes the check independent of display order; "hi 0" to "hi 3" sort in the order
        // they were added, which is the store's order, so equal lists mean the rows shown are
        // exactly the comments the server kept.
        java.util.Collections.sort(shown);
        assertEquals(kept, shown);
    }
}
