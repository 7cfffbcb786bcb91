/*
 * Shows a photo's comments in a popup at the bottom of the screen, with an input box for posting
 * new ones, and lets the photo owner or a comment's poster delete that comment. create stores the
 * activity, photo and caller's comment list and builds the view, and bindViews then shows the
 * popup anchored to a given view. Posting, reloading and deleting each add a request to the
 * RequestManager queue, with a result callback and an error callback. While a request runs,
 * setBusy shows the progress bar and locks input, and the callbacks release it. The shared comment
 * list is written back onto the activity's intent when the popup is dismissed.
 */
package com.jaldelor.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.DelPhotoCommentParams;
import com.jaldelor.api.account.DelPhotoCommentRequest;
import com.jaldelor.api.account.GetPhotoCommentsParams;
import com.jaldelor.api.account.GetPhotoCommentsRequest;
import com.jaldelor.api.account.GetProfileCommentsResponse;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.account.PhotoCommentResponse;
import com.jaldelor.api.account.PostPhotoCommentParams;
import com.jaldelor.api.account.PostPhotoCommentRequest;
import com.jaldelor.api.account.ProfileCommentResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.d.HolderFactory;
import com.jaldelor.common.ui.d.ItemListAdapter;
import com.jaldelor.common.ui.d.ViewHolder;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.views.ToastHelper;

import java.util.ArrayList;

public class PhotoCommentPopup extends PopupWindow {
    /**
     * Set only by create. A popup built with the constructor alone has it null, and setUpView and
     * every getActivity caller need it.
     */
    private Activity activity;
    private final Logger logger = LoggerFactory.getLogger("PhotoCommentPopup");

    private IGetUserPhotos.Photo photo;
    /**
     * The caller's list, not a copy. The adapter, the reload callback and the dismiss listener all
     * work on this one object, so it is refilled in place rather than reassigned.
     */
    public ArrayList<IGetProfileEx.Comment> comments;
    private ItemListAdapter<IGetProfileEx.Comment> commentsAdapter;

    private TextView headerView;
    private EditText inputField;
    private ImageView submitButton;
    private ProgressBar progressBar;

    public PhotoCommentPopup(Context context) {
        super(context);
    }

    /**
     * INVISIBLE keeps the progress bar's space in the layout. Disabling the field and the submit
     * button stops a second post from starting while one is in flight.
     */
    private void setBusy(boolean busy) {
        if(progressBar != null) {
            if (busy) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        if (inputField != null) {
            inputField.setEnabled(!busy);
        }

        if (submitButton != null) {
            submitButton.setEnabled(!busy && !inputField.getText().toString().trim().isEmpty());
        }
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Shared by a failed delete response and a delete request error, so both paths end with the UI
     * unlocked.
     */
    private void showDeleteError() {
        ToastHelper.showToast(getActivity(), getActivity().getString(R.string.comment_delete_error));
        setBusy(false);
    }

    private ResultCallback<PhotoCommentResponse> createAddCommentCallback() {
        return new ResultCallback<PhotoCommentResponse>() {
            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }

            @Override
            public void onResult(PhotoCommentResponse response) {
                // On success the box is cleared and the button disabled, and then the whole list
                // is fetched again through loadComments rather than appended to locally.
                if (response.success) {
                    logger.warn("comment added with success");
                    inputField.setText("");
                    submitButton.setEnabled(false);
                    loadComments(false);
                    return;
                } else {
                    // Only these two error codes show a message; any other failure only clears the
                    // busy state below.
                    if (response.errorCode == 20001) {
                        showError(getActivity().getResources().getString(R.string.comment_consecutive_error));
                    }
                    else if (response.errorCode == 1206){
                        showError(getActivity().getResources().getString(R.string.comment_flooding_error));
                    }
                }

                setBusy(false);
            }
        };
    }

    protected ResultCallback<GetProfileCommentsResponse> createLoadCommentsCallback(final boolean remove) {
        return new ResultCallback<GetProfileCommentsResponse>() {
            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }

            @Override
            public void onResult(GetProfileCommentsResponse result) {
                // Cleared and refilled in place because the adapter and the caller hold this same
                // ArrayList; the header count is then taken from its new size.
                if (result.success) {
                    comments.clear();
                    comments.addAll(result.comments);
                    commentsAdapter.notifyDataSetChanged();
                    setCurrentLayout(comments.size());
                    setBusy(false);
                } else {
                    showFetchError();
                }
            }
        };
    }

