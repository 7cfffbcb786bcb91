/*
 * Tests ForumReportPost for a topic and a reply, and the reply paging that GetRepliesRequest reads
 * from the stub forum. prepare signs alice in and stores a topic by bob with 25 replies. replies
 * sends a page request through RequestManager and waits for its result. report drives a report
 * screen: it picks a reason, submits, and confirms the dialog. The stored reports are then checked
 * for topic id, reply id, reason id and reporter. The last test stops the screen before the server
 * answers and checks that exactly one report is stored and that the confirmation still shows.
 */
package com.jaldelor.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaldelor.R;
import com.jaldelor.api.forum.GetRepliesCall;
import com.jaldelor.api.forum.GetRepliesRequest;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.api.forum.IGetReplies;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.testing.Backend;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ForumPaths;

/** Reporting a topic or a reply (ForumReportPost), and the reply pages that the topic screen reads. */
@RunWith(RobolectricTestRunner.class)
public class ForumReportTest {
    @Rule public Backend backend = new Backend();
    private ForumPaths.Topic topic;
    /**
     * A plain activity that is built but never set up; it serves as the context for the intents
     * and as the callback's activity.
     */
    private Activity launcher;

    @Before
    public void prepare() {
        backend.signedIn("alice", "secret1");
        backend.user("bob", "secret2");
        launcher = Robolectric.buildActivity(Activity.class).get();
        topic = ForumPaths.addTopic(backend.store, "bob", "1", "Spam", "Buy now");
        // Twenty-five replies give a full first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) ForumPaths.addReply(backend.store, topic, "bob", "reply " + i);
    }

    /**
     * The one-element array lets the anonymous callback hand its result out. The error callback
     * sets nothing, so a request that only reaches it leaves got null.
     */
    private GetRepliesResponse replies(String topicId, int offset) {
        final GetRepliesResponse[] got = new GetRepliesResponse[1];
        // Asks for up to 20 replies of topicId, starting at offset.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).add(new GetRepliesRequest(new GetRepliesCall(topicId, offset, 20),
                new ResultCallback<GetRepliesResponse>() {
                    @Override public Activity getActivity() { return launcher; }
                    @Override public void onResult(GetRepliesResponse r) { got[0] = r; }
                }, new ErrorCallback() {}));
        Backend.waitFor(() -> got[0] != null);
        return got[0];
    }

    /**
     * reason serves as the list position, the row's child index and its item id.
     */
    private void report(Intent intent, int reason) {
        ForumReportPost r = Robolectric.buildActivity(ForumReportPost.class, intent).setup().get();
        ListView reasons = r.findViewById(R.id.forum_report_post_list_reason);
        // Lets the reason list fill in so getChildAt finds the row.
        Backend.settle(50);
        assertFalse(r.findViewById(R.id.forum_report_post_submit_bt).isEnabled());
        reasons.performItemClick(reasons.getChildAt(reason), reason, reason);
        r.findViewById(R.id.forum_report_post_submit_bt).performClick();
        // The dialog appears only after the server has answered; its positive button finishes the
        // screen.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void aTopicAndAReplyAreReportedWithTheChosenReason() throws Exception {
        // The forum screen's reasons are checked against the chat report reason ids.
        int[] reasonIds = launcher.getResources().getIntArray(R.array.chat_room_report_post_reason_id);
        report(ForumReportPost.createTopicIntent(launcher, new IGetTopics.Topic(ForumPaths.json(topic))), 0);
        // The reply at index 3 of the first page matches topic.replies.get(3) in the store.
        IGetReplies.Reply reply = replies(topic.id, 0).replies.get(3);
        report(ForumReportPost.createReplyIntent(launcher, reply), 1);

        ForumPaths.Report first = ForumPaths.forum(backend.store).reports.get(0), second = ForumPaths.forum(backend.store).reports.get(1);
        assertEquals(topic.id, first.topicId);
        // A topic report carries an empty replyIds.
        assertEquals("", first.replyIds);
        assertEquals(String.valueOf(reasonIds[0]), first.reasonId);
        // A reply report carries that reply's id in replyIds.
        assertEquals(topic.replies.get(3).id, second.replyIds);
        assertEquals(String.valueOf(reasonIds[1]), second.reasonId);
        assertEquals("alice", second.reporter);
    }

    @Test
    public void replyPagesEndAtTheLastReplyAndAMissingTopicIs1000() {
        GetRepliesResponse last = replies(topic.id, 20);
        // Offset 20 of 25 replies leaves replies 20 to 24, which is five.
        assertEquals(5, last.replies.size());
        assertEquals("reply 20", last.replies.get(0).body);
        assertEquals("bob", last.replies.get(0).userName);
        // An offset at the end gives an empty page, not an error.
        assertEquals(0, replies(topic.id, 25).replies.size());

        GetRepliesResponse missing = replies("424242", 0);
        assertFalse(missing.success);
        // An id with no topic comes back through onResult with success false and error code 1000.
        assertEquals(1000, missing.errorCode);
    }

    @Test
    public void aReportAnsweredWhileTheScreenIsStoppedIsConfirmedOnce() throws Exception {
        ActivityController<ForumReportPost> c = Robolectric.buildActivity(ForumReportPost.class,
                ForumReportPost.createTopicIntent(launcher, new IGetTopics.Topic(ForumPaths.json(topic)))).setup();
        ListView reasons = c.get().findViewById(R.id.forum_report_post_list_reason);
        Backend.settle(50);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        synchronized (backend.store) { // the server answers only after the screen has stopped
            c.get().findViewById(R.id.forum_report_post_submit_bt).performClick();
            // The real 300 ms pause lets the submit request get under way before the screen is
            // paused and stopped.
            Thread.sleep(300);
            c.pause().stop();
        }
        // With the lock released, the server answers while the screen is stopped.
        Backend.settle(300);
        c.start().resume();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(c.get().isFinishing());
        // Exactly one report is stored, so the answer was handled once.
        assertEquals(1, ForumPaths.forum(backend.store).reports.size());
    }
}
