/*
 * Shows chat rooms in a RecyclerView and drops a room from the list when its name is published on
 * RoomDeletion.roomNameSubject. While attached to a RecyclerView, the adapter is subscribed to
 * that subject. roomRemovedListener moves each name onto the main thread, removes matching rooms
 * from the list it shares with its owner and refreshes the view. Tapping a room row passes the
 * room, stored as the row's tag at bind time, to the RoomOpenListener. Null entries in the list
 * show as loading rows with no click listener.
 */
package com.jaldelor.chat;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetRoomList$ChatRoom;
import com.jaldelor.api.ass.chat.RoomDeletion;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter that shows a list of chat rooms, with null entries shown as loading items.
 */
class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder>
{
	public class ChatRoomViewHolder extends RecyclerView.ViewHolder
	{
		public TextView titleView;
		public TextView userCountView;
		public ImageView userCountIconView;
		/**
		 * Set when the inflated layout lacks a title view, which marks the loading layout; such
		 * holders are skipped in onBindViewHolder.
		 */
		public boolean isLoading = false;

		public ChatRoomViewHolder(View itemView)
		{
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.chatrooms_title);

			if (titleView == null)
			{
				isLoading = true;
			}
			else
			{
				isLoading = false;

				userCountView = (TextView) itemView.findViewById(R.id.chatrooms_user_count);
				userCountIconView = (ImageView) itemView.findViewById(R.id.chatrooms_user_count_icon);
			}
		}
	}

	/**
	 * Click listener for RecyclerView.itemView to join a room.
	 */
	private class RoomClickListener extends com.jaldelor.ClickListener
	{
		@Override
		public void onThrottledClick(View v)
		{
			// The tag is the room stored in onBindViewHolder, so the listener gets the room the
			// row is currently showing.
			fragment.onRoomOpen((IGetRoomList$ChatRoom) v.getTag());
		}
	}

	/**
	 * Click listener that asks the info listener to show the room's information.
	 */
	private class RoomInfoClickListener extends com.jaldelor.ClickListener
	{
		@Override
		public void onThrottledClick(View v)
		{
			infoListener.onRoomInfo((IGetRoomList$ChatRoom) v.getTag());
		}
	}

	/**
	 * Implemented by ChatRoomListFragment, which opens the room's screen.
	 */
	interface RoomOpenListener
	{
		/**
		 * Call to join the {@link IGetRoomList$ChatRoom}
		 * @param room The room to be joined
		 */
		void onRoomOpen(IGetRoomList$ChatRoom room);
	}

	interface RoomInfoListener
	{
		/**
		 * Call to view information about the {@link IGetRoomList$ChatRoom}
		 * @param room The room to be viewed
		 */
		void onRoomInfo(IGetRoomList$ChatRoom room);
	}

	private final Logger LOG = LoggerFactory.getLogger(ChatRoomAdapter.class.getSimpleName());

	private RoomOpenListener fragment;
	private RoomInfoListener infoListener;
	private List<IGetRoomList$ChatRoom> rooms;

	/**
	 * Handle for the current subject subscription; it is received in onSubscribe and disposed on
	 * detach.
	 */
	private io.reactivex.disposables.Disposable subscription = null;

	private io.reactivex.Observer<String> roomRemovedListener = new io.reactivex.Observer<String>()
	{
		@Override
		public void onNext(final String roomName)
		{
			// The deletion may be reported on the network thread; the shared list is changed on the
			// main thread only, where the recycler view reads it.
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						// Calling onNext again from the main thread runs the removal there.
						onNext(roomName);
					}
				});
				return;
			}
			// Compares by name and removes every matching room, skipping null loading entries;
			// when no name matches, nothing changes.
			Iterator<IGetRoomList$ChatRoom> iterator = rooms.iterator();
			while (iterator.hasNext())
			{
				IGetRoomList$ChatRoom room = iterator.next();
				if (room != null && room.name.equals(roomName))
				{
					iterator.remove();
					// Runs once for each removed room and refreshes the whole list rather than
					// sending a single item-removed notice.
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onSubscribe(io.reactivex.disposables.Disposable disposable)
		{
			subscription = disposable;
		}

		@Override
		public void onError(Throwable e) {}

		@Override
		public void onComplete() {}
	};

	private RoomClickListener clickListener;

	/**
	 * infoListener may be null; each package constructor forwards here, passing null for what it
	 * does not take.
	 */
	private ChatRoomAdapter(ArrayList<IGetRoomList$ChatRoom> rooms, RecyclerView recyclerView, RoomOpenListener fragment, RoomInfoListener infoListener)
	{
		// the info click listener is created but not kept
		new RoomInfoClickListener();
		clickListener = new RoomClickListener();
		this.rooms = rooms;
		this.fragment = fragment;
		this.infoListener = infoListener;
	}

	ChatRoomAdapter(ArrayList<IGetRoomList$ChatRoom> rooms , RecyclerView recyclerView, RoomOpenListener fragment)
	{
		this(rooms, recyclerView, fragment, null);
	}

	ChatRoomAdapter(ArrayList<IGetRoomList$ChatRoom> rooms , RoomOpenListener fragment)
	{
		this(rooms, null, fragment, null);
	}

	ChatRoomAdapter(ArrayList<IGetRoomList$ChatRoom> rooms , RoomOpenListener fragment, RoomInfoListener infoListener)
	{
		this(rooms, null, fragment, infoListener);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		// Subscribes each time the adapter is attached; the subscription is released in
		// onDetachedFromRecyclerView.
		RoomDeletion.roomNameSubject.subscribe(roomRemovedListener);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		// Stays null when no subscription has been received, in which case detaching does nothing
		// more.
		if (subscription != null)
		{
			subscription.dispose();
		}
	}

	public void setRecyclerView(RecyclerView recyclerView)
	{
	}

	@Override
	public int getItemCount()
	{
		return rooms.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Out-of-range positions are logged and reported as loading rows (type 0) instead of
		// throwing.
		if (position >= 0 && position < rooms.size())
		{
			if(rooms.get(position) == null)
			{
				return 0;
			}

			return 1;
		}
		else
		{
			LOG.warn("Trying to get an invalid position (%d)", position);
		}

		return 0;
	}

	@Override
	public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ChatRoomViewHolder vh = null;
		View view;

		switch (viewType)
		{
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
				vh = new ChatRoomViewHolder(view);
				break;
			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_room, parent, false);
				vh = new ChatRoomViewHolder(view);
				break;
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final ChatRoomViewHolder holder, int position)
	{
		if (holder.isLoading)
		{
			return;
		}

		// An out-of-range position is logged and the holder keeps whatever it showed before.
		if (position < 0 || position >= rooms.size())
		{
			LOG.warn("Trying to get an invalid position in onBindViewHolder (%d)", position);
			return;
		}

		final IGetRoomList$ChatRoom room = rooms.get(position);

		// One shared clickListener serves every row because it reads the room back from this tag.
		holder.itemView.setTag(room);
		holder.itemView.setOnClickListener(clickListener);
		holder.titleView.setText(room.name);
        // userCount arrives as text, and parseInt throws NumberFormatException for text that is
        // not a whole number, such as null or empty. For "0" or a negative value, the count and
        // its icon are hidden; for "12", both are shown with the text "12".
        int usersInRoom = Integer.parseInt(room.userCount);
        if(usersInRoom > 0) {
            holder.userCountView.setVisibility(View.VISIBLE);
            holder.userCountIconView.setVisibility(View.VISIBLE);
		    holder.userCountView.setText(room.userCount);
        } else {
            holder.userCountView.setVisibility(View.GONE);
            holder.userCountIconView.setVisibility(View.GONE);
        }
	}
}
