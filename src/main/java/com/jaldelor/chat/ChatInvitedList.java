/*
 * Shows the users already invited to one chat room and lets the user invite any of them again by
 * tapping their row. onCreate reads the room id and name from the intent, sets up the toolbar and
 * a RecyclerView whose ChatUserListAdapter is backed by invitedList, and then calls
 * loadInvitedList to fetch the invites. The fetch callback refills invitedList in place. A row tap
 * goes through ReinviteClickListener to reinvite, which sends an AddInviteNetRequest; its callback
 * marks that user's map with "reinvite_indicator". onPause cancels requests under the fetch's tag,
 * and the reinvite requests carry a separate tag.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.ass.chat.AddInviteNetRequest;
import com.jaldelor.api.ass.chat.AddInviteRequest;
import com.jaldelor.api.ass.chat.ChatInvites;
import com.jaldelor.api.ass.chat.ChatRoomUserResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.EmptyRecyclerView;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays list of users that have already been invited to a chat room and offers option to reinvite.
 */
public class ChatInvitedList extends AppCompatActivity {

    /**
     * The same string is the tag given to the fetch request and to cancelAll in onPause.
     */
    private final Logger log = LoggerFactory.getLogger("ChatInviteList");
    private View progressView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ChatUserListAdapter adapter;
    /**
     * The fetch callback refills this list with clear and addAll instead of assigning a new one,
     * so it stays the instance handed to the adapter in onCreate.
     */
    private ArrayList<HashMap<String, String>> invitedList = new ArrayList<>();
    /**
     * Parent of the app bar, used as the anchor view for every snackbar and for hiding the
     * keyboard.
     */
    private ViewGroup rootLayout;
    /**
     * Set in onPause when the fetch was still in progress, so onResume can start it again.
     */
    private boolean reloadOnResume;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_invited_list);
        AnalyticsHelper.trackScreen(this, null);

        AppBarLayout appbarLayout = findViewById(R.id.appbar);
        // Assumes the layout always has an R.id.appbar view; a missing one would throw here before
        // anything else is set up.
        rootLayout = (ViewGroup)appbarLayout.getParent();
        progressView = findViewById(R.id.progress);

        // enable the toolbar's back button with title text
        ToastUtil.addToolbarShadow(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(false);
                supportActionBar.setHomeButtonEnabled(true);
            }

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_grey));
        }

        // The room name comes from the "chatroom_name" extra set by createIntent and is formatted
        // into the title string resource.
        String title = (getString(R.string.chat_invited_list_title, getChatroomName()));
        setTitle(title);

        // initializes the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // The background is set in code rather than taken from the layout.
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
        // Fixed size tells the RecyclerView that item changes do not resize it, so it can skip
        // relayout of the whole view.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final ReinviteClickListener clickListener = new ReinviteClickListener();
        // ITEM_USER_INVITED selects the adapter's invited-user row style for every item.
        adapter = new ChatUserListAdapter(this, invitedList, ChatUserListAdapter.ListItemType.ITEM_USER_INVITED);
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);

        // set up the RecyclerView
        try {
            // The layout may declare a plain RecyclerView; the cast then fails and is only logged,
            // and the list simply has no empty-state view.
            EmptyRecyclerView emptyRecyclerView = (EmptyRecyclerView)recyclerView;
            emptyRecyclerView.setEmptyView(findViewById(R.id.chat_invited_list_empty));
        } catch (ClassCastException e) {
            log.logVerbose("mRecyclerView is not an EmptyRecyclerView." + e.toString());
        }

        // Runs last because showProgress touches progressView and recyclerView, which must already
        // be found above.
        loadInvitedList();
    }

    /**
     * Hides the list behind the progress view and queues one fetch of the room's invites; results
     * arrive in createInvitedListCallback or getErrorCallback.
     */
    private void loadInvitedList() {
        showProgress();
        final Request request = new ChatInvites.GetChatInvitesNetRequest(
                new ChatInvites.GetChatInvitesRequest(getChatroomId()),
                createInvitedListCallback(),
                getErrorCallback());

        // This string matches the one passed to cancelAll in onPause.
        request.setTag("ChatInviteList");
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    private String getChatroomId() {
        // Returns null if the intent was not built by createIntent, and that null is passed on
        // into the requests.
        return getIntent().getStringExtra("chatroom_id");
    }

    private String getChatroomName() {
        return getIntent().getStringExtra("chatroom_name");
    }

    private ResultCallback<ChatInvites.GetChatInvitesResponse> createInvitedListCallback() {
        return new ResultCallback<ChatInvites.GetChatInvitesResponse>() {
            @Override
            public Activity getActivity() {
                return ChatInvitedList.this;
            }

            @Override
            public void onResult(final ChatInvites.GetChatInvitesResponse response) {
                // Called before the success check so the progress view is replaced by the list on
                // both outcomes of a completed response.
                showList();
                if (response.success) {
                    // Clearing first means a repeated load replaces the rows instead of appending
                    // duplicates.
                    invitedList.clear();
                    invitedList.addAll(response.invites);
                    adapter.notifyDataSetChanged();
                } else {
                    // The server's code and message are only logged; the user sees the generic
                    // error text.
                    log.logVerboseFormatted("fetch invited list failed (%d): %s", response.code, response.message);
                    showSnackbar(ChatInvitedList.this, rootLayout, getString(R.string.error));
                }
            }
        };
    }

    /**
     * Progress and list are mutually exclusive: one is VISIBLE while the other is GONE.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the toolbar's up arrow enabled in onCreate; it just closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (reloadOnResume) {
            reloadOnResume = false;
            loadInvitedList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        reloadOnResume = progressView.getVisibility() == View.VISIBLE;

        // Cancels pending fetches when the screen leaves the foreground, so their callbacks do not
        // run against a paused activity.
        RequestManager.getInstance(this.getApplicationContext()).cancelAll("ChatInviteList");
    }

    /**
     * Get error callback
     */
    protected ErrorCallback getErrorCallback() {
        // onError tells the user with a generic snackbar, while onFailure only prints the request
        // error's stack trace.
        return new ErrorCallback() {
            @Override
            public void onError(final VolleyError requestError, final int statusCode) {
                showList();
                showSnackbar(getActivity(), rootLayout, getString(R.string.error));
            }

            @Override
            public void onFailure(final VolleyError requestError, final int statusCode) {
                requestError.printStackTrace();
            }

            @Override
            public Activity getActivity() {
                return ChatInvitedList.this;
            }
        };
    }

    // error callback for the reinvite call.
    private ErrorCallback createReinviteErrorCallback() {
        // Same behaviour as getErrorCallback, kept as a separate instance for the reinvite
        // request.
        return new ErrorCallback() {
            @Override
            public void onError(final VolleyError requestError, final int statusCode) {
                showSnackbar(getActivity(), rootLayout, getString(R.string.error));
            }

            @Override
            public void onFailure(final VolleyError requestError, final int statusCode) {
                requestError.printStackTrace();
            }

            @Override
            public Activity getActivity() {
                return ChatInvitedList.this;
            }
        };
    }

    // create callback to receive data from the AddInvite call.
    private ResultCallback<ChatRoomUserResponse> createReinviteCallback(final HashMap<String, String> user) {
        // The captured user map is what the success path looks up in invitedList to find the row
        // to update.
        return new ResultCallback<ChatRoomUserResponse>() {
            @Override
            public Activity getActivity() {
                return ChatInvitedList.this;
            }

            @Override
            public void onResult(final ChatRoomUserResponse response) {
                if (response.success) {
                    showSnackbar(ChatInvitedList.this, rootLayout, getString(R.string.chat_invite_sent));

                    // update the item in the list
                    final int index = invitedList.indexOf(user);
                    // indexOf matches by HashMap equality, that is by equal entries. It returns -1
                    // when a reload since the tap has left no equal map in the list, and that case
                    // is only logged.
                    if (index != -1) {
                        final HashMap<String, String> invitedUser = invitedList.get(index);
                        // Values in these maps are strings, so the flag is stored as the text
                        // "true".
                        invitedUser.put("reinvite_indicator", Boolean.toString(true));
                        adapter.notifyItemChanged(index);
                    } else {
                        log.logError("user not found in list");
                    }
                } else if (response.code != 1205) {
                    log.logVerboseFormatted("fetch invited list fail (%d): %s", response.code, response.message);
                    showSnackbar(ChatInvitedList.this, rootLayout, getString(R.string.error));
                } else {
                    showSnackbar(ChatInvitedList.this, rootLayout, getString(R.string.chat_invite_bad_permissions));
                }
            }
        };
    }

    /**
     * A ClickListener that reinvites the user of the clicked row.
     */
    private class ReinviteClickListener extends ClickListener {

        @Override
        public void onThrottledClick(final View view) {
            try {
                // Each row view's tag is expected to hold that row's user map; only the HashMap
                // part of the cast is checked at runtime, and a wrong tag type is caught and
                // printed without sending anything.
                reinvite((HashMap<String, String>)view.getTag());
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    // reinvite a user to the chat room.
    private void reinvite(final HashMap<String, String> user) {
        // The map must contain "userName"; a missing key gives null and the comparison below would
        // throw.
        final String userName = user.get("userName");
        // check if this is the logged in user.
        if (userName.equalsIgnoreCase(AccountHelper.getAccount(this).name)) {
            // Matching the signed-in account name, ignoring case, blocks inviting yourself and
            // sends no request.
            showSnackbar(this, rootLayout, getString(R.string.chat_invite_dont_invite_yourself));
            return;
        }

        final Request request = new AddInviteNetRequest(
                new AddInviteRequest(userName, getChatroomId()),
                createReinviteCallback(user),
                createReinviteErrorCallback());

        // This string differs from the fetch tag used with cancelAll in onPause.
        request.setTag("ChatInviteListreinvite");
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    /**
     * Creates an intent for the ChatInvitedList activity carrying the chatroom name and chatroom id.
     */
    public static Intent createIntent(final Activity context, final String chatroomName, final String chatroomId) {
        // The two extras written here are the ones getChatroomName and getChatroomId read back.
        final Intent intent = new Intent(context, ChatInvitedList.class);
        intent.putExtra("chatroom_name", chatroomName);
        intent.putExtra("chatroom_id", chatroomId);
        return intent;
    }

    /**
     * Display a snackbar with message.
     */
    public static void showSnackbar(final Context context, final ViewGroup rootLayout, final String message) {
        // The keyboard is hidden first so it does not cover the snackbar at the bottom of
        // rootLayout.
        ToastUtil.hideKeyboard(context, rootLayout);
        Snackbar.make(rootLayout, message, 0).show();
    }
}
