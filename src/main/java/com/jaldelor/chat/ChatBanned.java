/*
 * Lists the users banned from one chat room and lets the user lift bans on the entries they
 * select. The room id and name come from the intent extras that createIntent writes. onResume
 * queues a fetch whose callback refills bannedUsers, the same list the adapter was built on, and
 * onPause cancels requests tagged "ChatBanned". Revoking gathers the checked maps, asks for
 * confirmation, then sends one request per user. Each successful response removes that user's map
 * from bannedUsers, and any failure shows a long snackbar anchored under the app bar's parent.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.AddInviteNetRequest;
import com.jaldelor.api.ass.chat.AddInviteRequest;
import com.jaldelor.api.ass.chat.ChatBans;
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

public class ChatBanned extends AppCompatActivity
{
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ChatUserListAdapter adapter;
	private final Logger log = LoggerFactory.getLogger("ChatBanned");
	private ViewGroup snackbarParent;

	/**
	 * The adapter holds this exact list, so the callbacks clear, refill and remove entries in
	 * place rather than assigning a new list. Each entry is one banned user as string pairs, read
	 * here through the "userName" and "banned_checkbox" keys.
	 */
	private ArrayList<HashMap<String, String>> bannedUsers = new ArrayList<HashMap<String, String>>();

	/**
	 * Factory for error callback for revoke permission
	 * 
	 * @return ErrorCallback
	 */
	private ErrorCallback createRevokeErrorCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(VolleyError error, int code)
			{
				// A transport error and an unsuccessful revoke result show the same
				// chat_revoke_error message.
				showSnackbar(ChatBanned.this, snackbarParent, getString(R.string.chat_revoke_error));
			}

			@Override
			public Activity getActivity()
			{
				return ChatBanned.this;
			}
		};
	}

	/**
	 * Factory for revoke action callback
	 * 
	 * @param revokedUser
	 *            banned user whose ban is revoked
	 * @return ResultCallback
	 */
	private ResultCallback<ChatRoomUserResponse> createRevokeCallback(final HashMap<String, String> revokedUser)
	{
		return new ResultCallback<ChatRoomUserResponse>()
		{
			@Override
			public Activity getActivity()
			{
				return ChatBanned.this;
			}

			@Override
			public void onResult(ChatRoomUserResponse result)
			{
				if (result.success)
				{
					// remove the user from the list
					int position = bannedUsers.indexOf(revokedUser);
					// -1 means no equal map is left in the list, e.g. a later fetch refilled it
					// with different entries while the revoke was in flight; nothing is removed in
					// that case.
					if (position != -1)
					{
						bannedUsers.remove(position);
						adapter.notifyItemRemoved(position);
					}
					else
					{
						log.logError("could find the position of the revoked user");
					}
				}
				else
				{
					showSnackbar(ChatBanned.this, snackbarParent, getString(R.string.chat_revoke_error));
				}
			}
		};

	}

	/**
	 * Factory function for fetch callback
	 * 
	 * @return ResultCallback
	 */
	private ResultCallback<ChatBans.GetChatBansResponse> createFetchCallback()
	{
		return new ResultCallback<ChatBans.GetChatBansResponse>()
		{
			@Override
			public Activity getActivity()
			{
				return ChatBanned.this;
			}

			@Override
			public void onResult(ChatBans.GetChatBansResponse result)
			{
				if (result.success)
				{
					log.logWarningFormatted("WS response success with %d users in %s", result.bans.size(), result.bans.toString());
					// Clearing before addAll replaces the contents rather than appending, so
					// fetching again on every resume does not duplicate users.
					bannedUsers.clear();
					bannedUsers.addAll(result.bans);
					adapter.notifyDataSetChanged();
				}
				else
				{
					showSnackbar(ChatBanned.this, snackbarParent, getString(R.string.chat_settings_fetch_error));
				}
			}

		};
	}

	/**
	 * Factory for error callback
	 * 
	 * @return ErrorCallback
	 */
	private ErrorCallback createFetchErrorCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(VolleyError error, int code)
			{
				showSnackbar(ChatBanned.this, snackbarParent, getString(R.string.chat_settings_fetch_error));
			}

			@Override
			public Activity getActivity()
			{
				return ChatBanned.this;
			}
		};
	}

	/**
	 * Fetches the banned users of this chat room
	 */
	private void fetchBannedUsers()
	{
		ChatBans.GetChatBansNetRequest netReq = new ChatBans.GetChatBansNetRequest(new ChatBans.GetChatBansRequest(getChatroomId()), createFetchCallback(), createFetchErrorCallback());
		// This tag matches the one cancelled in onPause; revoke requests carry the separate tag
		// "ChatBannedrevoke".
		netReq.setTag("ChatBanned");
		RequestManager.getInstance(getApplicationContext()).add(netReq);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_banned);

		AnalyticsHelper.trackScreen(this, null);

		ToastUtil.addToolbarShadow(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			this.setSupportActionBar(toolbar);
			ActionBar sab = getSupportActionBar();
			if (sab != null)
			{
				sab.setDisplayHomeAsUpEnabled(true);
				sab.setDisplayShowHomeEnabled(true);
				sab.setDisplayShowTitleEnabled(true);
				sab.setDisplayUseLogoEnabled(false);

				sab.setHomeButtonEnabled(true);
			}
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_grey));
		}

		// for snackbar to show
		snackbarParent = (ViewGroup) ((AppBarLayout) findViewById(R.id.appbar)).getParent();

		// chat_banned_title is a format string filled with the room name taken from the intent
		// extra.
		setTitle(getString(R.string.chat_banned_title, getChatroomName()));

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background));
		recyclerView.setHasFixedSize(true);
		((EmptyRecyclerView) recyclerView).setEmptyView(findViewById(R.id.banned_empty_view));
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter receives bannedUsers directly, which is why every callback edits that list
		// and never replaces it.
		adapter = new ChatUserListAdapter(ChatBanned.this, bannedUsers, ChatUserListAdapter.ListItemType.ITEM_USER_BANNED);
		recyclerView.setAdapter(adapter);

		// users are fetched in onResume
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.chat_room_banned, menu);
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
		case R.id.menu_item_chat_room_banned:
			// The selection is read from the adapter's users and keeps only maps whose
			// "banned_checkbox" value parses as true.
			final ArrayList<HashMap<String, String>> checkedUsers = getCheckedUsers(adapter.getUsers());
			// An empty selection only shows a snackbar; no dialog opens and no request is sent.
			if (checkedUsers.size() == 0)
			{
				showSnackbar(getApplicationContext(), snackbarParent, getString(R.string.chat_room_banned_selection_to_revoke_not_enough));
			}
			else
			{
				// checkedUsers is final so the anonymous handler can capture it; the handler's d
				// override passes that list to revokeAll, while b has an empty body.
				final com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
				dialog.title(getString(R.string.chat_room_dialog_revoke_user_title));
				dialog.content(getString(R.string.chat_room_dialog_revoke_user_message));
				dialog.positiveText(getString(R.string.chat_room_dialog_revoke_user_positive));
				dialog.negativeText(getString(R.string.chat_room_dialog_revoke_user_negative));
				dialog.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(com.afollestad.materialdialogs.MaterialDialog materialDialog)
					{
						revokeAll(checkedUsers);
					}

					@Override
					public void onNegative(com.afollestad.materialdialogs.MaterialDialog materialDialog)
					{
					}
				});
				dialog.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cancel pending fetch requests from this activity
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with the fetch in onResume, so each return to this screen starts a new fetch
		// after the old one was cancelled.
		RequestManager.getInstance(getApplicationContext()).cancelAll("ChatBanned");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetching here rather than in onCreate refreshes the list every time the activity returns
		// to the foreground.
		fetchBannedUsers();
	}

	/**
	 * Iterates on the list of hashmaps and revokes permissions
	 * 
	 * @param users
	 *            users to revoke
	 */
	private void revokeAll(ArrayList<HashMap<String, String>> users)
	{
		// Sends one request per user without waiting for any reply; responses arrive
		// independently, and each removes only its own user.
		for (HashMap<String, String> user : users)
		{

			log.logWarningFormatted("position user = %d", bannedUsers.indexOf(user));
			revokeUser(user);
		}
	}

	/**
	 * Static factory for intent to start activity
	 * 
	 * @param activity
	 *            calling activity
	 * @param chatroomName
	 *            name of the chat room
	 * @param chatroomId
	 *            id of the chat room
	 * @return Intent to be used when starting activity
	 */
	public static Intent createIntent(Activity activity, String chatroomName, String chatroomId)
	{
		// These extra keys must match the ones read by getChatroomId and getChatroomName.
		Intent intent = new Intent(activity, ChatBanned.class);
		intent.putExtra("chatroom_name", chatroomName);
		intent.putExtra("chatroom_id", chatroomId);
		return intent;
	}

	/**
	 * Helper method to get chatroom id
	 * 
	 * @return chatroom id
	 */
	private String getChatroomId()
	{
		return getIntent().getStringExtra("chatroom_id");
	}

	/**
	 * Helper method to get chatroom name
	 * 
	 * @return chatroom name
	 */
	private String getChatroomName()
	{
		return getIntent().getStringExtra("chatroom_name");
	}

	/**
	 * Revoke the permissions from a single user
	 * 
	 * @param user
	 *            user to revoke
	 */
	private void revokeUser(final HashMap<String, String> user)
	{
		// The "userName" value is sent together with the room id; it is null if the map lacks that
		// key.
		String userName = user.get("userName");

		log.logWarningFormatted("%s revokes %s from room %s", AccountHelper.getAccount(getApplicationContext()).name, userName, getChatroomName());

		// The same user map is captured by the result callback so it can be found and removed from
		// bannedUsers when the response arrives.
		AddInviteNetRequest netReq = new AddInviteNetRequest(new AddInviteRequest(userName, getChatroomId()), createRevokeCallback(user), createRevokeErrorCallback());
		netReq.setTag("ChatBannedrevoke");
		RequestManager.getInstance(getApplicationContext()).add(netReq);
	}

	/**
	 * Builds a new list and leaves the input unchanged; a missing key or any value other than
	 * "true" in any letter case excludes the entry, e.g. "TRUE" is kept and "yes" is dropped.
	 */
	private ArrayList<HashMap<String, String>> getCheckedUsers(ArrayList<HashMap<String, String>> users)
	{
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < users.size(); i++)
		{
			HashMap<String, String> map = users.get(i);
			if (map.containsKey("banned_checkbox") && Boolean.parseBoolean(map.get("banned_checkbox")))
				list.add(map);
		}
		return list;
	}

	/**
	 * Convenience method for displaying a snackbar with the support design library
	 * 
	 * @param context
	 *            unused
	 * @param layout
	 *            parent view of the snackbar
	 * @param message
	 *            text to show
	 */
	public static void showSnackbar(Context context, ViewGroup layout, String message)
	{
		Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
	}
}
