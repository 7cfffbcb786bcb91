/*
 * Feeds a RecyclerView with one row per FeedEvent, reading each event by position from the list it
 * was given and inflating the same feed-item layout for every row. Binding picks a string template
 * by feed type, plus an optional photo, comment and second user name. It reads those extras from
 * the event's JSON data and builds the message text through linkifyName, which marks each user
 * name as a colored, bold link. Tapping a linked name starts the profile screen through
 * NameClickSpan. The adapter keeps the caller's list rather than a copy, so later changes to that
 * list show up on the next bind.
 */
package com.jaldelor.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.FeedEvent;
import com.jaldelor.api.account.FeedType;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.logging.Logger;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.RelativeTimeFormatter;
import com.jaldelor.views.AirGProfileImageView;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class FriendFeedAdapter extends
        android.support.v7.widget.RecyclerView.Adapter<FriendFeedAdapter.FriendFeedViewHolder> {
    protected Activity activity;
    /**
     * Held by reference, so getItemCount and onBindViewHolder always see the caller's current
     * contents.
     */
    protected ArrayList<FeedEvent> feeds;
    private static final Logger logger = LoggerFactory.getLogger("FriendFeeds");

    public FriendFeedAdapter(Activity activity, ArrayList<FeedEvent> feeds) {
        this.activity = activity;
        this.feeds = feeds;
    }

    @Override
    public void onViewRecycled(FriendFeedViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the sender image view when its holder is recycled, before the holder is bound to
        // another event.
        holder.senderPhoto.reset();
    }

    @Override
    public FriendFeedViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Passing the parent with attachToRoot false lets the layout params resolve, while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_feed_notification, parent, false);
        FriendFeedViewHolder vh = new FriendFeedViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(FriendFeedViewHolder holder, int position) {
        // -1 means "no template message". It stays -1 for TROPHY_FEED, unknown types, a comment
        // whose nested feedType is neither "0" nor "1", PROFILE_FEED (which sets its own text),
        // and any JSON or parse failure.
        int templateId = -1;
        FeedEvent fe = feeds.get(position);
        String source = fe.sourceUserName;
        // Stays empty unless the feed names a second user, in which case only the source name is
        // linked.
        String target = "";
        // Holders are reused, so the comment, message and photo views are reset on every bind
        // before a branch turns them on again.
        holder.commentView.setVisibility(View.GONE);
        try {
            // Cleared first, so a branch that sets no text, or an exception, leaves a blank
            // message instead of the previous row's.
            holder.messageView.setText("");
            holder.dateView.setText(RelativeTimeFormatter.getInstance().formatRelativeTime(activity, fe.eventDate));
            holder.senderPhoto.loadProfileImage(activity, fe.sourceUserName, true);
            holder.imageView.setVisibility(View.GONE);
            if (fe.feedType.equals(FeedType.PHOTO_FEED) || fe.feedType.equals(FeedType.PHOTOEX_FEED)) {
                // getString throws JSONException when a key is missing, and that skips the rest of
                // the branch.
                String fileName = fe.eventData.getString("fileName");
                String filePath = fe.eventData.getString("filePath");
                holder.imageView.setImageUrl(ImageFileUtil.buildImageUrl(fileName, filePath, false), RequestManager.getInstance(activity).getImageLoader());
                holder.imageView.setVisibility(View.VISIBLE);
                templateId = R.string.feed_photo;
            } else if (fe.feedType.equals(FeedType.BDAY_FEED)) {
                templateId = R.string.feed_bday;
            } else if (fe.feedType.equals(FeedType.COMMENT_FEED)) {
                target = fe.eventData.getString("targetUserName");
                String commentMsg = fe.eventData.getString("msg");
                holder.commentView.setText(activity.getString(R.string.feed_comment_messge, commentMsg));
                holder.commentView.setVisibility(View.VISIBLE);
                // A comment event carries its own nested feedType: "1" is a comment on a profile,
                // and "0" is a comment on a photo, which also shows that photo.
                if (fe.eventData.getString("feedType").equals("1")) {
                    templateId = R.string.feed_comment_profile;
                } else if (fe.eventData.getString("feedType").equals("0")) {
                    templateId = R.string.feed_comment_photo;
                    String fileName = fe.eventData.getString("fileName");
                    String filePath = fe.eventData.getString("filePath");
                    holder.imageView.setImageUrl(ImageFileUtil.buildImageUrl(fileName, filePath, false), RequestManager.getInstance(activity).getImageLoader());
                    holder.imageView.setVisibility(View.VISIBLE);
                }
            } else if (fe.feedType.equals(FeedType.FRIEND_ACCEPTANCE_FEED)) {
                target = fe.eventData.getString("friendName");
                templateId = R.string.feed_new_friend;
            } else if (fe.feedType.equals(FeedType.ONLINE_FEED)) {
                templateId = R.string.feed_online;
            } else if (fe.feedType.equals(FeedType.PROFILE_FEED)) {
                // The resource name is "label_" plus the field name, e.g. FieldName "PF_status"
                // gives "label_PF_status". getIdentifier returns 0 when no string resource has
                // that name.
                String fieldName = fe.eventData.getString("FieldName");
                String label = "label_"+fieldName;
                int labelId = activity.getResources().getIdentifier(label, "string", activity.getPackageName());
                if(labelId != 0) {
                    String value = fe.eventData.getString("NewVal");
                    // For enum fields, NewVal "2" against an array of four entries becomes
                    // values[2]. A value such as "x" or "7" is logged and shown unchanged.
                    if(IGetProfileEx.isEnumLabel(labelId)) {
                        int valueId = activity.getResources().getIdentifier(fieldName, "array", activity.getPackageName());
                        // For enum fields the stored value is an index into a string array of the
                        // same name; a non-number or out-of-range index leaves the raw value shown.
                        String[] values = activity.getResources().getStringArray(valueId);
                        try {
                            int index = Integer.parseInt(value);
                            if (index >= 0 && index < values.length) {
                                value = values[index];
                            } else {
                                logger.warn("Friend feed enum index out of range: "+value);
                            }
                        } catch (NumberFormatException e) {
                            logger.warn("Friend feed enum value is not a number: "+value);
                        }
                    }
                                    
                    // The feed_profile template takes the sender name, the field's label text and
                    // the value, in that order.
                    String message = activity.getString(R.string.feed_profile, fe.sourceUserName, activity.getString(labelId), value);
                    SpannableStringBuilder sbSource = linkifyName(activity, null, source, message);
                    SpannableStringBuilder sbMessage = sbSource;
                                    
                    if(!TextUtils.isEmpty(target)) {
                        sbMessage = linkifyName(activity, sbSource, target, message);
                    }
                                    
                    holder.messageView.setText(sbMessage);
                    holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Returns because the message is already set. The shared template block below
                    // would be skipped anyway, since templateId is still -1.
                    return;
                } else {
                    logger.warn("Unsupported friend feed profile field: "+label);
                    // A field with no label resource gets a generic message that names only the
                    // sender.
                    String message = activity.getString(R.string.feed_profile_generic, fe.sourceUserName);
                    SpannableStringBuilder sbSource = linkifyName(activity, null, source, message);
                    SpannableStringBuilder sbMessage = sbSource;
                    
                    if(!TextUtils.isEmpty(target)) {
                        sbMessage = linkifyName(activity, sbSource, target, message);
                    }
                    
                    holder.messageView.setText(sbMessage);
                    holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else if(fe.feedType.equals(FeedType.TROPHY_FEED)) {
            
            }
        } catch (JSONException e) {
            // The date and any photo set before the failure stay in place, while the message stays
            // blank.
            templateId = -1;
            e.printStackTrace();
        } catch (ParseException e) {
            templateId = -1;
            e.printStackTrace();
        }

        if (templateId != -1) {
            // Every template is formatted with both names, even when target is empty.
            String message = activity.getString(templateId, fe.sourceUserName, target);

            SpannableStringBuilder sbSource = linkifyName(activity, null, source, message);
            SpannableStringBuilder sbMessage = sbSource;

            if(!TextUtils.isEmpty(target)) {
                // The second pass adds the target's spans to the builder that already holds the
                // source's spans, so both names end up linked.
                sbMessage = linkifyName(activity, sbSource, target, message);
            }

            holder.messageView.setText(sbMessage);
            holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Covers every case-insensitive occurrence of username in message with a click span, a color
     * span and style spans. When no builder is passed, it creates one from message, so a second
     * call can add to the first call's result. Match positions come from message, so a builder
     * that is passed in must hold that same text. Pattern.quote makes the name match literally,
     * e.g. "a.b" matches only "a.b" and not "axb".
     */
    public static SpannableStringBuilder linkifyName(Activity activity, SpannableStringBuilder SpannableStringBuilder,
                                                     String username, String message) {
        if (SpannableStringBuilder == null) {
            SpannableStringBuilder = new SpannableStringBuilder(message);
        }

        //Handling username
        String regex = Pattern.quote(username);
        // Case-insensitive, so the name "anna" also links "Anna" inside the template text.
        Pattern pSource = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher mSource = pSource.matcher(message);

        while (mSource.find()) {
            // Each match gets its own span objects, because a span instance can be attached at
            // only one range.
            SpannableStringBuilder.setSpan(new NameClickSpan(activity, username),
                    mSource.start(), mSource.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL),
                    mSource.start(), mSource.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(56,162,176)),
                    mSource.start(), mSource.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    mSource.start(), mSource.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return SpannableStringBuilder;
    }

    @Override
    public int getItemCount() {
        // Counted from the shared list at each call.
        return feeds.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    public class FriendFeedViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public AirGProfileImageView senderPhoto;
        public com.android.volley.toolbox.NetworkImageView imageView;
        public TextView messageView;
        public TextView commentView;
        public TextView dateView;

        public FriendFeedViewHolder(View v) {
            super(v);
            senderPhoto = (AirGProfileImageView) v.findViewById(R.id.airmail_list_sender_photo);
            imageView = (com.android.volley.toolbox.NetworkImageView) v.findViewById(R.id.airmail_list_image);
            messageView = (TextView) v.findViewById(R.id.airmail_list_message);
            commentView = (TextView) v.findViewById(R.id.airmail_list_comment);
            dateView = (TextView) v.findViewById(R.id.airmail_list_date);
        }
    }

    /**
     * Opens the profile of the stored user name when its text is tapped, using the activity it was
     * given.
     */
    public static class NameClickSpan extends ClickableSpan {
        public String userName;
        public Activity activity;

        public NameClickSpan(Activity activity, String userName) {
            this.userName = userName;
            this.activity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides without calling super, so the default link color and underline are not
            // applied and the ForegroundColorSpan color shows instead.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = ProfileFetcher.createIntent(activity, userName);
            activity.startActivity(intent);
        }

    }
}
