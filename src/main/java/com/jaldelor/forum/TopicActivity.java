/*
 * Shows one forum topic's replies in a ForumReplyListFragment and lets the user post a reply with
 * an optional photo. The topic comes from the "topic" intent extra, which getTopic re-reads on
 * each call. The submit button is enabled only while the trimmed input is non-empty or a photo is
 * chosen. Pressing it shows replyProgressDialog, disables the button and enqueues a
 * PostReplyRequest. Its callbacks clear the form and reload the fragment on success or show a
 * failure toast, and dismiss the dialog either way. The menu resource depends on whether the
 * current user wrote the topic.
 */
package com.jaldelor.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.forum.PostReplyCall;
import com.jaldelor.api.forum.PostReplyRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.UpdatableFragmentActivity;
import com.jaldelor.forum.ui.ForumReplyListFragment;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.io.UnsupportedEncodingException;

public class TopicActivity extends BaseActivity implements UpdatableFragmentActivity {

	private static final String TAG = TopicActivity.class.getSimpleName();
	private final com.jaldelor.logging.Logger log = com.jaldelor.logging.LoggerFactory.getLogger(TAG);
	private EditText inputEdit;
	/**
	 * Photo to attach to the next reply; while null, an empty string is sent as the photo id.
	 */
	private IGetUserPhotos.Photo selectedPhoto = null;

	public static Intent createIntent(Context activity, IGetTopics.Topic topic) {
		final Intent intent = new Intent(activity, TopicActivity.class);
		intent.putExtra("topic", topic);
		return intent;
	}

	@Override
	protected Fragment createFragment() {

		// The fragment gets the same topic extra that getTopic reads, so list and title describe
		// one topic.
		return topicFragment = ForumReplyListFragment.newInstance((IGetTopics.Topic) getIntent().getParcelableExtra("topic"));
	}

	ForumReplyListFragment topicFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forum_topic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen keeps its restored fragment, and createFragment is not called then.
		if (topicFragment == null) {
			topicFragment = (ForumReplyListFragment) getCurrentFragment();
		}

		AnalyticsHelper.trackScreen(this, null);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Initiates the toolbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setTitle(getTopic().title);

		View mInputView = findViewById(R.id.forum_topic_input);
		inputEdit = mInputView.findViewById(R.id.input_edit);
		submitButton = mInputView.findViewById(R.id.input_submit);
		// Starts disabled; only the text watcher or a chosen photo enables it.
		submitButton.setEnabled(false);


		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.trackEvent(TopicActivity.this, R.string.GA_ForumReplyTopic);
				// Trimmed first, then each CR or LF becomes a space, so "hi\r\nyo" is sent as "hi
				// yo" with two spaces.
				String message = inputEdit.getText().toString().trim();
				ToastUtil.hideKeyboard(TopicActivity.this);

				replyProgressDialog = new ProgressDialogFragment();
				replyProgressDialog.show(getSupportFragmentManager(), "Alert_Dialog");

