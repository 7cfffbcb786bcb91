package com.jaldelor.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.ass.chat.IGetChatMessages$ChatPost;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.views.AirGProfileImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Adapter that holds the posts that correspond to the messages sent to
 * a Chat Room
 */
class ChatPostAdapter extends RecyclerView.Adapter<ChatPostAdapter.PostViewHolder> {
	/**
	 * A holder whose layout has no username view is a loading row and gets only the basic view.
	 */
	public static class PostViewHolder extends RecyclerView.ViewHolder {
		AirGProfileImageView profileImageView;
		public TextView usernameView;
		public TextView dateView;
		TextView messageView;
		boolean isLoading = false;

		public PostViewHolder(View v) {
			super(v);

			usernameView = (TextView) v.findViewById(R.id.username);

			if (usernameView == null) {
				isLoading = true;
			} else {
				isLoading = false;

				profileImageView = (AirGProfileImageView) v
						.findViewById(R.id.chat_post_user_image);
				messageView = (TextView) v.findViewById(R.id.post);
				dateView = (TextView) v.findViewById(R.id.chat_post_date);
			}
		}
	}

	private final Logger log = LoggerFactory.getLogger("ChatRoomPostListAdapter");

	private static SimpleDateFormat dateFormat;
	private static TimeZone utcZone;

	private Activity activity;
	private String currentUsername;
	private LinkedList<IGetChatMessages$ChatPost> posts = new LinkedList<IGetChatMessages$ChatPost>();
	private int loadingIndex = -1;
	private boolean firstLoad = true;

	private HashMap<String, Boolean> seenPostIds = new HashMap<>();

	public ChatPostAdapter(Activity activity, LinkedList<IGetChatMessages$ChatPost> posts) {
		// Post dates are in the form "yyyy-MM-dd HH:mm:ss" and read as GMT; these are static, so
		// each new adapter replaces them for all adapters.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utcZone = TimeZone.getTimeZone("GMT");
		dateFormat.setTimeZone(utcZone);

		this.activity = activity;
		this.posts = posts;
		this.currentUsername = AccountHelper.getAccount(this.activity).name;
	}

	/**
	 * Sets the display to remove a loading item for the scrolling view.
	 */
	private void removeLoadingItem() {
		if (loadingIndex != -1) {
			if (posts.get(loadingIndex) == null) {
				posts.remove(loadingIndex);
				// The notice is for the removed index.
				notifyItemRemoved(loadingIndex);

				loadingIndex = -1;
			}
		}
	}

	/**
	 * Updates the loading index to the last position of the list.
	 */
	private void updateLoadingIndex() {
		int size = posts.size();

		if (size == 0) {
			loadingIndex = 0;
		} else if (size > 0) {
			loadingIndex = size - 1;
		}
	}

	/**
	 * Adds a loading item to the scrolling view.
	 */
	private void addLoadingItem() {
		posts.add(null);
		notifyItemInserted(posts.size() - 1);
		updateLoadingIndex();
	}

