package com.jaldelor.forum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.forum.IGetReplies;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.forum.ForumReportPost;
import com.jaldelor.forum.TopicActivity;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.views.AirGProfileImageView;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The recyclerview adapter for forum replies; handle the layout and everything.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> implements StickyRecyclerHeadersAdapter<ReplyAdapter.ReplyViewHolder> {

    /**
     * Backing list shared with the caller. The constructor appends a HEAD item, so position 0
     * holds the topic header when the list starts empty.
     */
    private LinkedList<IGetReplies.Reply> replies = new LinkedList<IGetReplies.Reply>();
    private IGetTopics.Topic topic;
    private Activity activity;
    /**
     * Both fields describe the SKIPPED indicator: whether it is shown and its index in replies,
     * with -1 meaning never placed.
     */
    private boolean skippedShown = false;
    private int skippedPosition = -1;

    private int loadingPosition = -1;
    /**
     * Reply IDs already added, used to drop duplicates across appendReplies and prependReplies.
     */
    private HashMap<String, Boolean> seenIds = new HashMap<String, Boolean>();

    public ReplyAdapter(final Activity activity, final LinkedList<IGetReplies.Reply> replies, final IGetTopics.Topic topic) {
        this.activity = activity;
        this.replies = replies;
        this.topic = topic;
        // add a head to origin the topic post
        this.replies.add(new IGetReplies.Reply(IGetReplies.Reply.Type.HEAD));
    }


    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        public ReplyViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class ReplyItemViewHolder extends ReplyViewHolder {

        private AirGProfileImageView userPhoto;
        private TextView userName;
        private TextView replyDate;
        private TextView replyBody;

        private NetworkImageView replyImage;
        private ImageButton replyMenuButton;

        public ReplyItemViewHolder(View itemView) {
            super(itemView);

            userPhoto = (AirGProfileImageView) itemView.findViewById(R.id.list_item_forum_reply_user_photo);
            userName = (TextView) itemView.findViewById(R.id.list_item_forum_reply_user_name);
            replyDate = (TextView) itemView.findViewById(R.id.list_item_forum_reply_date);
            replyBody = (TextView) itemView.findViewById(R.id.list_item_forum_reply_body);
            replyImage = (NetworkImageView) itemView.findViewById(R.id.list_item_forum_reply_image);
            replyMenuButton = (ImageButton) itemView.findViewById(R.id.list_item_forum_reply_button);
        }
    }

    public class SkippedViewHolder extends ReplyItemViewHolder {
        public ImageButton moreButton;
        public ProgressBar spinner;

        public SkippedViewHolder(View itemView) {
            super(itemView);
            moreButton = (ImageButton) itemView.findViewById(R.id.more_button);
            spinner = (ProgressBar) itemView.findViewById(R.id.spinner);
        }
    }

    public class StickyViewHolder extends ReplyItemViewHolder {

        public TextView moreLabel;

        public StickyViewHolder(View itemView) {
            super(itemView);
            moreLabel = (TextView) itemView.findViewById(R.id.more_label);
        }
    }

    public class LoadingViewHolder extends ReplyItemViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends ReplyItemViewHolder {
        public AirGProfileImageView posterImage;
        public TextView posterName;
        public TextView postDate;
        public TextView postTitle;
        public TextView postBody;
        private NetworkImageView postImage;


        public HeaderViewHolder(View itemView) {
            super(itemView);

            posterImage = (AirGProfileImageView) itemView.findViewById(R.id.list_item_forum_topic_poster_image);
            posterName = (TextView) itemView.findViewById(R.id.list_item_forum_topic_poster_name);
            postDate = (TextView) itemView.findViewById(R.id.list_item_forum_topic_date);
            postTitle = (TextView) itemView.findViewById(R.id.list_item_forum_topic_title);
            postBody = (TextView) itemView.findViewById(R.id.list_item_forum_topic_body);
            postImage = (NetworkImageView) itemView.findViewById(R.id.list_item_forum_topic_image);
        }
    }

    private void addLoadingItem() {
        replies.add(new IGetReplies.Reply(IGetReplies.Reply.Type.LOADING));
        notifyItemInserted(replies.size() - 1);
        updateLoadingPosition();
    }

    private void removeLoadingItem() {
        if (loadingPosition != -1) {
            // if it has not been changed.
            if (replies.get(loadingPosition).type == IGetReplies.Reply.Type.LOADING) {
                replies.remove(loadingPosition);
                notifyItemRemoved(loadingPosition);
                loadingPosition = -1;
            }
        }
    }

    private void updateLoadingPosition() {
        final int size = replies.size();
        if (size == 0) {
            // With an empty list this stores 0, but addLoadingItem always runs after an add, so
            // size is at least 1 in that path.
            loadingPosition = 0;
        } else if (size > 0) {
            loadingPosition = size - 1;
        }
    }

    public void removeSkippedIndicator() {
        skippedShown = false;
        // This requires skippedPosition to be a valid index. With -1, get throws.
        if (replies.get(skippedPosition).type == IGetReplies.Reply.Type.SKIPPED) {
            replies.remove(skippedPosition);
            notifyItemRemoved(skippedPosition);
        }
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The local named replies shadows the field here and holds only the view type.
        IGetReplies.Reply.Type replies = IGetReplies.Reply.Type.fromViewType(viewType);
        View view = null;

        switch (replies) {
            case REPLY:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_forum_topic_reply, parent, false);
                viewHolder = new ReplyItemViewHolder(view);
                break;

            case LOADING:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_loading, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            case SKIPPED:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_forum_reply_skipped, parent, false);
                viewHolder = new SkippedViewHolder(view);
                break;
            case HEAD:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_forum_topic_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;

            default:
                break;
        }
        // An unknown type leaves the holder null.
        return (ReplyViewHolder) viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        final IGetReplies.Reply reply = replies.get(position);
        if (reply != null) {
            return reply.type.getViewType();
        } else {
            return super.getItemViewType(position);
        }
    }

    public int getSkippedPosition() {
        return skippedPosition;
    }

    @Override
    public long getHeaderId(int position) {
        // While the indicator is shown, every item at or after it gets header ID 1 and every
        // earlier item gets -1. For example, with skippedPosition 1, positions 1, 2 and 3 share
        // header 1.
        if (skippedShown) {
            // when skipped is displayed
            final int treshhold = skippedPosition;
            if ((treshhold != -1) && (position >= treshhold)) {
                return 1;
            } else {
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    @Override
    public ReplyViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_forum_reply_skipped_sticky, parent, false);

        return new StickyViewHolder(v);
    }

    /**
     * Inserts the indicator at the given index, which must be between 0 and size inclusive.
     * Replies added later by prependReplies go directly after it.
     */
    public void addSkippedIndicator(final int threashold) {
        skippedShown = true;
        skippedPosition = threashold;
        replies.add(skippedPosition, new IGetReplies.ReplySkippedIndicator());
        notifyItemInserted(skippedPosition);
    }

    @Override
    public void onBindHeaderViewHolder(ReplyViewHolder viewholder, int i) {
        // This cast assumes only holders made by the sticky-header factory above are passed in.
        bindStickyHolder((StickyViewHolder) viewholder, i);
    }


    @Override
    public int getItemCount() {
        return replies.size();
    }

    public void bindSkippedHolder(SkippedViewHolder replyItemViewHolder, final int position) {
        replyItemViewHolder.moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ((TopicActivity) activity).loadPreviousReplies();
            }
        });

        // The item at this position must be a ReplySkippedIndicator, or the cast throws.
        if (((IGetReplies.ReplySkippedIndicator) replies.get(position)).loading) {
            replyItemViewHolder.moreButton.setVisibility(View.GONE);
            replyItemViewHolder.spinner.setVisibility(View.VISIBLE);
        } else {
            replyItemViewHolder.moreButton.setVisibility(View.VISIBLE);
            replyItemViewHolder.spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        final IGetReplies.Reply reply = replies.get(position);
        if (null == reply) {
            return;
        }
        final IGetReplies.Reply.Type replyType = reply.type;

        switch (replyType) {
            case REPLY:
                bindReplyHolder((ReplyItemViewHolder) holder, position);
                return;
            case LOADING:
                bindLoadingHolder((LoadingViewHolder) holder, position);
                return;
            case SKIPPED:
                bindSkippedHolder((SkippedViewHolder) holder, position);
                return;
            case HEAD:
                bindHeaderHolder((HeaderViewHolder) holder, position);
                return;
        }
    }

    public void bindStickyHolder(StickyViewHolder stickyViewHolder, final int position) {
        // see how much more message we need there
        int numMore = 0;
        try {
            // Gives the replies not yet loaded. The list also holds the header and the indicator,
            // hence the extra subtraction. For example, replyCount "20" with 10 items gives 12.
            numMore = Integer.parseInt(topic.replyCount) - (replies.size() - 2);
        } catch (NumberFormatException e) {
            (stickyViewHolder).moreLabel.setVisibility(View.GONE);
        }
        // need to make sure numMore is positive
        if (numMore < 1) {
            (stickyViewHolder).moreLabel.setVisibility(View.GONE);

        } else {
            (stickyViewHolder).moreLabel.setText(activity.getString(R.string.forum_topic_reply_list_previous_replies, numMore));
        }
    }

    public void bindHeaderHolder(HeaderViewHolder replyItemViewHolder, int position) {

        final HeaderViewHolder headerViewHolder = replyItemViewHolder;

        headerViewHolder.posterImage.loadProfileImage(activity, topic.posterName, true);

        headerViewHolder.posterName.setText(topic.posterName);
        headerViewHolder.postDate.setText(IGetTopics.Topic.formatDate(topic.dateCreated));
        headerViewHolder.postTitle.setText(topic.title);
        headerViewHolder.postBody.setText(topic.body);

        final String imageURL = topic.getImageUrl();
        // getImageUrl must not return null. The header image is never made visible again after
        // being hidden.
        if (!imageURL.isEmpty()) {
            ImageFileUtil.loadImage(activity, imageURL, headerViewHolder.postImage);
        } else {
            headerViewHolder.postImage.setVisibility(View.GONE);
        }
    }

    public void bindReplyHolder(ReplyItemViewHolder replyItemViewHolder, final int position) {
        final IGetReplies.Reply reply = replies.get(position);
        // Resetting first stops a recycled holder from showing the previous user's photo while the
        // new one loads.
        replyItemViewHolder.userPhoto.reset();
        replyItemViewHolder.userPhoto.loadProfileImage(activity, reply.userName, true);
        replyItemViewHolder.userName.setText(reply.userName);
        replyItemViewHolder.userName.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                final Intent profileIntent = ProfileFetcher.createIntent(activity, reply.userName);
                activity.startActivity(profileIntent);
            }
        });
        replyItemViewHolder.replyDate.setText(reply.getFormattedDate());
        replyItemViewHolder.replyBody.setText(reply.body);
        final String imageURL = reply.getImageUrl();
        if (!imageURL.isEmpty()) {
            replyItemViewHolder.replyImage.setVisibility(View.VISIBLE);
            ImageFileUtil.loadImage(activity, imageURL, replyItemViewHolder.replyImage);
        } else {
            replyItemViewHolder.replyImage.setVisibility(View.GONE);
        }
        // The reply is stored as a tag so menu actions read the reply currently bound, not one
        // captured earlier.
        replyItemViewHolder.replyMenuButton.setTag(reply);
        replyItemViewHolder.replyMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.forum_reply_user_list, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.menu_item_forum_reply_send_airmail:
                                activity.startActivity(AirmailThread.createIntent(activity, ((IGetReplies.Reply) view.getTag()).userName));
                                break;
                            case R.id.menu_item_forum_reply_report_post:
                                activity.startActivity(ForumReportPost.createReplyIntent(activity, (IGetReplies.Reply) view.getTag()));
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    public void bindLoadingHolder(LoadingViewHolder loadingVew, final int position) {
        // nothing to bind yet
    }

    @Override
    public void onViewRecycled(ReplyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            addLoadingItem();
        } else {
            removeLoadingItem();
        }
    }

    /**
     * add replies to the end
     *
     * @return the count of replies appended
     */
    public int appendReplies(final ArrayList<IGetReplies.Reply> newItems) {
        // Replies with IDs already seen are skipped, so overlapping pages add nothing twice. The
        // return value counts only the new ones.
        int ret = 0;
        if (null != newItems) {
            for (int i = 0; i < newItems.size(); i++) {
                final IGetReplies.Reply item = newItems.get(i);
                if (!seenIds.containsKey(item.replyId)) {
                    ret++;
                    replies.addLast(item);
                    notifyItemInserted(replies.size() - 1);
                    seenIds.put(item.replyId, true);
                }
            }
        }
        return ret;
    }

    /**
     * prepend replies to the list
     *
     * @return the number of replies added
     */
    public int prependReplies(final ArrayList<IGetReplies.Reply> newItems) {
        int ret = 0;
        if (null != newItems) {
            // Walks backwards and inserts each reply right after the indicator, so the batch ends
            // up in its original order directly below it.
            for (int i = newItems.size() - 1; i >= 0; i--) {
                final IGetReplies.Reply item = newItems.get(i);
                if (!seenIds.containsKey(item.replyId)) {
                    ret++;
                    replies.add(skippedPosition + 1, item);
                    notifyItemInserted(skippedPosition + 1);
                    seenIds.put(item.replyId, true);
                }
            }
        }
        // update the skipped
        try {
            final int totalReply = Integer.parseInt(topic.replyCount);
            // The list is treated as complete once it minus 2 (header and indicator) reaches
            // replyCount. For example, 22 items with a count of 20 removes the indicator.
            if (replies.size() - 2 >= totalReply) {
                // we have everything!
                removeSkippedIndicator();
            }
        } catch (NumberFormatException numberFormatException) {
            // not much we can do if it failed
        }

        return ret;
    }

    public void setSkippedLoading(boolean loading) {
        // Requires skippedPosition to be valid. The type check avoids casting whatever item now
        // sits there after the indicator was removed.
        final IGetReplies.Reply indicator = replies.get(skippedPosition);
        if (indicator.type == IGetReplies.Reply.Type.SKIPPED) {
            ((IGetReplies.ReplySkippedIndicator) indicator).loading = loading;
            notifyItemChanged(skippedPosition);
        }
    }
}
