/*
 * The friend lists: "home_page" (the main screen's first tab) and "my_friends" list the friends
 * from /IGetFriendList (roster type 2) with an airmail button; "friendship_requests" lists the
 * received requests (/IGetFriendRequests: accept or deny) above the sent ones (/IGetFriendList,
 * roster type 1: cancel). A row opens the user's profile.
 */
package com.jaldelor.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.CancelFriendRequestApi;
import com.jaldelor.api.account.CancelFriendRequestCall;
import com.jaldelor.api.account.DenyFriendRequest;
import com.jaldelor.api.account.FriendListResponse;
import com.jaldelor.api.account.FriendRequests;
import com.jaldelor.api.account.FriendRequestsRequest;
import com.jaldelor.api.account.FriendRequestsResponse;
import com.jaldelor.api.account.GetFriendListParams;
import com.jaldelor.api.account.GetFriendListRequest;
import com.jaldelor.api.account.GetFriendRequestsParams;
import com.jaldelor.api.account.ProfileActionRequest;
import com.jaldelor.api.account.ProfileEntry;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListFragment extends Fragment {

	private static final String ARG_MODE = "mode";
	private static final String AIRMAIL_THREAD = "com.jaldelor.airmail.activity.AirmailThread";
	/**
	 * The roster types select which list /IGetFriendList returns: 2 for friends, 1 for requests
	 * this user sent. MAX_ROWS is the count asked for from offset 0, so one request loads at most
	 * 1024 rows and there is no further paging.
	 */
	private static final int ROSTER_FRIENDS = 2, ROSTER_REQUESTS_SENT = 1, MAX_ROWS = 1024;

	public static FriendListFragment newInstance(String mode) {
		FriendListFragment fragment = new FriendListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	private String mode;
	/**
	 * These rows are the field maps of ProfileEntry, each keyed by "userName". items holds
	 * friends, or received requests in requests mode. sentItems is filled only in requests mode.
	 */
	private final ArrayList<HashMap<String, String>> items = new ArrayList<>();
	private final ArrayList<HashMap<String, String>> sentItems = new ArrayList<>();
	private FriendsListAdapter adapter, sentAdapter;
	private View sentSection;
	private TextView emptyView;

	private boolean isRequests() {
		return "friendship_requests".equals(mode);
	}

	private String tag() {
		return "FriendList_" + mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode comes only from the arguments set by newInstance. A fragment built any other
		// way has no arguments here.
		mode = getArguments().getString(ARG_MODE);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_friend_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyView = view.findViewById(R.id.friend_list_empty);
		sentSection = view.findViewById(R.id.friend_list_sent_section);

		// Both adapters share this one listener map. Each action reads its user from the tapped
		// view's tag, not from a position.
		HashMap<FriendsListAdapter.ActionType, ClickListener> listeners = new HashMap<>();
		listeners.put(FriendsListAdapter.ActionType.SEND_MAIL, new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// The airmail thread screen is named rather than imported: AirmailThread comes into the build
				// only together with the sign-in screens. Same intent as AirmailThread.createIntent.
				startActivity(new Intent().setClassName(getActivity(), AIRMAIL_THREAD).putExtra("username", userOf(v)));
			}
		});
		listeners.put(FriendsListAdapter.ActionType.ACCEPT_FRIEND_REQUEST, new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				String user = userOf(v);
				// Accepting and denying remove the row from items, the received list. Cancelling
				// removes it from sentItems.
				send(new FriendRequests.AcceptFriendRequestCall(new FriendRequests.AcceptFriendRequestApi(user),
						removeCallback(items, user, R.string.friends_request_accepted), errorCallback()));
			}
		});
		listeners.put(FriendsListAdapter.ActionType.DECLINE_FRIEND_REQUEST, new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				String user = userOf(v);
				send(new ProfileActionRequest(new DenyFriendRequest(user),
						removeCallback(items, user, R.string.friends_request_denied), errorCallback()));
			}
		});
		listeners.put(FriendsListAdapter.ActionType.CANCEL_FRIEND_REQUEST_SENT, new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				String user = userOf(v);
				send(new CancelFriendRequestCall(new CancelFriendRequestApi(user),
						removeCallback(sentItems, user, R.string.friends_request_cancelled), errorCallback()));
			}
		});

		adapter = new FriendsListAdapter(getActivity(), items, isRequests()
				? FriendsListAdapter.ItemType.ITEM_FRIEND_REQUEST_RECEIVED : FriendsListAdapter.ItemType.ITEM_FRIEND, listeners);
		setUpList((RecyclerView) view.findViewById(R.id.friend_list), adapter, items);
		if (isRequests()) {
			sentAdapter = new FriendsListAdapter(getActivity(), sentItems, FriendsListAdapter.ItemType.ITEM_FRIEND_REQUEST_SENT, listeners);
			setUpList((RecyclerView) view.findViewById(R.id.friend_list_sent), sentAdapter, sentItems);
		} else {
			// Outside requests mode there is only one list, so its "received" header is hidden.
			view.findViewById(R.id.friend_list_received_header).setVisibility(View.GONE);
		}
		emptyView.setText(isRequests() ? R.string.friends_requests_empty
				: "home_page".equals(mode) ? R.string.friends_home_empty : R.string.friends_empty);
	}

	/** A tapped row opens the profile of the user it shows. */
	private void setUpList(final RecyclerView list, RecyclerView.Adapter<?> listAdapter, final List<HashMap<String, String>> rows) {
		list.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
		list.setNestedScrollingEnabled(false);
		list.setAdapter(listAdapter);
		// The click listener is set again each time a row is attached, because recycled views are
		// reused. The position is looked up at click time, so it follows later removals.
		list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(@NonNull final View row) {
				row.setOnClickListener(new ClickListener() {
					@Override
					public void onThrottledClick(View v) {
						int position = list.getChildAdapterPosition(row);
						// A row that is being removed has no adapter position, and tapping it does
						// nothing.
						if (position != RecyclerView.NO_POSITION) {
							startActivity(ProfileFetcher.createIntent(getActivity(), rows.get(position).get("userName")));
						}
					}
				});
			}

			@Override
			public void onChildViewDetachedFromWindow(@NonNull View row) {
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static String userOf(View v) {
		// This depends on the adapter storing the row's field map as the tag of the tapped view.
		return ((HashMap<String, String>) v.getTag()).get("userName");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are reloaded on every resume, so changes made on other screens show up on
		// return.
		load();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling by tag stops pending answers from updating this fragment's views after it
		// pauses. It also cancels those of any other fragment with the same mode.
		RequestManager.getInstance(getActivity()).cancelAll(tag());
	}

	private void load() {
		// Requests mode sends two independent requests, and each fills its own list. Either may
		// arrive first, since each calls updateViews itself.
		if (isRequests()) {
			send(new FriendRequestsRequest(new GetFriendRequestsParams(0, MAX_ROWS), false,
					new HostCallback<FriendRequestsResponse>() {
						@Override
						public void onResult(FriendRequestsResponse result) {
							if (result.success) show(items, result.requests);
							else ToastUtil.showToast(getActivity(), R.string.friends_error);
						}
					}, errorCallback()));
		}
		send(new GetFriendListRequest(new GetFriendListParams(0, MAX_ROWS, isRequests() ? ROSTER_REQUESTS_SENT : ROSTER_FRIENDS),
				new HostCallback<FriendListResponse>() {
					@Override
					public void onResult(FriendListResponse result) {
						// The same roster request fills sentItems in requests mode and items
						// otherwise.
						if (result.success) show(isRequests() ? sentItems : items, result.friends);
						else ToastUtil.showToast(getActivity(), R.string.friends_error);
					}
				}, errorCallback()));
	}

	private void show(List<HashMap<String, String>> rows, List<ProfileEntry> entries) {
		// The list is replaced rather than appended to, because load runs on every resume.
		rows.clear();
		for (ProfileEntry entry : entries) rows.add(entry.getFields());
		updateViews();
	}

	private void updateViews() {
		adapter.notifyDataSetChanged();
		if (sentAdapter != null) sentAdapter.notifyDataSetChanged();
		// Outside requests mode sentItems stays empty, so the sent section is always hidden there.
		sentSection.setVisibility(sentItems.isEmpty() ? View.GONE : View.VISIBLE);
		// The empty message shows only when both lists are empty.
		emptyView.setVisibility(items.isEmpty() && sentItems.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void send(Request<?> request) {
		request.setTag(tag());
		RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
	}

	/** On success the row of userName leaves rows and the message is shown. */
	private ResultCallback<AgeResponse> removeCallback(final List<HashMap<String, String>> rows, final String userName, final int message) {
		// The callback keeps the target list and the user name, so the right row is removed even
		// if the list changed in the meantime.
		return new HostCallback<AgeResponse>() {
			@Override
			public void onResult(AgeResponse result) {
				if (!result.success) {
					ToastUtil.showToast(getActivity(), R.string.friends_error);
					return;
				}
				// Only the first row with that user name is removed. If none matches, the list
				// stays as it is but the success message still shows.
				for (int i = 0; i < rows.size(); i++) {
					if (userName.equals(rows.get(i).get("userName"))) {
						rows.remove(i);
						break;
					}
				}
				updateViews();
				// The message string takes the user name as its format argument.
				ToastUtil.showToast(getActivity(), getString(message, userName));
			}
		};
	}

	private ErrorCallback errorCallback() {
		// Every failed request shows the same generic error toast. onFailure is left as the base
		// class's empty method.
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError error, int statusCode) {
				ToastUtil.showToast(getActivity(), R.string.friends_error);
			}

			@Override
			public Activity getActivity() {
				return FriendListFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return FriendListFragment.this;
			}
		};
	}

	/**
	 * The host methods are bound to this fragment, so ResultCallback.getContext resolves to its
	 * activity. That lets requests find the signed-in account and show server messages over this
	 * screen.
	 */
	private abstract class HostCallback<T> extends ResultCallback<T> {
		@Override
		public Activity getActivity() {
			return FriendListFragment.this.getActivity();
		}

		@Override
		public Fragment getFragment() {
			return FriendListFragment.this;
		}
	}
}