	@Override
	public void onBindViewHolder(final PostViewHolder holder, int position) {
		// remember the post we're binding
		final IGetChatMessages$ChatPost post = posts.get(position);

		// don't fill out any fields if we're still loading
		if (holder.isLoading) {
			return;
		}

		// set profile image / username
		holder.profileImageView.loadProfileImage(activity, post.userName, true);
		holder.usernameView.setText(post.userName);
		holder.messageView.setText(post.msg);

		// setup long click listener
		holder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    if (activity instanceof ChatRoom) {
                        log.debug("calling activity instance of ChatRoom");

                       ((ChatRoom) activity).showPostActions(post);
                    }

				return false;
			}
		});

		// try to show/hide date views for each message
		boolean isToday;

		try {
			// only applies when another post follows this one
			if (position < getItemCount() - 1) {
				int nextIndex = position + 1;

				// Types 3 and 4 follow a post by the same user; the time is shown for them only
				// when the gap is big enough.
				if (getItemViewType(nextIndex) == 3 || getItemViewType(nextIndex) == 4) {
					long prevDateTime = 0, nextDateTime = 0;

					// If either date is missing, both times stay 0 and diff is 0, so the time is
					// hidden.
					if ((post.postDate != null) && (posts.get(nextIndex).postDate != null)) {
						prevDateTime = dateFormat.parse(post.postDate).getTime();
						nextDateTime = dateFormat.parse(posts.get(nextIndex).postDate).getTime();
					}

					long diff = Math.abs(prevDateTime - nextDateTime);

					log.debug("diff=%d", diff);

					isToday = post.postDate != null
							&& DateUtils.isToday(Math.abs(dateFormat.parse(post.postDate).getTime()));

					// show time only if the gap to the following post is at least
					// 5 minutes for today's posts, or a day for older posts

					if ((isToday && diff >= 5 * 60 * 1000)
							|| (!isToday && diff >= DateUtils.DAY_IN_MILLIS)) {
						// show the date
						if (post.postDate != null) {
							holder.dateView.setVisibility(View.VISIBLE);

							Date date = dateFormat.parse(post.postDate);

							holder.dateView.setText(DateUtils.getRelativeTimeSpanString(activity,
									date.getTime(), false));
						} else {
							holder.dateView.setVisibility(View.GONE);
						}
					} else {
						holder.dateView.setVisibility(View.GONE);
					}

					animateItem(holder.itemView, position, post);

					return;
				}
			}

			// if we make it this far, the above statement didn't invoke, in
			// which case we want to show the date
			if (post.postDate != null) {
				holder.dateView.setVisibility(View.VISIBLE);
				Date date = dateFormat.parse(post.postDate);
				holder.dateView.setText(DateUtils.getRelativeTimeSpanString(activity, date.getTime(),
						false));
			} else {
				log.debug("date null");

				holder.dateView.setVisibility(View.GONE);
			}
		} catch (ParseException ex) {

			// hide the datestamp.
			holder.dateView.setVisibility(View.GONE);
			ex.printStackTrace();
		}

		animateItem(holder.itemView, position, post);
	}

    /**
     * Gets the view type according to the combination of who sent the message, and whether
     * the previous post in the list is by the same user.
     * @param position the position in the list
     * @return the view type. One of:
     *                 0 - own post;
     *                 1 - other user's post;
     *                 2 - loading item;
     *                 3 - own post following another own post;
     *                 4 - other user's post following a post by the same user.
     */
	@Override
	public int getItemViewType(int position) {
		IGetChatMessages$ChatPost post = posts.get(position);

		if (post == null) {
			return 2;
		}

		// Compares with the entry before this one, despite the name nextPost; a null before it
		// does not count as a match.
		if (position > 0) {
			IGetChatMessages$ChatPost nextPost = posts.get(position - 1);

			if (nextPost != null && nextPost.userName.equalsIgnoreCase(post.userName)) {
				if (post.userName.equalsIgnoreCase(currentUsername)) {
					return 3;
				} else {
					return 4;
				}
			}
		}

		if (post.userName.equalsIgnoreCase(currentUsername)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		PostViewHolder vh = null;
		View view;

		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_post_me,
						parent, false);
				vh = new PostViewHolder(view);
				break;

			case 1:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_post_them,
						parent, false);
				vh = new PostViewHolder(view);
				break;

			case 2:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent,
						false);
				vh = new PostViewHolder(view);
				break;

			case 3:
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_chat_next_post_me, parent, false);
				vh = new PostViewHolder(view);
				break;
			case 4:
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_chat_next_post_them, parent, false);
				vh = new PostViewHolder(view);
				break;
		}

		return vh;
	}

	// Called when a view created by this adapter has been recycled.
	// Release any resources that are no longer needed.
	@Override
	public void onViewRecycled(PostViewHolder holder) {
		super.onViewRecycled(holder);
		// Loading rows have no profile image to reset.
		if (holder.isLoading) {
			return;
		}

		holder.profileImageView.reset();
	}

	public void setLoading(boolean isLoading) {
		if (isLoading) {
			addLoadingItem();
		} else {
			removeLoadingItem();
		}
	}

	/**
	 * New posts are added in reverse order at the end; post ids already seen are skipped.
	 */
	void addPosts(ArrayList<IGetChatMessages$ChatPost> newPosts) {
		if (newPosts != null) {
			for (int i = newPosts.size() - 1; i >= 0; i--) {
				IGetChatMessages$ChatPost post = newPosts.get(i);

				if (!seenPostIds.containsKey(post.rid)) {
					// Posts from the first load are marked as animated so they show without the
					// slide-in.
					if (firstLoad) {
						post.animated = true;
					}

					posts.addLast(post);
					notifyItemInserted(posts.size() - 1);

					seenPostIds.put(post.rid, true);
				}
			}

			firstLoad = false;
		}
	}

	private void animateItem(View view, int position, IGetChatMessages$ChatPost post) {
		// Each post animates at most once; only types 0 and 1 have an animation, so grouped posts
		// never slide in.
		if (!post.animated) {
			int animId = -1;

			if (getItemViewType(position) == 0) {
				animId = android.R.anim.slide_in_left;
			} else if (getItemViewType(position) == 1) {
				animId = R.anim.slide_in_right;
			}

			if (animId != -1) {
				post.animated = true;

				Animation animation = AnimationUtils.loadAnimation(activity, animId);
				view.startAnimation(animation);
			}
		}
	}

	@Override
	public int getItemCount() {
		return posts.size();
	}
}
