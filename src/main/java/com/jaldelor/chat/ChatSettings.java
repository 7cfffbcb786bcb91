/*
 * Shows the members of one chat room and lets the user ban a member, invite people, view the
 * invited and banned lists, or delete the room. The room is identified only by the chatroom_id and
 * chatroom_name intent extras that createIntent sets, and these are read back each time they are
 * needed. onResume fetches the member list and refills users in place, and the RecyclerView
 * adapter displays it. onPause cancels pending requests created with "ChatSettings". Banning runs
 * from a row click through a popup menu to banUser, and deleting runs from a confirmation dialog
 * to deleteRoom. Their callbacks update the list or finish the activity, and they report failures
 * as snackbars on parentView.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.ass.chat.AddBanNetRequest;
import com.jaldelor.api.ass.chat.AddBanRequest;
import com.jaldelor.api.ass.chat.AddBanResponse;
import com.jaldelor.api.ass.chat.RoomDeletion;
import com.jaldelor.api.ass.chat.UsersInRoomRequest;
import com.jaldelor.api.ass.chat.UsersInRoomResponse;
import com.jaldelor.api.ass.chat.UsersInRoomVolleyRequest;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatSettings extends android.support.v7.app.AppCompatActivity {

    /**
     * Every snackbar attaches to this view. It is the parent of the app bar and is set in
     * onCreate, so the callbacks depend on onCreate having run.
     */
    private ViewGroup parentView;
    private final Logger logger = LoggerFactory.getLogger("ChatSettings");
    private RecyclerView recyclerView;
    private ChatUserListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Each user is a string map, and userName is the key the ban code reads. The adapter is built
     * around this list object, so the list is only cleared and refilled, never replaced.
     */
    private ArrayList<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();

    /**
     * Used both by the adapter and by the static delete view. It builds a dialog and calls
     * deleteRoom only from callback d, while b does nothing, so no request is sent until d runs.
     */
    private class DeleteRoomClickListener extends ClickListener {

        @Override
        public void onThrottledClick(View v) {
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(ChatSettings.this);
            builder.title(getString(R.string.chat_room_dialog_delete_room_title));
            builder.content(getString(R.string.chat_room_dialog_delete_room_message));
            builder.positiveText(getString(R.string.chat_room_dialog_delete_room_positive));
            builder.negativeText(getString(R.string.chat_room_dialog_delete_room_negative));
            builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                    deleteRoom();
                }

                @Override
                public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog) {
                }
            });
            builder.show();
        }

    }

    private class InvitedClickListener extends ClickListener {

        @Override
        public void onThrottledClick(View v) {
            //view invited users list
            ChatSettings.this.startActivity(
                    ChatInvitedList.createIntent(ChatSettings.this, getChatRoomName(), getChatRoomId()));
        }

    }

    private class BannedClickListener extends ClickListener {

        @Override
        public void onThrottledClick(View v) {
            //view banned users list
            ChatSettings.this.startActivity(
                    ChatBanned.createIntent(ChatSettings.this, getChatRoomName(), getChatRoomId()));
        }

    }

    private class InviteClickListener extends ClickListener {
        @Override
        public void onThrottledClick(View v) {
            //go to invite screen
            ChatSettings.this.startActivity(
                    ChatInvite.createIntent(ChatSettings.this, getChatRoomName(), getChatRoomId()));
        }
    }

    private class UserListClickListener extends ClickListener {

        @Override
        public void onThrottledClick(final View v) {
            // Defers the menu to a later run of the main thread's queue rather than opening it
            // inside the click handling. The captured view becomes the popup's anchor.
            v.post(new Runnable() {
                @Override
                public void run() {
                    showUserMenu(v);
                }
            });
        }

    }

    //////////////////////////////
    //
    // Methods
    //
    //////////////////////////////

    private void fetchSettings() {
        // Requests the users of the room named by the intent's chatroom_id. It runs on every
        // onResume, and its "ChatSettings" string matches the cancel in onPause.
        final Request request =
                new UsersInRoomVolleyRequest(new UsersInRoomRequest(getChatRoomId()),
                        createFetchUsersCallback(), createFetchErrorListener());
        request.setTag("ChatSettings");
        RequestManager.getInstance(this.getApplicationContext()).add(request);
    }

    private ResultCallback<UsersInRoomResponse> createFetchUsersCallback() {
        return new ResultCallback<UsersInRoomResponse>() {

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }


            @Override
            public void onResult(UsersInRoomResponse response) {
                // On success the whole list is replaced, not merged, so users who have left the
                // room are gone after the next resume.
                if (response.success) {
                    logger.logWarningFormatted("WS response success with %d users in %s ",
                            response.users.size(), response.users.toString());

                    users.clear();
                    users.addAll(response.users);
                    adapter.notifyDataSetChanged();
                } else {
                    // An unsuccessful response and a transport error both show the same fetch
                    // error snackbar, and the current list is left as it was.
                    ChatSettings.showSnackbar(ChatSettings.this, parentView,
                            getString(R.string.chat_settings_fetch_error));
                }
            }
        };
    }

    private ErrorCallback createFetchErrorListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                ChatSettings.showSnackbar(ChatSettings.this, parentView,
                        getString(R.string.chat_settings_fetch_error));
            }

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }
        };
    }

    /**
     * Error handler for room deletion: it shows the generic error text and keeps the activity
     * open.
     */
    private ErrorCallback createErrorSnackbarListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                Snackbar.make(parentView, getString(R.string.error), 0).show();
            }

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }
        };
    }

    private ResultCallback<AgeResponse> createDeleteRoomCallback() {
        return new ResultCallback<AgeResponse>() {

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }

            @Override
            public void onResult(AgeResponse response) {
                if (response.success) {
                    // Success ends the screen with RESULT_OK, so a caller that started it for a
                    // result can tell the room was deleted.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Code 1205 gets its own permission message. Every other failure shows the
                    // generic error.
                    if (response.errorCode == 1205) {
                        ChatSettings.showSnackbar(ChatSettings.this, parentView,
                                getString(R.string.chat_settings_delete_bad_permissions));
                    } else {
                        Snackbar.make(parentView, getString(R.string.error), 0).show();
                    }
                }
            }
        };
    }

    private ErrorCallback createBanErrorListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int statusCode) {
                ChatSettings.showSnackbar(ChatSettings.this, parentView,
                        getString(R.string.chat_ban_error));
            }

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }
        };
    }

    /**
     * Captures the user map when the ban is sent, so the map can be found again when the result
     * arrives.
     */
    private ResultCallback<AddBanResponse> createBanCallback(final HashMap<String, String> user) {
        return new ResultCallback<AddBanResponse>() {

            @Override
            public Activity getActivity() {
                return ChatSettings.this;
            }


            @Override
            public void onResult(AddBanResponse response) {
                if (response.success) {
                    // indexOf relies on HashMap.equals, which compares contents, so an equal map
                    // still matches after a refetch has replaced the list. A result of -1 means
                    // the user is no longer listed, and then only an error is logged.
                    int position = users.indexOf(user);
                    if (position != -1) {
                        // The username is read before the removal. The list and
                        // adapter.notifyItemRemoved then receive the same position.
                        String userName = users.get(position).get("userName");
                        ChatSettings.showSnackbar(ChatSettings.this, parentView, getString(
                                R.string.chat_banned_user, userName));
                        users.remove(position);
                        adapter.notifyItemRemoved(position);
                    } else {
                        logger.logError("position of the banned user not found");
                    }
                } else {
                    // A failed result shows the same text as a transport error in
                    // createBanErrorListener.
                    ChatSettings.showSnackbar(ChatSettings.this, parentView, getString(R.string.chat_ban_error));
                }
            }
        };
    }

    private void banUser(final HashMap<String, String> user) {
        // Bans by the user's userName in the current room, with 60 * 60 * 12 = 43200 as the
        // duration argument. If the map has no userName key, null is passed along.
        final String ban_label = user.get("userName");
        final AddBanRequest banRequest = new AddBanRequest(getChatRoomId(), ban_label, 60 * 60 * 12);
        final Request request = new AddBanNetRequest(banRequest, createBanCallback(user), createBanErrorListener());
        request.setTag("ChatSettings");
        RequestManager.getInstance(this.getApplicationContext()).add(request);
    }

    private String getChatRoomId() {
        // Read from the intent on every call rather than cached. It is null when the extra was
        // never set, for example when the activity was started without createIntent.
        return getIntent().getStringExtra("chatroom_id");
    }

    private String getChatRoomName() {
        return getIntent().getStringExtra("chatroom_name");
    }

    private void deleteRoom() {
        // The deletion is keyed by the room name, not its id, the same way ChatRooms.onRoomInfo
        // sends it.
        final RoomDeletion.DelRoomNetRequest request = new RoomDeletion.DelRoomNetRequest(
                new RoomDeletion.DelRoomRequest(getChatRoomName()),
                createDeleteRoomCallback(),
                createErrorSnackbarListener());
        request.setTag("ChatSettings");
        RequestManager.getInstance(this.getApplicationContext()).add(request);
    }


    //////////////////////////////
    //
    // Activity Overrides
    //
    //////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_settings);

        // Tracks the screen with a null name.
        AnalyticsHelper.trackScreen(this, null);

        //set up toolbar
        ToastUtil.addToolbarShadow(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final android.support.v7.app.ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);
            }

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_grey));
        }
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // parentView is set before any request can be sent, because the first request starts only
        // in onResume, which runs after onCreate.
        this.parentView = (ViewGroup) appBarLayout.getParent();

        setTitle(getChatRoomName());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //setup adapter
        adapter = new ChatUserListAdapter(this, users,
                new UserListClickListener(),
                new DeleteRoomClickListener(),
                new InviteClickListener());
        // The adapter gets its own DeleteRoomClickListener and InviteClickListener instances,
        // separate from the ones attached to the static views below.
        recyclerView.setAdapter(adapter);

        //some static views
        View invited = findViewById(R.id.chat_room_settings_view_invited);
        invited.setOnClickListener(new InvitedClickListener());

        View banned = findViewById(R.id.chat_room_settings_view_banned);
        banned.setOnClickListener(new BannedClickListener());

        View delete = findViewById(R.id.chat_room_settings_delete);
        // This view's listener opens the same dialog and reaches the same deleteRoom as the
        // instance passed to the adapter.
        delete.setOnClickListener(new DeleteRoomClickListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_room_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // After starting ChatInvite, this case breaks out and returns the superclass's result
            // instead of true, unlike the home case.
            case R.id.menu_item_chat_room_invite:
                startActivity(ChatInvite.createIntent(this, getChatRoomName(), getChatRoomId()));
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    //////////////////////////////
    //
    // lifecycle
    //
    //////////////////////////////

    @Override
    protected void onPause() {
        super.onPause();

        // Drops pending requests created with "ChatSettings": the user fetch, bans and the room
        // deletion.
        RequestManager.getInstance(this.getApplicationContext()).cancelAll("ChatSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from ChatInvite, ChatInvitedList or ChatBanned
        // reloads the member list.
        fetchSettings();
    }


    //////////////////////////////
    //
    // internals
    //
    //////////////////////////////

    public static Intent createIntent(Activity activity, String name, String id) {
        // The extra keys must match the ones that getChatRoomName and getChatRoomId read.
        Intent intent = new Intent(activity, ChatSettings.class);
        intent.putExtra("chatroom_name", name);
        intent.putExtra("chatroom_id", id);
        return intent;
    }

    private void showUserMenu(final View anchor) {
        // Inflates the per-user menu into a popup built on the clicked view. Only the ban item is
        // handled and returns true; any other item returns false.
        PopupMenu overflowMenu = new PopupMenu(this, anchor);
        final Menu overflow = overflowMenu.getMenu();
        MenuInflater inflater = overflowMenu.getMenuInflater();
        inflater.inflate(R.menu.chat_settings_user_list, overflow);
        overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_item_chat_settings_user_list_ban:
                        // The anchor's tag must hold the user's HashMap, because it is cast
                        // without a check and handed to banUser.
                        banUser((HashMap<String, String>) anchor.getTag());
                        return true;
                }
                return false;
            }
        });
        overflowMenu.show();
    }

    public static void showSnackbar(Context context, ViewGroup parent, String message) {
        Snackbar.make(parent, message, 0).show();
    }
}
