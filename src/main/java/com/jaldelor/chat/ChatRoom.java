/*
 * Runs one chat room screen: on resume it asks the server whether the user may enter, and on
 * success loads the room's posts and fetches the member list, while refusal codes switch to a
 * banned, no-access or closed state. Posts reach the adapter through the shared messages field,
 * which each load or send response fills before onMessagesLoaded or onPostFailed appends it to
 * pendingPosts, the list the adapter was built on. The loadingMessages flag gates work: it is
 * cleared when a fetch or send starts and set again when one ends, so the ten-second refresh loop
 * and scroll-triggered loads skip while a request is running. The refresh loop starts in onResume
 * and is removed in onPause.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.ass.chat.ChatUserParser.ChatOpsRequest;
import com.jaldelor.api.ass.chat.ChatUserParser.ChatOpsResponse;
import com.jaldelor.api.ass.chat.ChatUserParser.ChatOpsVolleyRequest;
import com.jaldelor.api.ass.chat.GetChatMessagesNetRequest;
import com.jaldelor.api.ass.chat.GetChatMessagesRequest;
import com.jaldelor.api.ass.chat.ChatMessagesResponse;
import com.jaldelor.api.ass.chat.IGetChatMessages$ChatPost;
import com.jaldelor.api.ass.chat.PostChatMessageNetRequest;
import com.jaldelor.api.ass.chat.PostChatMessageRequest;
import com.jaldelor.api.ass.chat.PostChatMessageResponse;
import com.jaldelor.api.ass.chat.JoinRoomVolleyRequest;
import com.jaldelor.api.ass.chat.JoinRoomRequest;
import com.jaldelor.api.ass.chat.JoinRoomResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class ChatRoom extends AppCompatActivity
{
    /**
     * Also given to every request built here through b, and passed to the request queue in
     * onPause.
     */
    private static final String TAG = ChatRoom.class.getSimpleName();
    
    private final Logger logger = LoggerFactory.getLogger(TAG);

    private RecyclerView recyclerView;
    private ChatPostAdapter messageAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds only the latest batch from a load or send response; each response replaces it, and the
     * adapter keeps the running list.
     */
    private ArrayList<IGetChatMessages$ChatPost> messages;
    private EditText inputEdit;
    private ImageView submitButton;

    private View bannedView;
    private View privateNoAccessView;
    private View emptyView;
    private TextView emptyInviteText;

    /**
     * True while idle: a load may start only when this is true, and it is false from the moment a
     * fetch or send begins until onMessagesLoaded or onPostFailed runs.
     */
    private boolean loadingMessages = true;
    /**
     * Set from the member list for the current account; it decides whether the settings menu is
     * inflated.
     */
    private boolean isMember = false;

    /**
     * Handed to the adapter at creation, so the scroll task and the empty check both read the same
     * list the adapter shows.
     */
    private LinkedList<IGetChatMessages$ChatPost> pendingPosts = new LinkedList<>();

    private Handler handler = new Handler();
    /**
     * Each run loads and then reposts itself 10 seconds later, so after one scheduleRefresh it
     * repeats until cancelRefresh removes it; loadMessages itself does nothing while an earlier
     * request is outstanding.
     */
    private Runnable refreshTask = new Runnable()
    {
        public void run()
        {
            logger.logWarning("refresh auto");
            loadMessages();
            handler.postDelayed(this, 10 * 1000);
        }
    };

    private Runnable scrollToEndTask = new Runnable()
    {
        @Override
        public void run()
        {
            // scroll to the end
            if (pendingPosts.size() > 0)
            {
                recyclerView.scrollToPosition(pendingPosts.size() - 1);
            }
        }
    };


    /**
     * Used after a send response and when the input field is tapped, so the newest post comes into
     * view.
     */
    private void scrollToEndDelayed()
    {
        handler.postDelayed(scrollToEndTask, 100);
    }


    private void scheduleRefresh()
    {
        // The first auto refresh comes 10 seconds after resume; the access check started in
        // onResume already does the first load.
        handler.postDelayed(refreshTask, 10 * 1000);
    }


    private void cancelRefresh()
    {
        // Dropping the pending run stops the loop while paused; onResume starts a fresh one, so
        // only one chain runs at a time.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Request code for the settings screen; its RESULT_OK is handled in onActivityResult.
     */
    private static final int REQUEST_EDIT_ROOM = 1010;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from settings also closes this room screen; any other result leaves it open.
        if (requestCode == REQUEST_EDIT_ROOM && resultCode == RESULT_OK)
        {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_room);
        AnalyticsHelper.trackScreen(this, null);
        // The room name comes from the "name" extra set by createIntent.
        setTitle(getRoomName());
        ToastUtil.addToolbarShadow(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (null != toolbar)
        {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            if (null != ab)
            {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);
            }
        }

        // The empty, banned and no-access views all start hidden; the access check and load
        // responses decide which one appears.
        emptyView = findViewById(R.id.chatroom_empty);
        emptyInviteText = (TextView) findViewById(R.id.chatroom_empty_text_invite);
        emptyView.setVisibility(View.GONE);

        bannedView = findViewById(R.id.chatroom_banned);
        bannedView.setVisibility(View.GONE);

        privateNoAccessView = findViewById(R.id.chatroom_private_no_access);
        privateNoAccessView.setVisibility(View.GONE);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // Built on pendingPosts, so posts appended to that list are the ones shown and counted by
        // the scroll task.
        messageAdapter = new ChatPostAdapter(this, pendingPosts);

        recyclerView.setAdapter(messageAdapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                int firstVisibleItem = layoutManager.getChildCount();
                int lastVisibleItem = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                // Loads only while idle and scrolling down; e.g. first visible 3, visible count 5
                // and last visible 7 gives 8 ≥ 7, so a load starts.
                if (loadingMessages && ((firstVisibleItem + visibleItemCount) >= lastVisibleItem) && dy > 0)
                {
                    loadMessages();
                    AnalyticsHelper.trackEvent(ChatRoom.this, R.string.GA_ChatConversationRefresh);
                }
            }
        });

        inputEdit = (EditText)findViewById(R.id.input_edit);
        // Messages are capped at 75 characters as typed.
        InputFilter[] filters = {new InputFilter.LengthFilter(75)};

        inputEdit.setFilters(filters);

        inputEdit.setHint(R.string.airmail_input_message_hint);

        submitButton = (ImageView)findViewById(R.id.input_submit);
        // Stays disabled until the watcher sees non-blank text.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void onThrottledClick(View v)
            {
                AnalyticsHelper.trackEvent(ChatRoom.this, R.string.GA_ChatConversationPost);
                // Marks the screen busy so refresh and scroll loads skip until the send response
                // restores the flag.
                messageAdapter.setLoading(true);
                loadingMessages = false;

                // Trimmed before sending, e.g. "  hi " becomes "hi"; the watcher only enables the
                // button for non-blank text, so the trimmed message is not empty.
                String message = inputEdit.getText().toString().trim();
                hideKeyboard();

                // The send callback handles every server answer, including refusals; the post
                // callback handles transport errors.
                Request request = new PostChatMessageNetRequest(
                        new PostChatMessageRequest(getRoomId(), message),
                        createSendCallback(message),
                        createPostCallback());

                request.setTag(TAG);
                RequestManager.getInstance(getApplicationContext()).add(request);
            }
        });


        TextWatcher tw = new TextWatcher()
        {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int ount)
            {

                // Tests the whole field, trimmed, so whitespace-only text keeps the button
                // disabled.
                if (inputEdit.getText().toString().trim().isEmpty())
                {
                    submitButton.setEnabled(false);
                }
                else
                {
                    submitButton.setEnabled(true);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }


            @Override
            public void afterTextChanged(Editable s)
            {

            }
        };

        inputEdit.addTextChangedListener(tw);
        inputEdit.setOnClickListener(new ClickListener()
        {
            @Override
            public void onThrottledClick(View v)
            {
                scrollToEndDelayed();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // isMember starts false and is set by an asynchronous response, so the menu appears only
        // once this runs again after membership is known.
        if (isMember)
        {
            getMenuInflater().inflate(R.menu.chat_room, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_item_chat_room_settings:
                openSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Hides the list and input so a banned user sees only the banned notice.
     */
    private void showBannedView()
    {
        bannedView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Shown when no posts exist: the empty view replaces the list, and the invite text appears
     * only for members.
     */
    private void showRoomContent()
    {
        emptyView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.VISIBLE);

        if (isMember)
        {
            emptyInviteText.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
        privateNoAccessView.setVisibility(View.GONE);
    }


    /**
     * Shows a toast and closes the screen instead of switching views.
     */
    private void showRoomGone()
    {
        ToastUtil.showToast(this, getString(R.string.chat_room_not_found));
        finish();
    }


    private void showPrivateNoAccess()
    {
        privateNoAccessView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }


    private void openSettings()
    {

        // Started for a result so onActivityResult can close this room when settings returns
        // RESULT_OK.
        startActivityForResult(ChatSettings.createIntent(ChatRoom.this, getRoomName(), getRoomId()),
                REQUEST_EDIT_ROOM);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Gives the queue the same TAG every request here carries, then stops the refresh loop.
        RequestManager.getInstance(this).getRequestQueue().cancelAll(TAG);
        cancelRefresh();
        // Cancelled requests get no callback, so the idle state is restored here for the next resume.
        messageAdapter.setLoading(false);
        loadingMessages = true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Access is rechecked on every resume, so coming back from settings or another screen
        // reloads the room state.
        checkRoomAccess();
        scheduleRefresh();
    }


    private void checkRoomAccess()
    {
        Request request = new JoinRoomVolleyRequest(
                new JoinRoomRequest(getRoomId()), createRoomAccessCallback(), createRoomErrorCallback());

        request.setTag(TAG);
        RequestManager.getInstance(getApplicationContext()).add(request);
    }


    private ErrorCallback createRoomErrorCallback()
    {
        return new ErrorCallback()
        {
            @Override
            public void onError(VolleyError volleyError, int statusCode)
            {
                ToastUtil.showToast(ChatRoom.this, getString(R.string.error));
            }


            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }
        };
    }


    private ResultCallback<JoinRoomResponse> createRoomAccessCallback()
    {
        return new ResultCallback<JoinRoomResponse>()
        {
            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }


            @Override
            public void onResult(JoinRoomResponse response)
            {
                // On success the post load and the member-list fetch are both started and run
                // independently.
                if (response.success)
                {
                    loadMessages();
                    joinRoom();
                }
                else
                {
                    // 1201 shows the banned view, 1000 closes the room, 1200 shows the no-access
                    // view; any other code only shows an error toast.
                    switch (response.errorCode)
                    {
                        case 1201:
                            showBannedView();
                            break;

                        case 1000:
                            showRoomGone();
                            break;

                        case 1200:
                            showPrivateNoAccess();
                            break;

                        default:
                            ToastUtil.showToast(ChatRoom.this, getString(R.string.error));
                            break;
                    }
                }
            }
        };
    }


    private void joinRoom()
    {
        // Member-list fetch: results go to createMemberCallback, while errors go to
        // createJoinCallback, whose handler does nothing, so isMember then stays as it was.
        Request request = new ChatOpsVolleyRequest(
                new ChatOpsRequest(getRoomId()),
                createMemberCallback(), createJoinCallback());

        request.setTag(TAG);
        RequestManager.getInstance(getApplicationContext()).add(request);
    }


    private ErrorCallback createJoinCallback()
    {
        return new ErrorCallback()
        {
            @Override
            public void onError(VolleyError volleyError, int statusCode)
            {
            }


            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }
        };
    }


    private ResultCallback<ChatOpsResponse> createMemberCallback()
    {
        return new ResultCallback<ChatOpsResponse>()
        {
            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }


            @Override
            public void onResult(ChatOpsResponse response)
            {
                if(response.success)
                {
                    // Matches the current account name case-insensitively; if several entries
                    // match the last one wins, and with no match isMember is left unchanged.
                    for(HashMap<String,String> user : response.users)
                    {
                        if(user.get("userName").equalsIgnoreCase(AccountHelper.getAccount(ChatRoom.this).name))
                        {
                            isMember = ChatOpsResponse.canBanInvite(user);
                            supportInvalidateOptionsMenu();
                        }
                    }
                }
            }
        };
    }


    protected void loadMessages()
    {
        // Skips while another fetch or send is running; the flag cleared here is restored by
        // onMessagesLoaded.
        if (loadingMessages)
        {
            messageAdapter.setLoading(true);
            loadingMessages = false;

            // This fetch is keyed by the room name, while the access, member and send requests use
            // the room id.
            Request request = new GetChatMessagesNetRequest(
                    new GetChatMessagesRequest(getRoomName()),
                    createMessagesCallback(),
                    createMessagesErrorCallback());

            request.setTag(TAG);
            RequestManager.getInstance(this).getRequestQueue().add(request);
        }
    }


    protected String getRoomId()
    {
        // Reads the "id" extra written by createIntent; null if the screen was started without it.
        return getIntent().getStringExtra("id");
    }


    protected String getRoomName()
    {
        return this.getIntent().getStringExtra("name");
    }


    /**
     * Runs after every send response, success or refusal: it restores the idle flag, appends
     * messages to the adapter and scrolls to the end.
     */
    public void onPostFailed()
    {
        messageAdapter.setLoading(false);
        loadingMessages = true;
        messageAdapter.addPosts(messages);
        scrollToEndDelayed();
    }


    /**
     * Restores the idle flag and appends the latest batch; if the adapter's list is still empty,
     * the empty state is shown.
     */
    public void onMessagesLoaded()
    {
        messageAdapter.setLoading(false);
        loadingMessages = true;
        messageAdapter.addPosts(messages);

        if (pendingPosts.size() == 0)
        {
            showRoomContent();
        }
        else if (emptyView.getVisibility() == View.VISIBLE)
        {
            // Posts that reach an empty room replace the empty view with the list.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    public ErrorCallback createMessagesErrorCallback()
    {

        return new ErrorCallback()
        {
            @Override
            public void onError(VolleyError volleyError, int statusCode)
            {
                ToastUtil.showToast(ChatRoom.this, getString(R.string.error));
            }


            // On this failure path onMessagesLoaded restores the idle flag, so later loads are not
            // blocked; onError only shows a toast.
            @Override
            public void onFailure(VolleyError volleyError, int statusCode)
            {
                ChatRoom.this.onMessagesLoaded();
            }


            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }
        };
    }


    public ResultCallback<ChatMessagesResponse> createMessagesCallback()
    {
        return new ResultCallback<ChatMessagesResponse>()
        {
            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }


            @Override
            public void onResult(ChatMessagesResponse response)
            {
                // Only success replaces messages; a 1000 code closes the room, 1201 shows the
                // banned view, and other codes leave messages as it was.
                if (response.success)
                {
                    messages = response.posts;
                }
                else if (response.errorCode == 1000)
                {
                    ToastUtil.showToast(ChatRoom.this, getString(R.string.chat_room_gone));
                    finish();
                }
                else if (response.errorCode == 1201)
                {
                    // The idle flag is restored first, so the empty state's input and send button
                    // cannot come back over the banned view.
                    onMessagesLoaded();
                    showBannedView();
                    return;
                }
                else
                {
                    ToastUtil.showToast(ChatRoom.this, getString(R.string.error));
                }

                // Runs for every outcome so the idle flag is always restored.
                onMessagesLoaded();
            }
        };
    }


    private void reportPost(IGetChatMessages$ChatPost post)
    {
        startActivity(ChatReportPost.createIntent(
                this,
                getRoomName(),
                getRoomId(),
                post));
    }


    protected void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void copyPostToClipboard(IGetChatMessages$ChatPost post)
    {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData
                .newPlainText(getString(R.string.chat_room_post_copy_label, post.userName), post.msg);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), getString(R.string.chat_room_post_action_copy), Toast.LENGTH_LONG).show();
    }


    /**
     * Sets the "name" and "id" extras that getRoomName and getRoomId read back.
     */
    public static Intent createIntent(final Context context, final String name, final String id)
    {
        return new Intent(context, ChatRoom.class)
                .putExtra("name", name)
                .putExtra("id", id);
    }


    private ResultCallback<PostChatMessageResponse> createSendCallback(final String message)
    {
        return new ResultCallback<PostChatMessageResponse>()
        {
            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }


            @Override
            public void onResult(PostChatMessageResponse wsPostChatMessageResponse)
            {

                if (wsPostChatMessageResponse.success)
                {
                    // The local copy of a sent post is stamped with the current GMT time in the
                    // pattern yyyy-MM-dd HH:mm:ss rather than a server time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    IGetChatMessages$ChatPost post = new IGetChatMessages$ChatPost(AccountHelper.getAccount(ChatRoom.this).name, message,
                            sdf.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime()), wsPostChatMessageResponse.msg);

                    // A one-element list, so the onPostFailed call below appends just this post.
                    messages = new ArrayList<IGetChatMessages$ChatPost>();
                    messages.add(post);

                    // Clearing the text also fires the watcher; the explicit disable leaves the
                    // button off either way.
                    inputEdit.setText("");
                    submitButton.setEnabled(false);

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // 1136 and 1206 show toasts, 1200 shows the no-access view, 1201 the banned
                    // view; the typed text stays in the field.
                    switch (wsPostChatMessageResponse.errorCode)
                    {
                        case 1136:
                            ToastUtil.showToast(ChatRoom.this, getString(R.string.chat_profanity));
                            break;

                        case 1206:
                            ToastUtil.showToast(ChatRoom.this, getString(R.string.chat_too_fast));
                            break;

                        case 1200:
                            showPrivateNoAccess();
                            break;

                        case 1201:
                            showBannedView();
                            break;

                        default:
                            ToastUtil.showToast(ChatRoom.this, getString(R.string.error));
                            break;
                    }
                }

                // Called for both branches so the idle flag is restored and the list scrolls to
                // its end.
                onPostFailed();
            }
        };
    }


    private ErrorCallback createPostCallback()
    {
        return new ErrorCallback()
        {
            @Override
            public void onError(VolleyError volleyError, int statusCode)
            {
                ToastUtil.showToast(ChatRoom.this, R.string.error);
            }


            @Override
            public void onFailure(VolleyError volleyError, int statusCode)
            {
                // A transport failure restores the idle flag through onMessagesLoaded.
                onMessagesLoaded();
            }


            @Override
            public Activity getActivity()
            {
                return ChatRoom.this;
            }
        };
    }


    public void showPostActions(final IGetChatMessages$ChatPost post)
    {
        // A null post is ignored.
        if (post == null)
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.chat_room_post_action_title));

        // The user's own posts are copied straight away; the builder is never shown in that case.
        if (AccountHelper.isCurrentUser(getApplicationContext(), post.userName))
        {
            copyPostToClipboard(post);
        }
        else
        {
            final CharSequence[] options =
                    {getString(R.string.chat_room_post_action_copy), getString(R.string.chat_room_post_action_report)};

            // The which index follows the options array order: 0 copies, 1 opens the report
            // screen.
            builder.setItems(options, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    logger.logWarningFormatted("selected %d: %s", which, options[which]);

                    switch (which)
                    {
                        case 0:
                            copyPostToClipboard(post);
                            break;

                        case 1:
                            reportPost(post);
                            break;
                    }
                }
            });

            builder.create().show();
        }
    }
}
