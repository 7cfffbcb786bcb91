/*
 * Shows one photo passed in through the fragment arguments, fills its info row according to the
 * photo's status, and fetches its comments so a button can open a comment popup. For the photo's
 * owner, an options menu sends delete, make-private or make-public requests. Every request goes on
 * the shared RequestManager queue tagged with TAG, so onPause can cancel them together. A
 * successful change finishes the host activity with a result intent that carries the photo. The
 * order of calls matters: onAttach requires the activity to implement TitleChanger, onCreate reads
 * the photo, onCreateView binds the views, and onViewCreated fills them and starts the comment
 * fetch.
 */
package com.jaldelor.photo;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx.Comment;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.account.PhotoStatus;
import com.jaldelor.api.account.GetPhotoCommentsRequest;
import com.jaldelor.api.account.GetPhotoCommentsParams;
import com.jaldelor.api.account.GetProfileCommentsResponse;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.MediaListVolleyRequest;
import com.jaldelor.api.PhotoRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.comment.PhotoCommentPopup;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PhotoFragment extends Fragment {
	private static final String TAG = PhotoFragment.class.getSimpleName();
	/**
	 * Uses TAG as its name, the same string that tags every request this fragment queues.
	 */
	private final Logger logger = LoggerFactory.getLogger(TAG);

	/**
	 * Read from the "arg_photo" argument in onCreate; the make-private and make-public callbacks
	 * change its status before it is sent back to the activity.
	 */
	private IGetUserPhotos.Photo photo;
	/**
	 * Stays null until a comment fetch succeeds; the comment button gets its click listener only
	 * at that point, so the popup path never sees it null.
	 */
	private Comment[] comments;
	private TitleChanger titleChanger;

	private ImageView photoView;
	private TextView viewCountView;
	private TextView dateView;
	private TextView separatorView;
	private RelativeLayout privateArea;
	private RelativeLayout pendingArea;
	private TextView commentCountView;

	/**
	 * The result code passed to setResult is a status code, and any value of zero or less returns
	 * without finishing. The "updateStatus" extra always holds the photo itself; on delete its
	 * status is left unchanged and only the result code says DELETED.
	 */
	private void finishWithResult(int result) {
		if (result <= 0) // 0 means ignore
			return;

		Intent resultIntent = new Intent();
		resultIntent.putExtra("updateStatus", photo);
		getActivity().setResult(result, resultIntent);
		getActivity().finish();
	}

	/**
	 * Transport failures are only printed; an error response shows a delete-failed toast and
	 * leaves the screen open.
	 */
	private ErrorCallback createDeleteCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onFailure(VolleyError error, int status) {
				error.printStackTrace();			
			}

			@Override
			public void onError(VolleyError error, int status) {
				ToastUtil.showToast(getActivity(), getString(R.string.delete_photo_error));
			}
		};
	}

	private ResultCallback<AgeResponse> createDeleteResultCallback() {
		return new ResultCallback<AgeResponse>() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onResult(AgeResponse result) {
				// A response that arrives but reports failure shows the same toast as the error
				// callback.
				if (result.success)
					finishWithResult(PhotoStatus.DELETED.getCode());
				else
					ToastUtil.showToast(getActivity(), getString(R.string.delete_photo_error));
			}
		};
	}

	private ResultCallback<GetProfileCommentsResponse> createCommentsCallback() {
		return new ResultCallback<GetProfileCommentsResponse>() {

			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onResult(GetProfileCommentsResponse result) {
				// A successful response with a null list counts as a failure, so the comment count
				// never changes in that case.
				if (!result.success || result.comments == null)
					ToastUtil.showToast(getActivity(), getString(R.string.comment_fetch_error));
				else {

					// Convert to array
					final ArrayList<Comment> list = result.comments;

					// An array of exactly the list's size lets toArray fill this array in place
					// instead of allocating another one.
					comments = new Comment[list.size()];
					result.comments.toArray(comments);

					setupCommentButton();
				}
			}
		};
	}

	/**
	 * Hands the popup a fresh list, so its edits only reach the comments field when the dismiss
	 * listener copies them back.
	 */
	private ArrayList<Comment> getCommentList() {
		final ArrayList<Comment> list = new ArrayList<Comment>();

		for (int i = 0; i < comments.length; i++)
			list.add(comments[i]);

		return list;
	}

	/**
	 * Shows the fetched count and only then makes the count view clickable; a fetch that fails
	 * leaves the view without a listener.
	 */
	private void setupCommentButton() {
		updateCommentCount(comments.length);

		commentCountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentsPopup(v);
			}
		});
	}

	private ErrorCallback createMakePrivateCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onFailure(VolleyError error, int status) {
				error.printStackTrace();			
			}

			@Override
			public void onError(VolleyError error, int status) {
				ToastUtil.showToast(getActivity(), getString(R.string.set_photo_private_error));
			}
		};
	}

	private ResultCallback<AgeResponse> createMakePrivateResultCallback() {
		return new ResultCallback<AgeResponse>() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onResult(AgeResponse result) {
				if (result.success) {
					// The status is set locally before finishing because finishWithResult uses it
					// both as the result code and inside the returned photo.
					photo.setStatus(PhotoStatus.PRIVATE.getCode());
					finishWithResult(photo.getStatus());
				} else
					ToastUtil.showToast(getActivity(), getString(R.string.set_photo_private_error));
			}
		};
	}

	private ErrorCallback createMakePublicCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onFailure(VolleyError error, int status) {
				error.printStackTrace();			                
			}

			@Override
			public void onError(VolleyError error, int status) {
				ToastUtil.showToast(getActivity(), getString(R.string.set_photo_public_error));		            
			}
		};
	}

	private ResultCallback<AgeResponse> createMakePublicResultCallback() {
		return new ResultCallback<AgeResponse>() {
			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}

			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public void onResult(AgeResponse result) {
				if (result.success) {
					// A successful make-public request marks the photo PENDING, not regular
					// public, so the caller gets the pending status code.
					photo.setStatus(PhotoStatus.PENDING.getCode());
					finishWithResult(photo.getStatus());
				} else
					ToastUtil.showToast(getActivity(), getString(R.string.set_photo_public_error));
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears the host's title each time the fragment comes back to the foreground.
		titleChanger.changeTitle("");
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels every queued request tagged with TAG, so delete, status and comment callbacks
		// from this fragment are dropped once it pauses.
		RequestManager.getInstance(getActivity()).cancelAll(TAG);
	}

	public void updateCommentCount(int newCount) {
		commentCountView.setText(getCommentCountText(getActivity(), newCount));
	}

	protected void fetchComments() {
		logger.debug("photoID=%s", photo.id);
		// The comments callback stores the list and sets up the button; the error callback built
		// below only shows a toast.
		Request request = new GetPhotoCommentsRequest(new GetPhotoCommentsParams(photo.id), createCommentsCallback(), createFetchCommentsCallback());
		request.setTag(TAG);
		RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
	}

	protected ErrorCallback createFetchCommentsCallback() {

		return new ErrorCallback() {				
			@Override
			public void onError(VolleyError error, int status) {
				ToastUtil.showToast(getActivity(), getString(R.string.comment_fetch_error));
			}
			
			@Override
			public Fragment getFragment() {
				return PhotoFragment.this;
			}

			@Override
			public Activity getActivity() {
				return PhotoFragment.this.getActivity();
			}
		};
	}

	/**
	 * Builds the popup from a copy of the comments and anchors it to the clicked view through
	 * bindViews.
	 */
	public void showCommentsPopup(View v) {
		final PhotoCommentPopup popup = PhotoCommentPopup.create(getActivity(), photo, getCommentList());
		popup.setOnDismissListener(new OnDismissListener() {				
			@Override
			public void onDismiss() {
				// Plays the exit animation, then copies the popup's current list back so comments
				// added or removed there update both the field and the visible count.
				popup.getContentView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_comment_photo_exit));

				comments = new Comment[popup.comments.size()];
				popup.comments.toArray(comments);
				updateCommentCount(comments.length);
			}
		});

		popup.bindViews(v);
	}

	public static String getCommentCountText(Context context, int count) {
		// The plural string is chosen by count and the same count is then formatted into it; a
		// count of 1 picks the singular form and a count of 5 the plural.
		return String.format(context.getResources().getQuantityText(R.plurals.photo_num_tot_comments, count).toString(),count);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The photo is read here because onViewCreated and onCreateOptionsMenu both use it and run
		// later.
		photo = getArguments().getParcelable("arg_photo");
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		try {
			// Fails fast with a clearer message when the host activity cannot change titles,
			// because onResume depends on titleChanger.
			titleChanger = (TitleChanger) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TitleChangerActivity");
		}
	}

	/**
	 * Return a new instance of this fragment.
	 * @param photo the photo to display
	 * @return the created fragment
	 */
	public static Fragment newInstance(String username, IGetUserPhotos.Photo photo) {
		final Fragment fragment = new PhotoFragment();
		final Bundle args = new Bundle();

		args.putParcelable("arg_photo", photo);
		// The username is kept so onCreateOptionsMenu can compare it with the signed-in account
		// and show owner options only on the user's own photos.
		args.putString("username", username);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Passing false lets the fragment manager add the root to the container itself.
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_photo, container, false);

		photoView = (ImageView) root.findViewById(R.id.photo_photo);
		viewCountView = (TextView) root.findViewById(R.id.photo_view_count);
		dateView = (TextView) root.findViewById(R.id.photo_date);
		separatorView = (TextView) root.findViewById(R.id.photo_info_separator);
		privateArea = (RelativeLayout) root.findViewById(R.id.photo_private_area);
		pendingArea = (RelativeLayout) root.findViewById(R.id.photo_pending_area);
		commentCountView = (TextView) root.findViewById(R.id.photo_comment_count);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		ImageFileUtil.loadImage(getActivity(), photo.url, photoView, 0);

		// Profile pictures hide the whole info row and both labels, but the comment fetch at the
		// end still runs for them.
		if (photo.getStatus() == PhotoStatus.PROFILE_PUBLIC.getCode()) {
			// Don't show for profile pictures
			dateView.setVisibility(View.GONE);
			viewCountView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			commentCountView.setVisibility(View.GONE);
			privateArea.setVisibility(View.GONE);
			pendingArea.setVisibility(View.GONE);
		} else {
			viewCountView.setText(photo.numViews);

			// App photos are treated like private ones: only the private label shows, and counts
			// and comments stay hidden.
			if (photo.isAppPhoto() || photo.getStatus() == PhotoStatus.PRIVATE.getCode()) {
				// Only show private label
				if (pendingArea.getVisibility() == View.VISIBLE)
					pendingArea.setVisibility(View.GONE);
				viewCountView.setVisibility(View.GONE);
				commentCountView.setVisibility(View.GONE);
				separatorView.setVisibility(View.GONE);
				privateArea.setVisibility(View.VISIBLE);
			} else if (photo.getStatus() == PhotoStatus.PENDING.getCode()) {
				// Only show label
				pendingArea.setVisibility(View.VISIBLE);
			} else {
				// Regular
				viewCountView.setVisibility(View.VISIBLE);
				separatorView.setVisibility(View.VISIBLE);
				commentCountView.setVisibility(View.VISIBLE);
				privateArea.setVisibility(View.GONE);
			}

			// Stored dates are read as GMT in "yyyy-MM-dd HH:mm:ss" form and shown as a relative
			// span such as "3 hours ago".
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			try {
				final Date date = sdf.parse(photo.createdDate);
				dateView.setText(DateUtils.getRelativeTimeSpanString(getActivity(), date.getTime(), false));
			} catch (ParseException e) {
				dateView.setVisibility(View.GONE);
				separatorView.setVisibility(View.GONE);
				e.printStackTrace();
			}        	
		}
		
		// Runs for every status; when the count view is hidden, a successful fetch still updates
		// its text and listener.
		fetchComments();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No options for pending photo
		if (photo.getStatus() == PhotoStatus.PENDING.getCode()) {
			super.onCreateOptionsMenu(menu, inflater);
			return;
		}

		final Account account = AccountHelper.getAccount(getActivity());

		// Owner options appear only when the signed-in account name equals the username argument
		// given to newInstance.
		if (!account.name.equals(getArguments().getString("username"))) {
			// Only show options for my photos
			super.onCreateOptionsMenu(menu, inflater);
			return;
		}

		inflater.inflate(R.menu.photo_mine, menu);

		MenuItem item = null;
		
		// Hides whichever action matches the current state: private or app photos lose "make
		// private", and every other photo loses "make public".
		if (photo.isAppPhoto() || photo.getStatus() == PhotoStatus.PRIVATE.getCode()) {
			// already private, hide the private option
			item = menu.findItem(R.id.photo_mine_make_private);
		} else {
			item = menu.findItem(R.id.photo_mine_make_public);
		}
		
		item.setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One request object per selection, set up by the matching case with the photo id and the
		// kind of action.
		final PhotoRequest request = new PhotoRequest();

		switch (item.getItemId()) {
		case R.id.photo_mine_delete:
			request.setPhotoId(photo.id);

			final Request deleteRequest = new MediaListVolleyRequest(request,
					createDeleteResultCallback(), createDeleteCallback());
			// Tagged so onPause cancels it; a cancelled delete never finishes the activity.
			deleteRequest.setTag(TAG);
			RequestManager.getInstance(getActivity()).getRequestQueue().add(deleteRequest);
			return true;

		case R.id.photo_mine_make_private:
			request.setPrivatePhoto(photo.id);

			final Request volleyRequest = new MediaListVolleyRequest(request,
					createMakePrivateResultCallback(), createMakePrivateCallback());
			// A success runs createMakePrivateResultCallback, which marks the photo PRIVATE and
			// finishes with that code.
			volleyRequest.setTag(TAG);
			RequestManager.getInstance(getActivity()).getRequestQueue().add(volleyRequest);
			return true;

		case R.id.photo_mine_make_public:
			request.setPublicPhoto(photo.id);
			
			final Request publicRequest = new MediaListVolleyRequest(request,
					createMakePublicResultCallback(), createMakePublicCallback());
			// A success runs createMakePublicResultCallback, which marks the photo PENDING and
			// finishes with that code.
			publicRequest.setTag(TAG);
			RequestManager.getInstance(getActivity()).getRequestQueue().add(publicRequest);
			return true;

		default:
			// Items that are not owner actions, such as those from the activity, go to the default
			// handling.
			return super.onOptionsItemSelected(item);
		}

	}

}
