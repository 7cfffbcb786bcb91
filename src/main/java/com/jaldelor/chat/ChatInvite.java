/*
 * Lets the user invite people into one chat room, whose id and name come from intent extras set by
 * createIntent. On create it requests the room's members and the user's friend list in parallel.
 * Rows are maps of string fields, and a row whose user name matches a member gets an
 * "invited_indicator" flag. Friend rows fill both the checkbox list (invitees, shown by
 * ChatUserListAdapter) and the autocomplete suggestions, while a search replaces only the checkbox
 * list. Tapping a suggestion invites that user at once; the invite button invites every checked
 * row not yet invited. Requests are cancelled on pause, and loads whose results never arrived are
 * retried on resume.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.FriendListResponse;
import com.jaldelor.api.account.GetFriendListParams;
import com.jaldelor.api.account.GetFriendListRequest;
import com.jaldelor.api.account.GetUsersResponse;
import com.jaldelor.api.account.ProfileEntry;
import com.jaldelor.api.account.SearchUserParams;
import com.jaldelor.api.account.SearchUserRequest;
import com.jaldelor.api.ass.chat.AddInviteNetRequest;
import com.jaldelor.api.ass.chat.AddInviteRequest;
import com.jaldelor.api.ass.chat.ChatInvites;
import com.jaldelor.api.ass.chat.ChatRoomUserResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatInvite extends android.support.v7.app.AppCompatActivity {
	private final Logger log = LoggerFactory.getLogger("ChatInvite");

	private AutoCompleteTextView searchInput;
	private ViewGroup container;
	private View progressView;
	private UserSearchAdapter autoCompleteAdapter;
	private CheckBox selectAllCheckBox;
	private RecyclerView recyclerView;
	private TextView inviteButton;
	/**
	 * Passed to ChatUserListAdapter in onCreate. The result callbacks clear and refill this list
	 * in place and then notify the adapter, rather than assigning a new list to the field.
	 */
	private ArrayList<HashMap<String, String>> invitees = new ArrayList<HashMap<String, String>>();
	private android.support.v7.widget.LinearLayoutManager layoutManager;
	private ChatUserListAdapter resultAdapter;

	private UserClickListener clickListener = new UserClickListener();
	/**
	 * Filled from the room-invites response. isInRoom compares each entry's "userName" with a
	 * given name, ignoring case.
	 */
	private ArrayList<HashMap<String, String>> roomMembers = new ArrayList<HashMap<String, String>>();
	/**
	 * Each flag is set by its callback whenever a result arrives, successful or not. onResume
	 * reloads only the side whose flag is still false, for example when onPause cancelled the
	 * request before it answered.
	 */
	private boolean usersLoaded = false;
	private boolean roomMembersLoaded = false;
	private boolean reloadOnResume = false;
	/**
	 * Passed to the autocomplete adapter, which keeps it as its items list, so the filter's clear
	 * and addAll change this list too.
	 */
	private ArrayList<HashMap<String, String>> suggestionItems = new ArrayList<HashMap<String, String>>();

	/**
	 * On click listener for the autocomplete suggestions
	 */
	private class UserClickListener extends ClickListener {
		@Override
		public void onThrottledClick(View v) {
			// The row's plain tag holds the suggestion map set in getView, so a click invites that
			// user directly without going through the checkboxes.
			inviteUser((HashMap<String, String>) v.getTag());

			// Focusability is switched off while the text is cleared and switched back on
			// afterwards; startSearch clears the field with the same sequence.
			searchInput.setFocusable(false);
			searchInput.setFocusableInTouchMode(false);
			searchInput.setText("");
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Adapter to display autocomplete results for searching friends
	 */
	private class UserSearchAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {
		/**
		 * Same list object as suggestionItems; publishResults overwrites its contents with each
		 * filter result.
		 */
		ArrayList<HashMap<String, String>> items;

		public UserSearchAdapter(Context context, int resource, int textViewResourceId, ArrayList<HashMap<String, String>> objects) {
			super(context, resource, textViewResourceId, objects);

			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchItemViewHolder holder;

			if (convertView == null) {
				convertView = View.inflate(ChatInvite.this, R.layout.list_item_user_search_auto_complete, null);

				holder = new SearchItemViewHolder();
				holder.imageView = (AirGProfileImageView) convertView.findViewById(R.id.search_auto_complete_image);
				holder.usernameView = (TextView) convertView.findViewById(R.id.search_auto_complete_username);

				// The holder goes under a keyed tag because the plain tag is overwritten below
				// with the row's data map.
				convertView.setTag(R.id.view_holder_tag_id, holder);
			} else {
				holder = (SearchItemViewHolder) convertView.getTag(R.id.view_holder_tag_id);
				// A recycled row can still show the previous user's picture, so the image view is
				// reset before the new one loads.
				holder.imageView.reset();
			}

			holder.imageView.loadProfileImage(ChatInvite.this, getItem(position).get("userName"), true);

			holder.usernameView.setText(getItem(position).get("userName"));

			// This map is what UserClickListener reads back on click.
			convertView.setTag(getItem(position));

			convertView.setOnClickListener(clickListener);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		/**
		 * Full unfiltered list. It is copied from items on the first filtering pass and reused by
		 * every later pass, because items itself is cut down to the matches after each publish.
		 */
		ArrayList<HashMap<String, String>> allItems;

		/**
		 * Filter for the autocomplete results
		 */
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults filterResults) {
				log.debug("publish %d result: %s", filterResults.count, filterResults.values);

				items.clear();
				items.addAll((ArrayList<HashMap<String, String>>) filterResults.values);

				if (filterResults.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

			@Override
			protected FilterResults performFiltering(CharSequence searchString) {
				if (allItems == null) {
					allItems = new ArrayList<HashMap<String, String>>(items);
				}

				log.debug("search for '%s' in '%s'", searchString, allItems);

				FilterResults filterResults = new FilterResults();

				// Matching is a case-insensitive substring test on "userName". For example, "ann"
				// matches "Joanna" and "ANNE" but not "Ana". A null or empty constraint returns
				// the whole saved list.
				if (searchString != null && searchString.length() != 0) {
					ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();

					String lc = searchString.toString().toLowerCase();
					if (allItems != null) {
						for (int i = 0, l = allItems.size(); i < l; i++) {
							HashMap<String, String> host = allItems.get(i);
							String username = host.get("userName");
							username = username.toLowerCase();

							if (username.contains(lc)) {
								filtered.add(host);
								log.debug("%s contains %s", username, lc);
							} else {
								log.debug("%s does not contain %s", username, lc);
							}
						}

						filterResults.values = filtered;
						filterResults.count = filtered.size();
					}
				} else {
					filterResults.count = allItems.size();
					filterResults.values = allItems;
				}

				return filterResults;
			}
		};
	}

	private class SearchItemViewHolder {
		AirGProfileImageView imageView;
		TextView usernameView;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_invite);

		AnalyticsHelper.trackScreen(this, null);

		// Snackbars throughout the activity are anchored to the app bar's parent view.
		container = (ViewGroup) ((AppBarLayout) findViewById(R.id.appbar)).getParent();

		progressView = findViewById(R.id.progress);

		searchInput = (AutoCompleteTextView) findViewById(R.id.chat_invite_autocomplete);
		// Only the keyboard's search action starts a search; other actions return false so the
		// field keeps its default handling.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();

					handled = true;
				}
				return handled;
			}
		});

		ToastUtil.init(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			android.support.v7.app.ActionBar actionbar = getSupportActionBar();
			if (actionbar != null) {
				actionbar.setDisplayHomeAsUpEnabled(true);
				actionbar.setDisplayShowHomeEnabled(true);
				actionbar.setDisplayShowTitleEnabled(true);
				actionbar.setDisplayUseLogoEnabled(false);
				actionbar.setHomeButtonEnabled(true);
			}

			toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.settings_grey));
		}

		setTitle(getString(R.string.chat_invite_title, getChatroomName()));

		// The adapter shows suggestionItems, which stays empty until the friend list arrives.
		autoCompleteAdapter = new UserSearchAdapter(this, R.layout.list_item_user_search_auto_complete, R.id.search_auto_complete_username, suggestionItems);
		searchInput.setAdapter(autoCompleteAdapter);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		recyclerView.setBackgroundColor(getResources().getColor(R.color.color_background));
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Rows render invitees with checkboxes; dataObserver watches this adapter while it is
		// registered between onResume and onPause.
		resultAdapter = new ChatUserListAdapter(this, invitees, ChatUserListAdapter.ListItemType.ITEM_USER_INVITE);

		recyclerView.setAdapter(resultAdapter);

		inviteButton = (TextView) findViewById(R.id.chat_invite_button_invite_to_room);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only checked rows without an invited flag are sent; an empty selection shows a
				// prompt instead.
				inviteUsers(getSelectedUsers(invitees));
			}
		});

		selectAllCheckBox = (CheckBox) findViewById(R.id.search_select_all_CB);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the checkbox state as the string "true" or "false" into every row,
				// including rows already invited, which getSelectedUsers skips anyway.
				boolean select_all = selectAllCheckBox.isChecked();

				for (HashMap<String, String> host : invitees) {
					host.put("invite_checkbox", Boolean.toString(select_all));
				}

				resultAdapter.notifyDataSetChanged();
			}
		});

		// Room members are requested before friends, but both requests run at the same time and
		// the responses can arrive in either order. If the friend list arrives first, the members
		// callback marks the friends already invited.
		loadRoomMembers();

		loadUsers();
	}

	/**
	 * Requests the friend list with fixed paging arguments; its callback replaces both the
	 * checkbox list and the suggestions.
	 */
	private void loadUsers() {
		showProgress();

		GetFriendListParams params = new GetFriendListParams(
				0, 1024, 2
		);

		Request request = new GetFriendListRequest(params,
				createUserListCallback(), createUserListErrorCallback());

		// The class-name tag lets onPause cancel this together with the other page loads.
		request.setTag(ChatInvite.class.getSimpleName());
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Fetches the invites for getChatroomId. The callback fills roomMembers and flags rows that
	 * are already in invitees.
	 */
	private void loadRoomMembers() {
		showProgress();

		Request request = new ChatInvites.GetChatInvitesNetRequest(
				new ChatInvites.GetChatInvitesRequest(getChatroomId()),
				createRoomMembersCallback(), createRoomMembersErrorCallback());

		request.setTag(ChatInvite.class.getSimpleName());
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Both loads call this, and each result callback hides it, so the spinner disappears with
	 * whichever response arrives first.
	 */
	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	private void hideProgress() {
		progressView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showError() {
		showSnackbar(this, container, getString(R.string.error));
	}

	/**
	 * Keeps the select-all checkbox and the invite button in step with the row states each time
	 * the adapter reports a change.
	 */
	RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

		@Override
		public void onChanged() {
			super.onChanged();

			int item_count = resultAdapter.getItemCount();
			// getSelectedUsers leaves out invited rows, so no row is counted in both totals.
			int selected_count = getSelectedUsers(resultAdapter.getUsers()).size();
			int invited_count = getInvitedUsers(resultAdapter.getUsers()).size();

			log.debug("data changed. Size=%d, selected= %d", item_count, selected_count);

			if (item_count == 0) {
				setSelectAllVisibility(View.INVISIBLE);
			} else if (selectAllCheckBox.getVisibility() != View.VISIBLE) {
				setSelectAllVisibility(View.VISIBLE);
			}

			if (selectAllCheckBox != null && selectAllCheckBox.getVisibility() == View.VISIBLE) {
				// All rows are covered when each one is either invited or checked. With 5 rows, 2
				// invited and 3 checked, 5 == 2 + 3 and the box is ticked; unchecking one row
				// gives 5 != 4 and clears it.
				if (item_count == (invited_count + selected_count)) {
					selectAllCheckBox.setChecked(true);
				} else {
					selectAllCheckBox.setChecked(false);
				}
			}

			// The button slides in while at least one row is checked and not invited, and slides
			// out when none is.
			if (selected_count > 0) {
				animateInviteButton(View.VISIBLE);
			} else {
				animateInviteButton(View.GONE);
			}

		}

		// Acts only when the requested visibility differs from the current one. Showing sets the
		// visibility as the slide-up starts, so the button is visible while it moves; hiding waits
		// until the slide-down ends.
		private void animateInviteButton(final int visibility) {
			if (inviteButton.getVisibility() != visibility) {
				Animation animation = null;
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							inviteButton.setVisibility(visibility);
						}

						@Override
						public void onAnimationEnd(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
					animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Checked again at the end because rows may have been selected during
							// the slide-down; in that case the button stays visible.
							if (getSelectedUsers(resultAdapter.getUsers()).isEmpty()) {
								inviteButton.setVisibility(visibility);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}

				if (animation != null) {
					inviteButton.startAnimation(animation);
				}
			}
		}

		private void setSelectAllVisibility(int visibility) {
			selectAllCheckBox.setVisibility(visibility);
			// The label next to the checkbox is looked up on each call and may be absent from the
			// layout.
			TextView search_select_all_TV = (TextView) findViewById(R.id.search_select_all_TV);
			if (search_select_all_TV != null) {
				search_select_all_TV.setVisibility(visibility);
			}
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
			log.debug("item at %d/%d changed", positionStart, itemCount);

			// Single-row updates, such as notifyItemChanged after an invite, recompute the same
			// state as a full change.
			this.onChanged();
		}
	};

	/**
	 * Searches users by name on the server and replaces the checkbox list with the matches.
	 */
	private void startSearch() {
		showProgress();

		String name = searchInput.getText().toString();
		name = name.trim();

		// The trimmed name needs at least 3 characters. For example, "  ab " trims to "ab" and
		// only shows the too-short message, hiding the progress view that was just shown.
		if (TextUtils.isEmpty(name) || name.length() < 3) {
			showSnackbar(this, container, getString(R.string.chat_invite_search_too_short));
			hideProgress();
			return;
		}

		ToastUtil.hideKeyboard(this, container);

		// clear the text
		searchInput.setFocusable(false);
		searchInput.setFocusableInTouchMode(false);
		searchInput.setText("");
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);

		// Select-all is cleared before the old rows are replaced.
		if (selectAllCheckBox != null && selectAllCheckBox.isChecked()) {
			selectAllCheckBox.setChecked(false);
		}

		Bundle bundle = new Bundle();
		bundle.putString("DPF_username~", name);

		SearchUserParams params = new SearchUserParams(true, 0, 10, bundle);
		Request request = new SearchUserRequest(params, createSearchCallback(), createSearchErrorCallback());

		request.setTag(ChatInvite.class.getSimpleName());
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Friend-list and room-member errors only show a message; the progress view is not hidden
	 * here.
	 */
	protected ErrorCallback createUserListErrorCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int statusCode) {
				showSnackbar(getActivity(), container, getString(R.string.error));
			}

			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}
		};
	}

	protected ErrorCallback createRoomMembersErrorCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int status) {
				showSnackbar(getActivity(), container, getString(R.string.error));
			}

			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}
		};
	}

	private ErrorCallback createSearchErrorCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}

			@Override
			public void onError(VolleyError error, int status) {
				showSnackbar(getActivity(), container, getString(R.string.error));
			}

			// Only the search error callback overrides onFailure, which hides the progress view.
			@Override
			public void onFailure(VolleyError error, int status) {
				hideProgress();
			}
		};
	}

	private ResultCallback<FriendListResponse> createUserListCallback() {
		return new ResultCallback<FriendListResponse>() {
			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}

			@Override
			public void onResult(FriendListResponse result) {
				// usersLoaded is set before success is checked, so a response that reports failure
				// is not reloaded on resume.
				hideProgress();
				usersLoaded = true;

				if (result.success) {
					invitees.clear();
					suggestionItems.clear();

					for (ProfileEntry host : result.friends) {
						// The signed-in account's own name is skipped, ignoring case. If room
						// members already arrived, matching friends are flagged here; otherwise
						// the room-member callback flags them later.
						if (!host.getUserName().equalsIgnoreCase(AccountHelper.getAccount(ChatInvite.this).name)) {
							if (isInRoom(host.getUserName())) {
								host.putField("invited_indicator", Boolean.toString(true));
							}

							// Each friend goes into both the checkbox list and the suggestions.
							invitees.add(host.getFields());

							suggestionItems.add(host.getFields());
						}
					}

					autoCompleteAdapter.notifyDataSetChanged();

					resultAdapter.notifyDataSetChanged();
				} else {
					showError();
				}
			}
		};
	}

	private ResultCallback<GetUsersResponse> createSearchCallback() {
		return new ResultCallback<GetUsersResponse>() {
			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}

			@Override
			public void onResult(GetUsersResponse result) {
				hideProgress();

				if (result.success) {
					// A search replaces the friend rows, while the suggestions keep the friends.
					invitees.clear();

					int count = 0;

					for (HashMap<String, String> host : result.users) {
						if (!host.get("userName").equalsIgnoreCase(AccountHelper.getAccount(ChatInvite.this).name)) {
							// The own account is skipped and room members are flagged, the same
							// way as for friends.
							if (isInRoom(host.get("userName"))) {
								host.put("invited_indicator", Boolean.toString(true));
							}

							invitees.add(host);
							count++;
						}
					}

					resultAdapter.notifyDataSetChanged();

					// count only includes rows kept after dropping the own account, so a search
					// that returns only that account still reports nobody found.
					if (count == 0) {
						showSnackbar(getApplicationContext(), container, getString(R.string.chat_invite_search_nobody_found));
					}
				} else {
					showError();
				}
			}
		};
	}

	private ResultCallback<ChatInvites.GetChatInvitesResponse> createRoomMembersCallback() {
		return new ResultCallback<ChatInvites.GetChatInvitesResponse>() {
			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}

			@Override
			public void onResult(ChatInvites.GetChatInvitesResponse result) {
				hideProgress();
				roomMembersLoaded = true;

				if (result.success) {
					roomMembers.clear();
					// After the refill, rows already in invitees are re-flagged, which covers the
					// case where the friend list arrived first.
					roomMembers.addAll(result.invites);
					for (HashMap<String, String> host : invitees) if (isInRoom(host.get("userName"))) host.put("invited_indicator", Boolean.toString(true));
					resultAdapter.notifyDataSetChanged();
				} else {
					showError();
				}
			}
		};
	}

	/**
	 * Both getters read extras put by createIntent and return null when an extra is absent.
	 */
	private String getChatroomId() {
		return getIntent().getStringExtra("chatroom_id");
	}

	private String getChatroomName() {
		return getIntent().getStringExtra("chatroom_name");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels requests tagged with the plain class name: page loads, searches and suggestion
		// taps. Invites from the invite button use a longer tag, so this call does not cancel
		// them.
		RequestManager.getInstance(getApplicationContext()).cancelAll(ChatInvite.class.getSimpleName());
		// Tells onResume to retry any load that did not deliver a result before the pause.
		reloadOnResume = true;

		if (resultAdapter == null) {
			log.error("adapter null onPause");
			return;
		}

		// The observer is removed while paused and added again in onResume, so notifications
		// during the pause do not reach it.
		resultAdapter.unregisterAdapterDataObserver(dataObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only loads whose flag is still false are retried. For example, if onPause cancelled only
		// the friend-list request, loadUsers runs again and loadRoomMembers does not.
		if (reloadOnResume) {
			reloadOnResume = false;
			if (!roomMembersLoaded) {
				loadRoomMembers();
			}
			if (!usersLoaded) {
				loadUsers();
			}
		}

		if (resultAdapter == null) {
			log.error("adapter null onResume");
			return;
		}

		resultAdapter.registerAdapterDataObserver(dataObserver);
	}

	/**
	 * Sends one invite for a checked row; the callback receives the row map so it can mark that
	 * row invited.
	 */
	private void sendInvite(HashMap<String, String> host) {
		String username = host.get("userName");

		log.debug("%s invited %s to room %s.", AccountHelper.getAccount(getApplicationContext()).name, username, getChatroomName());

		Request request = new AddInviteNetRequest(
				new AddInviteRequest(username, getChatroomId()),
				createInviteCallback(host),
				createInviteErrorCallback());

		// The "invite" suffix keeps this tag different from the one onPause cancels.
		request.setTag(ChatInvite.class.getSimpleName() + "invite");
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	private ResultCallback<ChatRoomUserResponse> createInviteCallback(final HashMap<String, String> host) {
		return new ResultCallback<ChatRoomUserResponse>() {
			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}

			@Override
			public void onResult(ChatRoomUserResponse result) {
				if (result.success) {
					showSnackbar(ChatInvite.this, container, getString(R.string.chat_invite_sent));
					// indexOf compares maps with equals, that is by content. If a search or reload
					// has replaced the list and no equal row remains, only an error is logged.
					int index = invitees.indexOf(host);
					if (index != -1) {
						HashMap<String, String> item = invitees.get(index);
						item.put("invited_indicator", Boolean.toString(true));
						resultAdapter.notifyItemChanged(index);
					} else {
						log.error("user not found in list");
					}
				} else {
					// Error code 1205 shows the permissions message; any other failure shows the
					// generic error.
					if (result.errorCode != 1205) {
						showSnackbar(ChatInvite.this, container, getString(R.string.error));
					} else {
						showSnackbar(ChatInvite.this, container, getString(R.string.chat_invite_bad_permissions));
					}
				}
			}
		};
	}

	private ErrorCallback createInviteErrorCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int statusCode) {
				showSnackbar(ChatInvite.this, container, getString(R.string.error));
			}

			@Override
			public Activity getActivity() {
				return ChatInvite.this;
			}
		};
	}

	/**
	 * A row is selected when "invite_checkbox" parses as true and "invited_indicator" is missing
	 * or not true. Boolean.parseBoolean treats a missing value as false, so rows never touched are
	 * not selected.
	 */
	private ArrayList<HashMap<String, String>> getSelectedUsers(ArrayList<HashMap<String, String>> users) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < users.size(); ++i) {
			HashMap<String, String> item = users.get(i);

			if (item.containsKey("invite_checkbox") && Boolean.parseBoolean(item.get("invite_checkbox"))
					&& (!item.containsKey("invited_indicator") || !Boolean.parseBoolean(item.get("invited_indicator")))) {
				list.add(item);
			}
		}

		return list;
	}

	/**
	 * Collects rows whose "invited_indicator" parses as true, whether the flag came from room
	 * membership or from a successful invite.
	 */
	private ArrayList<HashMap<String, String>> getInvitedUsers(ArrayList<HashMap<String, String>> users) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < users.size(); ++i) {
			HashMap<String, String> item = users.get(i);

			if (item.containsKey("invited_indicator") && Boolean.parseBoolean(item.get("invited_indicator"))) {
				list.add(item);
			}
		}

		return list;
	}

	private void inviteUsers(ArrayList<HashMap<String, String>> users) {
		if (users.size() == 0) {
			showSnackbar(getApplicationContext(), container, getString(R.string.chat_invite_message_at_least_one));
		} else {
			for (HashMap<String, String> user : users) {
				sendInvite(user);
			}
		}
	}

	/**
	 * Static so both the activity and its callbacks can use it; the soft keyboard is hidden before
	 * every message.
	 */
	public static void showSnackbar(Context context, ViewGroup container, String message) {
		ToastUtil.hideKeyboard(context, container);
		Snackbar.make(container, message, 0).show();
	}

	/**
	 * Builds the launch intent; getChatroomName and getChatroomId read these two extras back.
	 */
	public static Intent createIntent(final Activity parent, final String name, final String roomId) {
		Intent intent = new Intent(parent, ChatInvite.class);

		intent.putExtra("chatroom_name", name);
		intent.putExtra("chatroom_id", roomId);

		return intent;
	}

	/**
	 * Invites a tapped suggestion at once. Unlike sendInvite, it refuses the user's own name and
	 * uses the plain class tag, so onPause cancels it.
	 */
	private void inviteUser(HashMap<String, String> host) {
		String username = host.get("userName");

		if (username.equalsIgnoreCase(AccountHelper.getAccount(this).name)) {
			showSnackbar(this, container, getString(R.string.chat_invite_dont_invite_yourself));
			return;
		}

		Request request = new AddInviteNetRequest(
				new AddInviteRequest(username, getChatroomId()),
				createInviteCallback(host),
				createInviteErrorCallback());

		request.setTag(ChatInvite.class.getSimpleName());
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Linear scan of roomMembers with a case-insensitive match, so "Bob" and "bob" count as the
	 * same member. It returns false for everyone until the room members have loaded.
	 */
	private boolean isInRoom(String username) {
		for (HashMap<String, String> item : roomMembers) {
			if (item.get("userName").equalsIgnoreCase(username)) {
				return true;
			}
		}

		return false;
	}
}
