/*
 * Binds a caller-supplied LinkedList of forum topics to a RecyclerView, where a null entry stands
 * for a loading row. setLoading(true) appends that null placeholder and records its index;
 * setLoading(false) removes it only if that index still holds null. appendTopics adds only topics
 * whose id it has not appended before, tracking ids in seenIds and notifying each insertion.
 * Binding fills the text fields, shortens large reply counts, shows or hides the image, and opens
 * TopicActivity on click.
 */
package com.jaldelor.forum.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.forum.TopicActivity;
import com.jaldelor.util.ImageFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Adapter for topics in forum.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {


    /**
     * Binding returns early for null entries, so these fields are only written for topic rows.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView body;
        private TextView date;
        private TextView replyCount;
        private ImageView image;

        public TopicViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.list_item_forum_topic_title);
            body = (TextView) itemView.findViewById(R.id.list_item_forum_topic_body);
            date = (TextView) itemView.findViewById(R.id.list_item_forum_topic_date);
            replyCount = (TextView) itemView.findViewById(R.id.list_item_forum_topic_number_reply);
            image = (ImageView) itemView.findViewById(R.id.list_item_forum_topic_image);
        }
    }

    /**
     * Maps each row kind to the int view type that RecyclerView passes back; fromViewType reverses
     * the mapping and returns null for any other code.
     */
    public enum TopicViewType {
        TOPIC(2), LOADING(3);
        int viewType;

        TopicViewType(int viewType) {
            this.viewType = viewType;
        }

        public static TopicViewType fromViewType(int id) {
            switch (id) {
                case 2:
                    return TOPIC;
                case 3:
                    return LOADING;
                default:
                    return null;
            }
        }

        public int getViewType() {
            return viewType;
        }
    }

    ;

    /**
     * The caller's list reference is kept, so changes made here are visible to the caller and the
     * reverse.
     */
    private LinkedList<IGetTopics.Topic> topics;
    private Activity activity;
    /**
     * -1 means no placeholder is currently recorded.
     */
    private int loadingPosition = -1;
    /**
     * Every topic id appended through appendTopics is recorded here; nothing in the adapter
     * removes entries.
     */
    private HashMap<String, Boolean> seenIds = new HashMap<String, Boolean>();


    public TopicAdapter(Activity activity, LinkedList<IGetTopics.Topic> topics) {
        this.activity = activity;
        this.topics = topics;
    }

    private void addLoadingItem() {
        // The null entry is the loading placeholder that getItemViewType maps to the LOADING type.
        topics.add(null);
        notifyItemInserted(topics.size() - 1);
        updateLoadingPosition();
    }

    /**
     * Removal happens only if the recorded slot still holds null, and loadingPosition is reset to
     * -1 only when something is removed.
     */
    private void removeLoadingItem() {
        if (loadingPosition != -1) {
            // if it has not been changed.
            if (topics.get(loadingPosition) == null) {
                topics.remove(loadingPosition);
                notifyItemRemoved(loadingPosition);
                loadingPosition = -1;
            }
        }
    }

    /**
     * Called right after a null is added, so the size is at least 1 and the recorded index is the
     * last one. For example, 4 topics plus the placeholder gives 4.
     */
    private void updateLoadingPosition() {
        final int size = topics.size();
        if (size == 0) {
            loadingPosition = 0;
        } else if (size > 0) {
            loadingPosition = size - 1;
        }
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        final IGetTopics.Topic topic = topics.get(position);
        if (null == topic) {
            return;
        }
        holder.title.setText(topic.title);
        holder.body.setText(topic.body);
        holder.date.setText(IGetTopics.Topic.formatDate(topic.dateUpdated));
        // replyCount is text parsed with Integer.valueOf. At 3000 or more, a format string
        // receives the count ("3500" becomes the formatted text); below that, the raw text is
        // shown, so "42" stays "42".
        if (3000 <= Integer.valueOf(topic.replyCount)) {
            holder.replyCount.setText(activity.getString(R.string.forum_topic_replycount_over_max, topic.replyCount));
        } else {
            holder.replyCount.setText(topic.replyCount);
        }
        final String imageURL = topic.getImageUrl();
        // Holders are recycled, so visibility is set on both branches. GONE removes the image's
        // space entirely, and getImageUrl must not return null.
        if (!imageURL.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            ImageFileUtil.loadImage(activity, imageURL, holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // A new listener is made on each bind and captures this topic, so a recycled view opens
        // the topic it currently shows.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                activity.startActivity(TopicActivity.createIntent(activity, topic));
            }
        });
    }


    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type except LOADING inflates the topic row layout.
        final TopicViewType topicViewType = TopicViewType.fromViewType(viewType);
        View view;
        switch (topicViewType) {
            case LOADING:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_loading, parent, false);
                break;
            default:
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_item_forum_topic, parent, false);
                break;
        }

        return new TopicViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        final IGetTopics.Topic topic = topics.get(position);
        return (null != topic) ? TopicViewType.TOPIC.getViewType() : TopicViewType.LOADING.getViewType();
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            addLoadingItem();
        } else {
            removeLoadingItem();
        }
    }

    /**
     * add topics to the end
     *
     * @return the count of topics appended
     */
    public int appendTopics(final ArrayList<IGetTopics.Topic> newItems) {
        // Duplicates inside newItems are skipped too, because seenIds is updated per item. For
        // example, with seen {a} and new items [a,b,b], only b is added and 1 is returned.
        int ret = 0;
        if (null != newItems) {
            for (int i = 0; i < newItems.size(); i++) {
                final IGetTopics.Topic item = newItems.get(i);
                if (!seenIds.containsKey(item.topicId)) {
                    ret++;
                    // If a placeholder is present, new topics go after it, and removeLoadingItem
                    // still finds it by its recorded index.
                    topics.addLast(item);
                    notifyItemInserted(topics.size() - 1);
                    seenIds.put(item.topicId, true);
                }
            }
        }
        return ret;
    }
}
