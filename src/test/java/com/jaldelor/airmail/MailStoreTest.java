/*
 * Checks that mail fetched from the stub server lands in the local store split three ways (inbox
 * rows, per-sender thread mails and notifications) and that unread flags follow the server's read
 * state. Each test seeds the backend store through mail(), then fetch() queues a MailRequest on
 * the shared RequestManager and blocks until one of its callbacks fills a one-slot box. Assertions
 * then read the store through Airmail's static queries with the MailConfig built in signIn, which
 * resets MailConfig before the users are set up and the config is created.
 */
package com.jaldelor.airmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.android.volley.VolleyError;
import com.jaldelor.api.account.IGetMails.Airmail;
import com.jaldelor.api.account.IGetMails.ChatInviteNotification;
import com.jaldelor.api.account.IGetMails.CommentNotification;
import com.jaldelor.api.account.IGetMails.GetMailsUrl;
import com.jaldelor.api.account.IGetMails.GiftNotification;
import com.jaldelor.api.account.IGetMails.MailConfig;
import com.jaldelor.api.account.IGetMails.MailRequest;
import com.jaldelor.api.account.IGetMails.MailResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.testing.Backend;
import com.jaldelor.util.ImageFileUtil;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;

/** IGetMails' local store as filled from /IGetMails: each mail kind, and the unread / flag rules. */
@RunWith(RobolectricTestRunner.class)
public class MailStoreTest {
    /**
     * The rule supplies the stub server and its store; tests seed mails and change read state
     * through backend.store.
     */
    @Rule public Backend backend = new Backend();
    private final Context app = RuntimeEnvironment.getApplication();
    private MailConfig config;

    @Before
    public void signIn() throws Exception {
        MailConfig.reset();
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        config = MailConfig.fromContext(app);
    }

    /**
     * Every seeded mail goes to alice, carries its kind both as the type and inside its single
     * sub-object, and has an empty fourth argument.
     */
    private void mail(String from, int type, JSONObject sub) {
        backend.store.addMail(from, "alice", type, "", new JSONArray().put(sub));
    }