    /**
     * Used for the post request: a request error unlocks the UI and shows the general comment
     * error.
     */
    protected ErrorCallback createLoadErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError errorEvent, int requestId) {
                setBusy(false);
                showError(getActivity().getString(R.string.comment_error));
            }

            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }
        };
    }

    /**
     * Used for the reload request, so a failed response and a request error both end in
     * showFetchError.
     */
    protected ErrorCallback createFetchErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError errorEvent, int requestId) {
                showFetchError();
            }

            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }
        };
    }

    /**
     * The fields are set before setUpView because it reads comments for the header count and the
     * adapter, and activity for the enter animation.
     */
    public static PhotoCommentPopup create(Activity activity, IGetUserPhotos.Photo photo, final ArrayList<IGetProfileEx.Comment> comments) {
        final PhotoCommentPopup instance = new PhotoCommentPopup(activity);
        instance.activity = activity;
        instance.photo = photo;
        instance.comments = comments;

        instance.setUpView(activity);

        return instance;
    }

    public void showFetchError() {
        setBusy(false);
        showError(getActivity().getString(R.string.comment_fetch_error));
    }

    /**
     * Shows the popup, despite the name. item serves only as the anchor whose window hosts the
     * popup, and the screen is tracked for analytics on every call.
     */
    public void bindViews(View item) {
        AnalyticsHelper.trackScreen(activity, "PhotoCommentPopup");

        // show the popup at the bottom of the screen and set some margin at bottom ie.
        this.showAtLocation(item, Gravity.BOTTOM, 0, 100);
    }

    private void setUpView(Activity activity) {
        LayoutInflater layoutInflater
                = (LayoutInflater)activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the PopupWindow takes the view as its content.
        View v  = layoutInflater.inflate(R.layout.popup_layout_photo_comments, null, false);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.popup_comment_photo_enter);
        v.setAnimation(animation);
        setContentView(v);

        headerView = (TextView)v.findViewById(R.id.popup_photo_comment_header);
        // Runs after headerView is assigned. Before that, setCurrentLayout skips setting the text.
        setCurrentLayout(comments.size());

        progressBar = (ProgressBar)v.findViewById(R.id.popup_photo_progress);

        ListView commentsListView = (ListView)v.findViewById(R.id.popup_photo_commentsListView);
        // CommentHolderFactory creates OwnCommentHolder rows, which add delete handling on top of
        // the legacy row.
        commentsAdapter = new ItemListAdapter<IGetProfileEx.Comment>(activity, comments, new CommentHolderFactory());
        commentsListView.setAdapter(commentsAdapter);
        commentsListView.setEmptyView(v.findViewById(R.id.popup_photo_comment_empty_view));

        inputField = (EditText)v.findViewById(R.id.input_edit);
        // Caps comment length with the AIRMAIL_MAX_MESSAGE_LENGTH integer resource.
        InputFilter[] FilterArray = {new InputFilter.LengthFilter(activity.getResources().getInteger(R.integer.AIRMAIL_MAX_MESSAGE_LENGTH))};
        inputField.setFilters(FilterArray);

        submitButton = (ImageView) v.findViewById(R.id.input_submit);
        // Posts the current text for this photo with the add callback and the load-error callback.
        // Busy is set first, so the box and button stay locked until a callback releases them.
        submitButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                logger.warn("comment: '%s'", inputField.getText().toString());

                setBusy(true);
                Request request = new PostPhotoCommentRequest(
                        new PostPhotoCommentParams(photo.id, inputField.getText().toString()),
                        createAddCommentCallback(),
                        createLoadErrorCallback());

                request.setTag("PhotoCommentPopup");
                RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
            }
        });

        // Starts disabled because the box starts empty; the watcher below enables it once there is
        // text.
        submitButton.setEnabled(false);

        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so '   ' keeps the button disabled while '
                // hi ' enables it. The untrimmed text is what gets posted.
                if(inputField.getText().toString().trim().isEmpty()){
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        };

        inputField.addTextChangedListener(mTextEditorWatcher);

        // The popup spans the full display width, and its height follows the content.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setWidth(size.x);

        setHeight(LayoutParams.WRAP_CONTENT);
        // The background drawable and outside-touchable together let a tap outside close the
        // popup, and focusable lets the EditText receive keyboard input.
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_bg_transparent));
        setFocusable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.AnimationPopup);

        setOnDismissListener(new OnDismissListener() {
             @Override
             public void onDismiss() {
                 // The snapshot includes comments posted or deleted while the popup was open.
                 IGetProfileEx.Comment[] commentsArr = new IGetProfileEx.Comment[comments.size()];
                 comments.toArray(commentsArr);

                 // getExtras() returns a copy, so the array is stored on the intent itself
                 activity.getIntent().putExtra("arg_comments", commentsArr);
             }
         });
    }

    /**
     * Only sets the header to the count text from PhotoFragment.getCommentCountText, and does
     * nothing until headerView exists.
     */
    private void setCurrentLayout(int commentsSize) {
        if(headerView != null) {
            headerView.setText(com.jaldelor.photo.PhotoFragment.getCommentCountText(activity, commentsSize));
        }
    }

    protected ResultCallback<ProfileCommentResponse> createDeleteCallback(final IGetProfileEx.Comment comment) {
        return new ResultCallback<ProfileCommentResponse>() {
            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }

            @Override
            public void onResult(ProfileCommentResponse result) {
                if(result != null) {
                    if (result.success) {
                        // Removes the exact comment object captured when the row's delete button
                        // was bound, and the header is then recounted from comments.size().
                        commentsAdapter.remove(comment);
                        commentsAdapter.notifyDataSetChanged();
                        setCurrentLayout(comments.size());
                    } else {
                        showDeleteError();
                    }

                    setBusy(false);
                }
            }
        };
    }

    protected ErrorCallback createDeleteErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError result, int requestId) {
                showDeleteError();
            }

            @Override
            public Activity getActivity() {
                return PhotoCommentPopup.this.getActivity();
            }
        };
    }

    /**
     * Reloads every comment for the current photo and locks input until the reload callback or
     * fetch-error callback unlocks it.
     */
    protected void loadComments(final boolean remove) {
        setBusy(true);

        Request request = new GetPhotoCommentsRequest(
                new GetPhotoCommentsParams(photo.id),
                createLoadCommentsCallback(remove),
                createFetchErrorCallback());

        request.setTag("PhotoCommentPopup");
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    private void showError(String error) {
        ToastHelper.showToast(getActivity(), error);
    }

    /**
     * An inner class, so each holder it creates is tied to this popup's activity, photo and
     * callbacks.
     */
    public class CommentHolderFactory implements HolderFactory {
        public CommentHolderFactory() {

        }

        @Override
        public ViewHolder createHolder() {
            return new com.jaldelor.comment.PhotoCommentPopup.OwnCommentHolder(PhotoCommentPopup.this.getActivity());
        }
    }

    public class OwnCommentHolder extends LegacyCommentViewHolder {
        public OwnCommentHolder(Activity activity) {
            super(activity);
        }

        @Override
        public void bind(int position, Object data) {
            super.bind(position, data);

            final IGetProfileEx.Comment comment = (IGetProfileEx.Comment)data;
            // The signed-in account name is compared with both the photo owner and the poster, so
            // either one may delete. The base bind has already hidden the button for rows that
            // match neither.
            String username = AccountHelper.getAccount(activity).name;
            if (photo.username.equals(username) || comment.posterUserName.equals(username)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Busy is set first, so input stays locked until the delete callback or
                        // the delete error callback releases it.
                        setBusy(true);
                        // The request sends both the photo id and the comment id, and
                        // createDeleteCallback receives the same comment object so it can remove
                        // it on success.
                        Request request = new DelPhotoCommentRequest(
                                new DelPhotoCommentParams(photo.id, comment.id),
                                createDeleteCallback(comment), createDeleteErrorCallback());

                        request.setTag("PhotoCommentPopup");
                        RequestManager.getInstance(PhotoCommentPopup.this.getActivity()).getRequestQueue().add(request);
                    }
                });
            }
        }
    }
}
