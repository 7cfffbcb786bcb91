/*
 * Binds each notification in a list supplied by its owner to a RecyclerView row: a null element
 * gets a loading row, any other gets an item row whose label, image, date and activated state
 * depend on the notification's type. The adapter keeps the list reference it is given, so the
 * owner changes its contents and then calls a notify method. Taps are forwarded to the
 * ItemClickListener as row positions. highlightText bolds a name inside a label and builds most of
 * the type-specific texts.
 */
package com.jaldelor.notifications2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.login.activity.Login;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.views.AirGProfileImageView;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * Airmail (Notification & Mail) adapter
 *
 */
public class AirmailAdapter extends RecyclerView.Adapter<AirmailAdapter.AirmailViewHolder> {

    /**
     * View type ids returned by getItemViewType and handled by onCreateViewHolder; any other id
     * makes onCreateViewHolder return null.
     */
    public static final int TYPE_ITEM    = 1;
    public static final int TYPE_LOADING = 0;
    protected ArrayList<IGetMails.Airmail> airmails;
    protected Activity activity;
    protected ItemClickListener listener;

    /**
     * Item selection interface
     */
    public static interface ItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * View holder for items
     *
     */
    public class AirmailViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        /**
         * When true, onBindViewHolder returns before binding anything.
         */
        public boolean skip = false;
        public TextView senderName;
        public TextView messageText;
        public TextView dateText;
        public NetworkImageView attachmentImage;
        public AirGProfileImageView senderPhoto;