    /**
     * Queues the request, then blocks until either callback has put something in box[0]. A
     * VolleyError there fails the test, adding the status code and body when a network response
     * exists; anything else is returned through an unchecked cast, so T must match what the
     * success callback stored.
     */
    private <T> T send(com.android.volley.Request<?> request, Object[] box) {
        RequestManager.getInstance(app).add(request);
        Backend.waitFor(() -> box[0] != null);
        if (box[0] instanceof VolleyError) {
            VolleyError e = (VolleyError) box[0];
            throw new AssertionError(e + (e.networkResponse == null ? "" : " " + e.networkResponse.statusCode + " " + new String(e.networkResponse.data)), e);
        }
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    private MailResponse fetch() {
        // Both callbacks share this one slot, so whichever runs first ends the wait in send.
        final Object[] box = {null};
        return send(new MailRequest(new GetMailsUrl("all", 0, 200), config, new ResultCallback<MailResponse>() {
            @Override public void onResult(MailResponse r) { box[0] = r; }
            @Override public Context getContext() { return app; }
        }, new ErrorCallback() {
            @Override public void onError(VolleyError e, int code) { box[0] = e; }
        }), box);
    }

    @Test
    public void eachMailKindIsStoredWhereTheScreensReadIt() throws Exception {
        // Seven mails, one of each kind, from four senders. The plain and photo mails from bob
        // form his thread, the system mail gets its own inbox row, and the friend, comment, gift
        // and invite mails become the four notifications.
        mail("bob", Store.MAIL_PLAIN, Store.sub(Store.MAIL_PLAIN, "bob", "msg", "hi alice"));
        mail("bob", Store.MAIL_PHOTO, Store.sub(Store.MAIL_PHOTO, "bob", "msg", "", "photoId", "77", "imagePath", "f1", "imageFilename", "p.jpg"));
        mail("carol", Store.MAIL_FRIEND, Store.sub(Store.MAIL_FRIEND, "carol", "targetUsername", "carol"));
        mail("dave", Store.MAIL_COMMENT, Store.sub(Store.MAIL_COMMENT, "dave", "msg", "nice", "commenter", "dave",
                "commentType", "photo", "image", new JSONObject().put("id", "55")));
        mail("bob", Store.MAIL_GIFT, Store.sub(Store.MAIL_GIFT, "bob", "msg", "for you",
                "giftMailData", new JSONObject().put("giftId", "9").put("photoPath", "gifts")));
        mail("admin", Store.MAIL_SYSTEM, Store.sub(Store.MAIL_SYSTEM, "admin", "msg", "Welcome"));
        mail("bob", Store.MAIL_INVITE, Store.sub(Store.MAIL_INVITE, "bob", "roomName", "Lobby", "roomId", "r1"));

        assertTrue(fetch().success);

        List<Airmail> inbox = Airmail.getInbox(config);
        // Two inbox rows: the system mail first, then one row for the whole bob thread, so several
        // mails from one sender share a single row.
        assertEquals(2, inbox.size());
        assertEquals("Welcome", inbox.get(0).message);
        assertTrue(inbox.get(0).isSystemType(config));
        assertEquals("bob", inbox.get(1).threadId);

        List<Airmail> thread = Airmail.getThreadMails(config, "bob");
        assertEquals(2, thread.size());
        // The order inside the thread is not asserted, so the photo mail is picked by kind; index
        // ^ 1 then turns 0 into 1 and 1 into 0 to reach the other mail.
        Airmail photo = thread.get(0).isPhotoOrGift(config) ? thread.get(0) : thread.get(1);
        assertEquals("hi alice", thread.get(thread.indexOf(photo) ^ 1).message);
        assertEquals("77", photo.photoId);
        // The expected URL is what ImageFileUtil builds from the sub-object's imageFilename and
        // imagePath.
        assertEquals(ImageFileUtil.buildImageUrl("p.jpg", "f1", false), photo.imageUrl);

        List<Airmail> notes = Airmail.getNotifications(config);
        assertEquals(4, notes.size());
        // Notifications are checked by kind rather than position. A friend mail's message is its
        // targetUsername, a comment's photoId comes from the nested image id, and a gift's image
        // URL comes from giftMailData's photoPath and giftId; the one left is the invite.
        for (Airmail n : notes) {
            if (n.isFriendType(config)) assertEquals("carol", n.message);
            else if (n.isCommentType(config)) assertEquals("55", ((CommentNotification) n).photoId);
            else if (n.isGiftType(config)) assertEquals(ImageFileUtil.buildGiftImageUrl("gifts", "9"), ((GiftNotification) n).imageUrl);
            else assertEquals("Lobby", ((ChatInviteNotification) n).roomName);
        }
    }

    @Test
    public void unreadMailsAreFlaggedUntilReadOnTheServer() throws Exception {
        // An incoming unread mail, a mail the signed-in user sent to bob, and an unread friend
        // notification.
        mail("bob", Store.MAIL_PLAIN, Store.sub(Store.MAIL_PLAIN, "bob", "msg", "one"));
        // Sent by alice to bob, this mail shows up in bob's thread but must not be flagged, since
        // the user wrote it.
        backend.store.addMail("alice", "bob", Store.MAIL_PLAIN, "", new JSONArray().put(Store.sub(Store.MAIL_PLAIN, "alice", "msg", "mine")));
        mail("carol", Store.MAIL_FRIEND, Store.sub(Store.MAIL_FRIEND, "carol", "targetUsername", "carol"));
        fetch();

        Airmail row = Airmail.getInbox(config).get(0);
        assertTrue(row.isFlagged());
        List<Airmail> thread = Airmail.getThreadMails(config, "bob");
        assertEquals(2, thread.size());
        Airmail mine = thread.get(0).sender.equals("alice") ? thread.get(0) : thread.get(1);
        assertFalse(mine.isFlagged());
        // Only the incoming mail is flagged, so the joined string is just its server mid with no
        // separator.
        String unread = Airmail.joinFlaggedMessageIds(thread);
        assertEquals(String.valueOf(backend.store.mailsTo("alice").get(0).mid), unread);

        Airmail friend = Airmail.getNotifications(config).get(0);
        assertTrue(Airmail.hasFlaggedMail(config, friend));
        // markLatestSeen writes the new flag into the store, so a fresh query returns flag 3 for
        // the friend notification.
        Airmail.markLatestSeen(config, Airmail.getNotifications(config));
        assertEquals(3, Airmail.getNotifications(config).get(0).flag);

        // Once the server records the mail as read (changed under the store's lock), a second
        // fetch must clear the inbox row's flag and leave no unread ids in the thread.
        synchronized (backend.store) { backend.store.mailsTo("alice").get(0).read = true; }
        fetch();
        assertFalse(Airmail.getInbox(config).get(0).isFlagged());
        assertEquals("", Airmail.joinFlaggedMessageIds(Airmail.getThreadMails(config, "bob")));
    }
}
