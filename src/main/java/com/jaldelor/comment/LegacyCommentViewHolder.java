/*
 * Fills a list_item_comment row for the ItemListAdapter-based lists. bindViews looks up the child
 * views once and stores the holder as the row's tag, and bind then writes one comment into
 * them. The poster image is tagged with the poster's user name and gets a
 * ProfileFetcher.OpenProfileClickListener. The delete button is always hidden here;
 * PhotoCommentPopup.OwnCommentHolder shows it after calling super.bind.
 */
package com.jaldelor.comment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.RelativeTimeFormatter;

import java.text.ParseException;
import java.util.Date;

@Deprecated
public class LegacyCommentViewHolder extends ListItemHolder {
    public TextView usernameView;
    public TextView textView;
    public TextView dateView;
    public ImageView userImage;
    public ImageView deleteButton;
    public Activity activity;
    public ProfileFetcher.OpenProfileClickListener profileClickListener;

    public LegacyCommentViewHolder(Activity activity) {
        this.activity = activity;
        profileClickListener = new ProfileFetcher.OpenProfileClickListener(activity);
    }

    @Override
    public void bindViews(View item) {
        userImage = (ImageView)item.findViewById(R.id.comment_user_image);
        usernameView = (TextView)item.findViewById(R.id.comment_username);
        textView = (TextView)item.findViewById(R.id.comment_text);
        dateView = (TextView)item.findViewById(R.id.comment_date);
        deleteButton = (ImageView)item.findViewById(R.id.comment_delete);

        // The holder is stored on the row view so code that has only the view can get back to this
        // holder.
        item.setTag(this);
    }

    @Override
    public void bind(int position, Object data) {
        IGetProfileEx.Comment comment = (IGetProfileEx.Comment)data;

        ImageFileUtil.displayProfileImage(comment.posterUserName, comment.photoFile, comment.photoFolder, userImage);
        // The poster's user name goes on the image as its tag, next to the profile listener set
        // just below.
        userImage.setTag(comment.posterUserName);
        userImage.setOnClickListener(profileClickListener);
        usernameView.setText(comment.posterUserName);
        textView.setText(comment.message);
        deleteButton.setVisibility(View.GONE);

        CharSequence formattedDate = comment.postDate;
        try {
            // A parse failure lands in the catch and leaves the raw postDate string as the
            // displayed text.
            Date date = RelativeTimeFormatter.dateFormat.parse(comment.postDate);
            long now = System.currentTimeMillis();
            // Math.min clamps a post time in the future to now, so it never reads as a future
            // time. DAY_IN_MILLIS as the minimum resolution gives day-level text, such as today,
            // yesterday or 3 days ago, for posts less than a week old.
            formattedDate = android.text.format.DateUtils
                    .getRelativeTimeSpanString(Math.min(date.getTime(), now),  now, android.text.format.DateUtils.DAY_IN_MILLIS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateView.setText(formattedDate);
    }

    @Override
    public int getLayoutId(Object data) {
        // Ignores data, so every comment uses the same list_item_comment layout.
        return R.layout.list_item_comment;
    }
}
