/*
 * Hosts a RecyclerView of chat rooms and opens the screen of the room the user taps. Its arguments
 * pick one of two modes. newInstance passes a room list, which the fragment copies into its own
 * list and wraps in a new ChatRoomAdapter. newInstanceForType passes a list type and asks the
 * hosting activity, which must implement ChatAdapterHolder, for an existing adapter. The list type
 * also chooses the empty-state texts when the view is an EmptyRecyclerView. Subclasses work
 * directly with recyclerView, adapter, rooms and layoutManager.
 */
package com.jaldelor.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;
import com.jaldelor.common.ui.EmptyRecyclerView;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;

import java.util.ArrayList;

/**
 * Displays a list of {@link IGetRoomList$ChatRoom} rooms as a RecyclerView
 */
public class ChatRoomListFragment extends Fragment
		implements ChatRoomAdapter.RoomOpenListener
{
	private static final Logger LOG = LoggerFactory.getLogger(ChatRoomListFragment.class.getSimpleName());

	protected RecyclerView recyclerView;
	protected ChatRoomAdapter adapter;
	/**
	 * Owned by this fragment and shared with the adapter it creates, so adding to it and notifying
	 * the adapter updates the view.
	 */
	protected ArrayList<IGetRoomList$ChatRoom> rooms = new ArrayList<>();
	protected LinearLayoutManager layoutManager;
	private ChatAdapterHolder adapterHolder;

	public static ChatRoomListFragment newInstance(ArrayList<IGetRoomList$ChatRoom> rooms)
	{
		ChatRoomListFragment fragment = new ChatRoomListFragment();
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("rooms", rooms);
		fragment.setArguments(extras);

		return fragment;
	}

	public static ChatRoomListFragment newInstanceForType(int type)
	{
		ChatRoomListFragment fragment = new ChatRoomListFragment();
		Bundle extras = new Bundle();
		extras.putInt("list_type", type);
		// Marks holder mode; usesAdapterHolder reads this flag in both onAttach and onViewCreated.
		extras.putBoolean("adapterHolder", true);
		fragment.setArguments(extras);

		return fragment;
	}

	private boolean usesAdapterHolder()
	{
		// A missing key reads as false, so fragments made by newInstance, or by a subclass with
		// other arguments, build their own adapter.
		return getArguments().getBoolean("adapterHolder");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Setting the adapter to null makes RecyclerView call onDetachedFromRecyclerView, where
		// ChatRoomAdapter disposes its room-deletion subscription.
		recyclerView.setAdapter(null);
	}

	@Override
	public void onRoomOpen(IGetRoomList$ChatRoom room)
	{
		startActivity(ChatRoom.createIntent(getActivity(), room.name, room.id));
	}

	/**
	 * Required interface for hosting activities to hold the adapter that will be displayed by the fragment
	 */
	public interface ChatAdapterHolder
	{
		/**
		 * Gets the adapter that contains the chat rooms for the given list type.
		 * @param listType a integer designating which type of adapter is desired.
		 * @return the adapter that contains the rooms used by this fragment.
		 */
		RecyclerView.Adapter getAdapter(int listType);
	}

	/**
	 * When an adapter holder is used, makes sure the context implements {@link ChatAdapterHolder}.
	 * @param context the context the fragment is attached to
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (usesAdapterHolder())
		{
			try
			{
				// A host that does not implement the interface fails here, at attach time, and the
				// rethrown exception names the context.
				this.adapterHolder = (ChatAdapterHolder) context;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(context.toString() + " must implement ChatAdapterHolder");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_chat_room_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		if (recyclerView instanceof EmptyRecyclerView)
		{
			((EmptyRecyclerView)recyclerView).setEmptyView(view.findViewById(R.id.chat_room_list_empty));
			// A missing list_type reads as 0 and falls to the default branch, which sets only the
			// second text line and logs an error; types 1 and 3 each get their own pair of texts.
			switch (getArguments().getInt("list_type"))
			{
				case 1:
					((TextView)view.findViewById(R.id.chat_room_list_emptytext_1)).setText(getString(R.string.chat_room_list_recent_empty_1));
					((TextView)view.findViewById(R.id.chat_room_list_emptytext_2)).setText(getString(R.string.chat_room_list_recent_empty_2));
					break;
				case 3:
					((TextView)view.findViewById(R.id.chat_room_list_emptytext_1)).setText(getString(R.string.chat_room_list_mine_empty_1));
					((TextView)view.findViewById(R.id.chat_room_list_emptytext_2)).setText(getString(R.string.chat_room_list_mine_empty_2));
					break;
				default:
					((TextView)view.findViewById(R.id.chat_room_list_emptytext_2)).setText(getString(R.string.chat_room_list_empty_default));
					LOG.error("emptyView not defined");
			}

		}
		else
		{
			LOG.warn("RecyclerView not an EmptyRecyclerView.");
		}

		if (usesAdapterHolder())
		{
			// Assumes the holder returns a ChatRoomAdapter for this list type; any other adapter
			// class throws ClassCastException here.
			adapter = (ChatRoomAdapter) adapterHolder.getAdapter(getArguments().getInt("list_type"));
			adapter.setRecyclerView(recyclerView);
		}
		else
		{
			ArrayList<IGetRoomList$ChatRoom> rooms = getArguments().getParcelableArrayList("rooms");

			if (rooms != null)
			{
				// Room references are added to the fragment's own list, so later additions to it
				// leave the argument list unchanged.
				this.rooms.addAll(rooms);
			}
			adapter = new ChatRoomAdapter(this.rooms, recyclerView, this);
		}

		recyclerView.setAdapter(adapter);
	}
}
