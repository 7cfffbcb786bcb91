/*
 * Binds a list of profile comments to RecyclerView rows, with the poster's profile image, name,
 * text and relative post time. Each row also has a delete button that is shown only when the
 * signed-in user matches ownerName or the comment's poster. The button carries the row position as
 * its tag and shares the one ClickListener passed in, so that listener decides which comment to
 * remove. The adapter keeps the caller's LinkedList by reference, so changes to it need a matching
 * notify call.
 */
package com.jaldelor.comment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.util.RelativeTimeFormatter;
import com.jaldelor.views.AirGProfileImageView;

import java.text.ParseException;
import java.util.LinkedList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    protected String ownerName;

    /**
     * The same list object the caller holds; getItemCount and onBindViewHolder read it live.
     */
    protected LinkedList<IGetProfileEx.Comment> comments;
    protected Activity activity;
    protected ClickListener clickListener;

    public CommentsAdapter(Activity activity, LinkedList<IGetProfileEx.Comment> comments, String ownerName, ClickListener clickListener) {
        this.comments = comments;
        this.activity = activity;
        this.ownerName = ownerName;
        this.clickListener = clickListener;
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        holder.userImage.reset();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recycler_comment, parent, false);

        CommentViewHolder holder = new CommentViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // LinkedList.get walks the nodes, so each bind costs time in proportion to the position.
        IGetProfileEx.Comment comment = comments.get(position);

        holder.userImage.loadProfileDetailsFlagged(activity, comment.posterUserName, comment.photoFile, comment.photoFolder, true, true);
        holder.usernameView.setText(comment.posterUserName);
        holder.textView.setText(comment.message);

        // Starts as the raw postDate so the row still shows a date when the relative formatter
        // throws ParseException.
        String formattedDate = comment.postDate;
        try {
            formattedDate = RelativeTimeFormatter.getInstance().formatRelativeTime(activity, comment.postDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.dateView.setText(formattedDate);

        // Hidden on every bind because holders are recycled. Without this, a row reused from a
        // deletable comment would keep a visible button.
        holder.deleteButton.setVisibility(View.GONE);
        if (AccountHelper.isCurrentUser(activity, ownerName) || AccountHelper.isCurrentUser(activity, comment.posterUserName)) {
            // The position tag is how the shared clickListener learns which row was tapped; it
            // holds the position at bind time.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public AirGProfileImageView userImage;
        public TextView usernameView;
        public TextView textView;
        public TextView dateView;
        public ImageView deleteButton;

        public CommentViewHolder(View v) {
            super (v);
            userImage = (AirGProfileImageView)v.findViewById(R.id.comment_user_image);
            usernameView = (TextView)v.findViewById(R.id.comment_username);
            textView = (TextView)v.findViewById(R.id.comment_text);
            dateView = (TextView)v.findViewById(R.id.comment_date);
            deleteButton = (ImageView)v.findViewById(R.id.comment_delete);
        }
    }
}