				try {

					//Remove all newLines
					message = message.replaceAll("(\\r|\\n)", " ");

					// Builds a string with one char per UTF-8 byte: "é" (two UTF-8 bytes) becomes
					// two chars. This re-encoded text is what the request carries.
					String encodedMessage = new String(message.getBytes("UTF-8"), "ISO-8859-1");
					// Disabled before enqueueing so a second tap cannot send the same reply while
					// this one is in flight.
					submitButton.setEnabled(false);

					PostReplyCall reply = new PostReplyCall(getTopic().topicId, AccountHelper.getAccount(getApplicationContext()).name, encodedMessage, selectedPhoto == null ? "" : selectedPhoto.id);
					PostReplyRequest postReplyRequest = new PostReplyRequest(reply, createReplyCallback(encodedMessage, selectedPhoto), createSendCallback());
					postReplyRequest.setTag(TAG);
					RequestManager.getInstance(TopicActivity.this).getRequestQueue().add(postReplyRequest);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSubmitEnabled();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		inputEdit.addTextChangedListener(watcher);

		attachImageButton = mInputView.findViewById(R.id.input_image);
		attachImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhotoSelector();
			}
		});
	}

	/**
	 * Reads the field and treats whitespace-only text as empty, unless a photo is already
	 * attached.
	 */
	private void updateSubmitEnabled() {
		submitButton.setEnabled(!inputEdit.getText().toString().trim().isEmpty() || selectedPhoto != null);
	}

	private void openPhotoSelector() {
		Intent intent = new Intent(this, PhotoSelector.class);
		intent.putExtra("selector", true);
		intent.putExtra("username", AccountHelper.getAccount(getApplicationContext()).name);
		startActivityForResult(intent, 3669);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3669) {
			if (resultCode == RESULT_OK) {
				// A chosen photo tints the attach button as a marker and enables submit even with
				// empty text.
				selectedPhoto = data.getParcelableExtra("selected");
				if (selectedPhoto != null) {
					attachImageButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.color_primary));
					submitButton.setEnabled(true);
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource depends on whether the signed-in account wrote the topic.
		if (AccountHelper.isCurrentUser(getApplicationContext(), getTopic().posterName)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.forum_topic_own, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.forum_topic, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item is marked checked before dispatch.
		item.setChecked(true);
		switch (item.getItemId()) {
			case R.id.menu_item_forum_topic_edit:
				log.logWarningFormatted("click on the setting of topic '%s'", getTopic());
				// Editing opens ManageTopic in edit mode with this topic.
				startActivity(ManageTopic.createEditIntent(this, getTopic()));
				return true;
			case R.id.menu_item_forum_topic_report:
				log.logWarningFormatted("report topic '%s'", getTopic());
				startActivity(ForumReportPost.createTopicIntent(this, getTopic()));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void update(CharSequence s) {
		// don't need
	}

	public void loadPreviousReplies() {
		// Asks the reply fragment to load its next page.
		topicFragment.loadNextPage();
	}

	@Override
	public void onPause() {
		super.onPause();
		ToastUtil.hideKeyboard(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// TAG is the same value given to each reply request through b.
		RequestManager.getInstance(this).getRequestQueue().cancelAll(TAG);
		if (replyProgressDialog != null) {
			replyProgressDialog.dismissAllowingStateLoss();
		}
		updateSubmitEnabled();
	}

	private IGetTopics.Topic getTopic() {
		return getIntent().getParcelableExtra("topic");
	}

	ImageView submitButton;
	ImageView attachImageButton;


	private ResultCallback<GetRepliesResponse> createReplyCallback(final String encodedMessage, final IGetUserPhotos.Photo selectedPhoto) {
		return new ResultCallback<GetRepliesResponse>() {
			@Override
			public Activity getActivity() {
				return TopicActivity.this;
			}

			@Override
			public void onResult(GetRepliesResponse response) {
				// On success the photo is cleared first, then clearing the text fires the watcher,
				// which keeps submit disabled. The attach button returns to white and the fragment
				// reloads to show the new reply.
				if (response.success) {
					// the sent photo must not be attached to the next reply
					TopicActivity.this.selectedPhoto = null;
					inputEdit.setText("");
					submitButton.setEnabled(false);
					attachImageButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(TopicActivity.this, android.R.color.white));
					topicFragment.reload();
				} else {
					ToastUtil.showToast(TopicActivity.this, getString(R.string.airmail_send_failure));
					updateSubmitEnabled();
				}
				// Dismissed in both branches; transport errors dismiss it instead in afterError of
				// createSendCallback.
				replyProgressDialog.dismiss();
			}
		};
	}

	/**
	 * Replaced on every submit; the callbacks dismiss whichever instance is held when they run.
	 */
	protected ProgressDialogFragment replyProgressDialog;

	protected ErrorCallback createSendCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError requestError, int i) {
				ToastUtil.showToast(TopicActivity.this, getString(R.string.airmail_send_failure));
			}

			@Override
			public void onFailure(VolleyError requestError, int i) {
				replyProgressDialog.dismiss();
				updateSubmitEnabled();
			}

			@Override
			public Activity getActivity() {
				return TopicActivity.this;
			}
		};
	}
}
