/*
 * Loads a group's chat rooms page by page and appends them as the user scrolls to the bottom. Each
 * request first adds a null loading footer and clears canLoadMore. The success or failure callback
 * then calls onRoomsLoaded, which removes the footer, appends the page's unseen rooms, advances
 * offset by their count and allows loading again. onResume starts a page request, and onPause
 * cancels pending requests by tag and removes the footer. The shared rooms list and seenRoomIds
 * keep their contents across these cycles.
 */
package com.jaldelor.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;
import com.jaldelor.api.ass.chat.RoomListRequest;
import com.jaldelor.api.ass.chat.RoomListResponse;
import com.jaldelor.api.ass.chat.RoomListVolleyRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EndlessChatRoomListFragment extends ChatRoomListFragment
{
	/**
	 * Number of rooms asked for in each request.
	 */
	protected int pageSize = 15;
	/**
	 * Count of rooms appended so far, sent as the request offset; it grows only by newly added
	 * rooms, so duplicates returned by the server do not advance it.
	 */
	protected int offset = 0;
	protected boolean canLoadMore = true;
	protected HashMap<String, Boolean> seenRoomIds = new HashMap<>();
	/**
	 * Rooms from the last successful response, waiting for onRoomsLoaded to append them; null when
	 * nothing is waiting.
	 */
	private ArrayList<IGetRoomList$ChatRoom> pendingRooms;
	private int loadingIndex = -1;

	public static EndlessChatRoomListFragment newInstance(String groupName)
	{
		EndlessChatRoomListFragment fragment = new EndlessChatRoomListFragment();
		Bundle extras = new Bundle();
		extras.putString("group_name", groupName);
		fragment.setArguments(extras);

		return fragment;
	}

	private void appendPendingRooms()
	{
		int added = 0;

		if (pendingRooms != null)
		{
			for (IGetRoomList$ChatRoom room : pendingRooms)
			{
				// Rooms are keyed by id, and one seen on an earlier page is skipped. Example: 15
				// pending rooms with 2 already seen adds 13 and moves offset from 15 to 28.
				if (!seenRoomIds.containsKey(room.id))
				{
					rooms.add(room);
					seenRoomIds.put(room.id, true);
					adapter.notifyItemInserted(rooms.size() - 1);
					added++;
				}
			}

			offset += added;
			pendingRooms = null;
		}
	}

	private void showLoadingFooter()
	{
		// Keeps the scroll listener from starting another request while this one is pending.
		canLoadMore = false;

		rooms.add(null);
		adapter.notifyItemInserted(rooms.size() - 1);
		// Right after the add the list is never empty, so the footer index is the last position.
		updateLoadingIndex();
	}

	private void requestNextPage()
	{
		showLoadingFooter();

		String groupName = getArguments().getString("group_name");
		RoomListRequest req = new RoomListRequest(offset, pageSize, groupName, false, false, false, false);
		Request request = new RoomListVolleyRequest(req, createResponseListener(), createErrorListener());

		// The tag lets onPause() cancel every request still pending for this list.
		request.setTag("InfiniteChatRoomList");
		RequestManager.getInstance(getActivity().getApplicationContext()).getRequestQueue().add(request);
	}

	private void removeLoadingFooter()
	{
		if (loadingIndex != -1)
		{
			// Only removes the entry if the footer is still the null entry at that index.
			if (rooms.get(loadingIndex) == null)
			{
				rooms.remove(loadingIndex);
				adapter.notifyItemRemoved(loadingIndex);
				loadingIndex = -1;
			}
		}
	}

	private void updateLoadingIndex()
	{
		if (rooms.size() == 0)
		{
			loadingIndex = 0;
		}
		else
		{
			loadingIndex = rooms.size() - 1;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancels all requests tagged for this list, then removes the footer, so no loading row is
		// left behind when a response never arrives.
		RequestManager.getInstance(getActivity().getApplicationContext()).cancelAll("InfiniteChatRoomList");
		removeLoadingFooter();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume requests a page starting at the current offset, so loading carries on from
		// where it stopped.
		requestNextPage();
	}

	public void onRoomsLoaded()
	{
		removeLoadingFooter();
		appendPendingRooms();
		// Loading is allowed again whether or not the page added anything, so the next scroll to
		// the end asks again from the current offset.
		canLoadMore = true;
	}

	public ErrorCallback createErrorListener()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(VolleyError error, int errorCode)
			{
				// Only shows the error; onFailure, which ErrorCallback runs right after, calls
				// onRoomsLoaded.
				ToastUtil.showToast(EndlessChatRoomListFragment.this.getActivity(), EndlessChatRoomListFragment.this.getString(R.string.error));
			}

			@Override
			public void onFailure(VolleyError error, int errorCode)
			{
				onRoomsLoaded();
			}

			@Override
			public Activity getActivity()
			{
				return EndlessChatRoomListFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment()
			{
				return EndlessChatRoomListFragment.this;
			}
		};
	}

	public ResultCallback<RoomListResponse> createResponseListener()
	{
		return new ResultCallback<RoomListResponse>()
		{
			@Override
			public Activity getActivity()
			{
				return EndlessChatRoomListFragment.this.getActivity();
			}

			@Override
			public void onResult(RoomListResponse response)
			{
				if (response.success)
				{
					// Only featuredRooms is kept; on an unsuccessful response nothing is pending,
					// and onRoomsLoaded only removes the footer.
					pendingRooms = response.featuredRooms;
				}
				else
				{
					ToastUtil.showToast(EndlessChatRoomListFragment.this.getActivity(), EndlessChatRoomListFragment.this.getString(R.string.error));
				}

				onRoomsLoaded();
			}

			@Override
			public Fragment getFragment()
			{
				return EndlessChatRoomListFragment.this;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_chat_room_list_endless, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

				if (canLoadMore)
				{
					// True once the last item is on screen; for example, 3 visible rows starting
					// at position 12 of 15 gives 15 >= 15.
					if ((visibleItemCount + pastVisiblesItems) >= totalItemCount)
					{
						// Only downward scrolls request a page; scrolling up or a zero-distance
						// callback does not.
						if (dy > 0)
						{
							AnalyticsHelper.trackEvent(EndlessChatRoomListFragment.this.getActivity(), R.string.GA_ChatRoomListRefresh);
							requestNextPage();
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}
}