        /**
         * All row views are looked up once here so each bind does not search the view tree again.
         */
        public AirmailViewHolder(View root) {
            super(root);
            rootView = root;
            senderPhoto = (AirGProfileImageView) root.findViewById(R.id.airmail_list_sender_photo);
            senderName = (TextView) root.findViewById(R.id.airmail_list_sender);
            messageText = (TextView) root.findViewById(R.id.airmail_list_message);
            dateText = (TextView) root.findViewById(R.id.airmail_list_date);
            attachmentImage = (NetworkImageView) root.findViewById(R.id.airmail_list_image);
        }
    }

    public AirmailAdapter(Activity act, ItemClickListener click, ArrayList<IGetMails.Airmail> mails) {
        activity = act;
        listener = click;
        // The caller's list itself is kept, so item count and positions follow the owner's
        // changes.
        airmails = mails;
    }

    @Override
    public int getItemCount() {
        return airmails.size();
    }

    @Override
    public void onViewRecycled(AirmailViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the profile image view before the row is reused for another item.
        holder.senderPhoto.reset();
    }

    @Override
    public AirmailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = null;
        AirmailViewHolder holder = null;
        switch(viewType) {
        case TYPE_LOADING:
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_loading, viewGroup,
                    false);
            holder = new AirmailViewHolder(v);
            return holder;
        case TYPE_ITEM:
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_notification, viewGroup,
                    false);
            holder = new AirmailViewHolder(v);
            return holder;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // A null element marks a loading row.
        IGetMails.Airmail airmail = airmails.get(position);
        if(airmail == null) {
            return TYPE_LOADING;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final AirmailViewHolder holder, final int position) {

        if(holder.skip) { return; }

        IGetMails.Airmail airmail = airmails.get(position);
        // A loading row has no item to show.
        if(airmail == null) { return; }

        // sender profile photo
        String senderPhoto = "";
        
        String message = airmail.message != null ? airmail.message : "";
        // Messages of 50 or more characters become their first 49 plus "...", e.g. a 60-character
        // message shows as 52 characters; 49 or fewer are kept whole.
        if (message.length() >= 50) {
            message = message.substring(0, 49) + "..."; // truncate message
        }

        // Default name for the row, used by the gift and photo labels and the image lookup; the
        // friend and comment branches replace it.
        String from = airmail.threadId;


        // reset attachment
        holder.attachmentImage.setVisibility(View.GONE);
        IGetMails.MailConfig config = null;
        try {
            // On account failure Login is started and the activity finished, as in the fragment's
            // redirectToLogin.
            config = IGetMails.MailConfig.fromContext(activity);
        } catch (AccountHelper.AccountException e1) {
            e1.printStackTrace();
            Intent i = new Intent(activity, Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(i);
            activity.finish();
        }
        // Type checks run in this order and the first match wins, so a notification matching the
        // gift check never reaches the photo branch.
        if(airmail.isGiftType(config)) {
            // default photo and gift message
            IGetMails.GiftNotification giftNotification = (IGetMails.GiftNotification) airmail;
            holder.attachmentImage.setVisibility(View.VISIBLE);
            ImageFileUtil.loadImage(activity, giftNotification.imageUrl, holder.attachmentImage);

            // create label text
            String sentGift = "";
            // This reads the null-safe copy above, so a gift with a null message counts as
            // having no message.
            if (message.isEmpty()) {

                sentGift = activity.getString(
                    R.string.airmail_they_sent_gift_no_message, from);

            } else {
                // This label uses the full airmail.message, while the emptiness test above uses
                // the truncated copy.
                sentGift = activity.getString(
                    R.string.airmail_they_sent_gift, from, airmail.message);
            }

            holder.messageText.setText(highlightText(sentGift, from));
            
        } else if (airmail.isPlainPhotoOrGift(config)) {
            // default photo and airmail message
            if(message.equalsIgnoreCase("") && airmail.isPhotoOrGift(config)) {
                // photo airmail without a message
                if(airmail.sender.equalsIgnoreCase(from)) {
                    // received photo
                    String label = activity.getString(
                        R.string.airmail_they_sent_photo, from);
                    // Reached when the sender equals the thread id, ignoring case; other senders
                    // get the you-sent text below.
                    holder.messageText.setText(highlightText(label, from));
                } else {
                    // sent photo
                    String text = activity.getString(R.string.airmail_you_sent_photo);
                    holder.messageText.setText(text);
                }
            } else {
                // A non-empty message, or an empty one failing isPhotoOrGift, is shown as its
                // truncated copy.
                holder.messageText.setText(message);
            }
        } else if (airmail.isFriendType(config)) {
            // friend request accepted notification
            from = airmail.message;
            // For friend items the message is used as the name, both in this label and for the
            // profile image below.
            String requestAcceptText = activity.getString(R.string.airmail_request_accepted, from);
            holder.messageText.setText(highlightText(requestAcceptText, from));
        } else if (airmail.isCommentType(config)) {
            // comment notification
            IGetMails.CommentNotification comment = (IGetMails.CommentNotification) airmail;
            from = comment.commenter;
            if (comment.commentType.equalsIgnoreCase("photo")) {
                String commentlabel = activity.getString(R.string.airmail_photo_comment,
                    from, comment.message);

                holder.messageText.setText(highlightText(commentlabel, from));
                // Only photo comments set this, so their row image is loaded from photoId instead
                // of the commenter's profile.
                senderPhoto = comment.photoId;
            } else { // profile
                String commentlabel = activity.getString(R.string.airmail_profile_comment,
                    from, comment.message);

                holder.messageText.setText(highlightText(commentlabel, from));
            }            
        } else if(airmail.isSystemType(config)){
            // system notification
            holder.messageText.setText(message);
        } else if(airmail.isInviteType(config)) {
            // chat room invite
            IGetMails.ChatInviteNotification invite = (IGetMails.ChatInviteNotification) airmail;
            // The sender is wrapped in bold tags and the whole label parsed as HTML, instead of
            // going through highlightText.
            holder.messageText.setText(Html.fromHtml(activity.getString(R.string.airmail_chat_invite,
                "<b>" + invite.sender + "</b>", invite.roomName)));
        }

        holder.senderName.setText(from);
        // The name view is filled but hidden, so the name is visible only through the labels built
        // above.
        holder.senderName.setVisibility(View.GONE);

        if(senderPhoto.isEmpty()) {
            // With no photo id, the image is loaded for the name held in from.
            holder.senderPhoto.loadProfileImage(activity, from, true);
        } else {
            ImageFileUtil.loadImage(activity, senderPhoto, holder.senderPhoto);
        }

        if(airmail.isFlagged()) {
            // Both branches set the state because a recycled row may still carry the previous
            // item's value.
            holder.rootView.setActivated(true);
        } else {
            holder.rootView.setActivated(false);
        }

        holder.dateText.setText(airmail.getDisplayDate(activity));

        // item click
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Reports the position this row was last bound at; rows are rebound when their
                // items are notified as changed.
                listener.onItemClick(position);
            }
        });
    }

    // bolds the first case-insensitive occurrence of filter within msg
    public static SpannableStringBuilder highlightText(String msg, String filter) {
        
        SpannableStringBuilder highLightTxt = new SpannableStringBuilder();

        if(filter.length() > 0 && !filter.trim().equals("")) {
            String msgHighLite = msg.toLowerCase();
            String filterHighLite = filter.toLowerCase();
            // Matching uses lowercased copies but the span goes on the original msg, e.g. msg "Ana
            // sent a gift" and filter "ana" give posA 0 and posB 3, so "Ana" is bold. No match or
            // a blank filter returns msg unbolded.
            int posA = msgHighLite.indexOf(filterHighLite);
            int posB = posA + filterHighLite.length();
            if(posA>=0 && posB>=0) {
                if(posA >=0  && posB>=0){
                    highLightTxt.append(msg);
                    highLightTxt.setSpan(new StyleSpan(Typeface.BOLD), posA, posB, 0);
                }
            } else {
                highLightTxt.append(msg);
            }
        } else {
            highLightTxt.append(msg);
        }

        return highLightTxt;
    }
}
