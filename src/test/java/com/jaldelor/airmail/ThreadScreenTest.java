/*
 * Drives the AirmailThread screen for the conversation with bob under Robolectric against the stub
 * server. Mails are seeded with explicit date strings, and open() builds and resumes the activity.
 * Rows are read by binding each adapter position into a fresh view holder, so texts() reflects
 * adapter data rather than what is laid out. The tests cover order and read marking, the reload
 * that moving the main looper ten seconds forward triggers, sending text and photos, the delete
 * and block menu items, and a date that cannot be parsed.
 */
package com.jaldelor.airmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.account.IGetMails.Airmail;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.testing.Backend;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubserver.Store;

/** A conversation: shown in order, marked read, reloaded every 10 s; sending text and photos; delete and block. */
@RunWith(RobolectricTestRunner.class)
public class ThreadScreenTest {
    @Rule public Backend backend = new Backend();
    private AirmailThread thread;
    private RecyclerView list;

    @Before
    public void signIn() {
        MailConfig.reset();
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
    }

    /**
     * Seeds a plain mail with its message and date in the sub-object and returns the store's
     * record, so a test can wait on its read or deleted fields.
     */
    private Store.Mail mail(String from, String to, String msg, String date) {
        return backend.store.addMail(from, to, Store.MAIL_PLAIN, "", new JSONArray().put(Store.sub(Store.MAIL_PLAIN, from, "msg", msg, "date", date)));
    }

    /**
     * Wraps the checked exception from fromContext so the config can be built inside a waitFor
     * condition.
     */
    private static MailConfig config() {
        try {
            return MailConfig.fromContext(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the intent names bob as the
        // other party.
        thread = Robolectric.buildActivity(AirmailThread.class, AirmailThread.createIntent(RuntimeEnvironment.getApplication(), "bob")).setup().get();
        list = thread.findViewById(R.id.recyclerView);
    }

    /**
     * Binds position i into a newly created holder instead of looking up an attached child, so any
     * row can be read even if the RecyclerView has not laid it out.
     */
    private View row(int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        return h.itemView;
    }

    private List<String> texts() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            l.add(((TextView) row(i).findViewById(R.id.airmail_list_message)).getText().toString());
        return l;
    }

    @Test
    public void conversationInOrderMarkedReadAndReloadedEveryTenSeconds() {
        // Two incoming mails, with the user's own reply timed between them. The list must follow
        // the timestamps, and opening the thread must mark both incoming mails read on the server.
        Store.Mail one = mail("bob", "alice", "one", "2026-01-01 10:00:00");
        mail("alice", "bob", "mine", "2026-01-01 10:00:30");
        Store.Mail two = mail("bob", "alice", "two", "2026-01-01 10:01:00");
        open();
        Backend.waitFor(() -> texts().size() == 3);
        assertEquals("[one, mine, two]", texts().toString());
        Backend.waitFor(() -> one.read && two.read);

        // A mail arriving after the screen opens stays hidden through a 200 ms wait, since nothing
        // has reloaded yet. Moving the main looper's clock ten seconds forward runs the periodic
        // reload that brings it in as the fourth row.
        mail("bob", "alice", "three", "2026-01-01 10:02:00");
        Backend.settle(200);
        assertEquals(3, texts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.waitFor(() -> texts().size() == 4);
        assertEquals("three", texts().get(3));
    }

    @Test
    public void sendsATextMailButNotAnEmptyOne() {
        open();
        Backend.settle(300);
        EditText input = thread.findViewById(R.id.input_edit);
        View send = thread.findViewById(R.id.input_submit);
        // Text made only of spaces counts as empty, so the send button stays disabled.
        input.setText("   ");
        assertFalse(send.isEnabled());
        input.setText("hello bob");
        assertTrue(send.isEnabled());
        send.performClick();
        // Waits for both the server copy and the visible row; after that, the input must have been
        // cleared.
        Backend.waitFor(() -> backend.store.mailsTo("bob").size() == 1 && texts().contains("hello bob"));
        Store.Mail sent = backend.store.mailsTo("bob").get(0);
        assertEquals("alice", sent.from);
        assertEquals("", input.getText().toString());
        // After the ten-second reload, the stored copy must be the server's (sentFromDevice false)
        // and the list must still hold a single row. This shows the locally shown copy is replaced
        // rather than duplicated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.waitFor(() -> {
            List<Airmail> stored = Airmail.getThreadMails(config(), "bob");
            return stored.size() == 1 && !stored.get(0).sentFromDevice;
        });
        Backend.settle(300);
        assertEquals("[hello bob]", texts().toString());
    }

    @Test
    public void sendsAPhotoPickedThroughPhotoSelector() {
        open();
        Backend.settle(300);
        // The image button asks PhotoSelector for a result in selector mode. Returning a Photo
        // under "selected" must send a photo mail whose photoId and imagePath come from that
        // Photo, and the new row must show its image view.
        thread.findViewById(R.id.input_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(PhotoSelector.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(pick.intent.getBooleanExtra("selector", false));
        shadowOf(thread).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected", new IGetUserPhotos.Photo("77", "p.jpg", "f1", "alice")));
        Backend.waitFor(() -> backend.store.mailsTo("bob").size() == 1 && list.getAdapter().getItemCount() == 1);
        Store.Mail sent = backend.store.mailsTo("bob").get(0);
        assertEquals(Store.MAIL_PHOTO, sent.type);
        assertEquals("77", sent.subs.optJSONObject(0).optString("photoId"));
        assertEquals("f1", sent.subs.optJSONObject(0).optString("imagePath"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.airmail_list_image).getVisibility());
    }

    @Test
    public void deleteAndBlockFromTheMenu() {
        // The delete item removes the mail on the server and closes the screen. Reopened on a new
        // mail, the block item also deletes that mail and puts bob on alice's blocked list.
        Store.Mail hi = mail("bob", "alice", "hi", "2026-01-01 10:00:00");
        open();
        Backend.waitFor(() -> texts().size() == 1);
        shadowOf(thread).clickMenuItem(R.id.menu_item_airmail_thread_delete);
        Backend.waitFor(() -> hi.deleted && thread.isFinishing());

        Store.Mail again = mail("bob", "alice", "again", "2026-01-02 10:00:00");
        open();
        Backend.waitFor(() -> texts().size() == 1);
        shadowOf(thread).clickMenuItem(R.id.menu_item_airmail_thread_block);
        Backend.waitFor(() -> again.deleted && thread.isFinishing());
        assertTrue(backend.store.user("alice").blocked.contains("bob"));
    }
    @Test
    public void aMailWithAnUnreadableDateIsShownWithoutADate() {
        // An unparseable date string must not hide the mail: the message still shows and only the
        // date view is gone.
        mail("bob", "alice", "hi", "soon");
        open();
        Backend.waitFor(() -> texts().size() == 1);
        assertEquals("hi", texts().get(0));
        assertEquals(View.GONE, row(0).findViewById(R.id.airmail_list_date).getVisibility());
    }
}
