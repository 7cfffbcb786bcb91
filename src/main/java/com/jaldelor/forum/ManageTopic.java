/*
 * Screen for creating a new forum topic or editing an existing one. The mode depends on whether
 * the launching intent carries a "topic" extra. onCreate wires the form once. In edit mode it
 * fills the fields from the topic, locks the title and hides the category picker and submit
 * button, so saving goes through the menu's done item and updateTopic. In create mode the category
 * spinner is filled and the submit button calls submitNewTopic. The photo chosen in PhotoSelector
 * is kept in selectedPhoto and shown through setPictureState. Both save paths validate with
 * hasRequiredFields, show the dialog, enqueue a request and hide the dialog again from the success
 * or error callback.
 */
package com.jaldelor.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.forum.PostTopicCall;
import com.jaldelor.api.forum.PostTopicRequest;
import com.jaldelor.api.forum.PostTopicResponse;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.requests.ProfileRequest;
import com.jaldelor.requests.SetTopicRequest;
import com.jaldelor.photos.activity.PhotoSelector;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;

public class ManageTopic extends AppCompatActivity {

	private static final String TAG = ManageTopic.class.getSimpleName();

	private final com.jaldelor.logging.Logger log = com.jaldelor.logging.LoggerFactory.getLogger(TAG);

	/**
	 * Names the three panels of imageFlipper: the empty placeholder that opens the picker, the
	 * create-mode preview with its delete button, and the edit-mode image with change and delete
	 * actions.
	 */
	private enum PictureState {
		UPLOAD_NEW_PICTURE,
		PICTURE_UPLOADED,
		EDIT_PICTURE
	}

	private EditText titleEdit;

	private EditText descriptionEdit;

	private Spinner categorySpinner;

	private ViewFlipper imageFlipper;

	private Button submitButton;

	/**
	 * Photo whose id is sent with the create or update request; null means no photo.
	 * onActivityResult sets it, the delete buttons clear it, and edit mode pre-fills it from the
	 * topic's current image.
	 */
	private IGetUserPhotos.Photo selectedPhoto;

	/**
	 * Replaced on every save attempt; hideProgressDialog acts on whichever instance is held here
	 * at callback time.
	 */
	private ProgressDialogFragment dialog;

	private TextInputLayout titleLayout;

	private TextInputLayout descriptionLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_topic_manage);
		AnalyticsHelper.trackScreen(this, null);
		ToastUtil.addToolbarShadow(this);

		// Initiates the toolbar
		final Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// sets up the toolbar
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setHomeButtonEnabled(true);
			}
		}

		titleEdit = findViewById(R.id.forum_topic_manage_title);
		descriptionEdit = findViewById(R.id.forum_topic_manage_description);
		categorySpinner = findViewById(R.id.forum_topic_manage_spinner_category);

		imageFlipper = findViewById(R.id.forum_topic_manage_image_view_flipper);
		submitButton = findViewById(R.id.forum_topic_manage_submit_button);

		titleLayout = findViewById(R.id.forum_topic_manage_title_layout);
		descriptionLayout = findViewById(R.id.forum_topic_manage_description_layout);

		// The placeholder panel is clickable in both modes because the edit-mode delete button
		// flips back to it.
		View mRootView = findViewById(R.id.forum_topic_manage_image_layout_create_new);
		mRootView.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				openPhotoSelector();
			}
		});

		// The counters are only displayed; nothing in this class cuts text to 50 or 500
		// characters, and hasRequiredFields checks only for non-empty fields.
		titleLayout.setCounterEnabled(true);
		titleLayout.setCounterMaxLength(50);
		descriptionLayout.setCounterEnabled(true);
		descriptionLayout.setCounterMaxLength(500);

		// getTopicExtra re-reads the intent extra on every call, so the same check decides the
		// mode here, in the menu, in getPictureView and in onActivityResult.
		if (getTopicExtra() != null) {
			setTitle(getString(R.string.forum_topic_manage_activity_title_edit));
			final IGetTopics.Topic topic = getTopicExtra();
			titleEdit.setText(topic.title);
			// The title is locked because the SetTopicRequest built in updateTopic carries only
			// the topic id, description and photo id, so an edited title would never be sent.
			titleEdit.setEnabled(false);
			descriptionEdit.setText(topic.body);

			View mEditRootView = findViewById(R.id.forum_topic_manage_image_layout_edit_change_TV);
			mEditRootView.setOnClickListener(new ClickListener() {
				@Override
				public void onThrottledClick(View v) {
					openPhotoSelector();
				}
			});

			View mDelRootView = findViewById(R.id.forum_topic_manage_image_layout_edit_delete_TV);
			mDelRootView.setOnClickListener(new ClickListener() {
				@Override
				public void onThrottledClick(View v) {
					selectedPhoto = null;
					setPictureState(PictureState.UPLOAD_NEW_PICTURE);
				}
			});

			// Show current image
			if (!topic.getImageUrl().isEmpty()) {
				// Pre-filling selectedPhoto from the topic's image means saving without touching
				// the picture sends topic.imageId again instead of dropping the image.
				selectedPhoto = new IGetUserPhotos.Photo(topic.imageId, topic.imageUrl, topic.imageThumbnailUrl, AccountHelper.getAccount(getApplicationContext()).name);
				setPictureState(PictureState.EDIT_PICTURE);

				ImageFileUtil.loadImage(this, topic.getImageUrl(), getPictureView());
			} else {
				setPictureState(PictureState.UPLOAD_NEW_PICTURE);
			}

			// With the submit button hidden, edit mode can save only through the done item that
			// onCreateOptionsMenu inflates when a topic extra is present.
			View category = findViewById(R.id.forum_topic_manage_category_title);
			category.setVisibility(View.GONE);
			categorySpinner.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else {
			setTitle(getString(R.string.forum_topic_manage_activity_title_create));


			// Both getView and getDropDownView inflate the same category row with name and icon;
			// convertView is ignored, so every call inflates a fresh view.
			final ArrayAdapter<IGetCategories$Category> adapter = new ArrayAdapter<IGetCategories$Category>(this,
					android.R.layout.simple_spinner_item,
					CategoryListFragment.readCategories(getApplicationContext())) {

				public View createItemView(int position, View convertView, ViewGroup parent) {
					IGetCategories$Category category = getItem(position);
					View dropdown = getLayoutInflater().inflate(R.layout.dropdown_item_forum_create_topic_category, parent, false);
					((TextView) dropdown.findViewById(R.id.list_item_forum_category_title)).setText(category.title);
					((ImageView) dropdown.findViewById(R.id.list_item_forum_category_image)).setImageResource(category.getResourceIconId());

					return dropdown;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					return createItemView(position, convertView, parent);
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return createItemView(position, convertView, parent);
				}
			};

			categorySpinner.setAdapter(adapter);

			if (getCategoryExtra() != null) {
				// indexOf relies on the category's equals against a freshly read list. If the
				// extra matches the third entry, position is 2 and that row is selected; -1 leaves
				// the spinner on its default first item.
				int position = CategoryListFragment.readCategories(getApplicationContext()).indexOf(getCategoryExtra());
				log.logWarningFormatted("category pre-selected : %s, Position: %d", getCategoryExtra(), position);
				if (position != -1) {
					categorySpinner.setSelection(position);
				} else {
					log.logVerbose("position of pre-selected category not found");
				}
			}

			View mUploadDel = findViewById(R.id.forum_topic_manage_image_layout_create_uploaded_del_IB);
			mUploadDel.setOnClickListener(new ClickListener() {
				@Override
				public void onThrottledClick(View v) {
					selectedPhoto = null;
					setPictureState(PictureState.UPLOAD_NEW_PICTURE);
				}
			});

			// Create mode always starts with the empty placeholder panel, since no photo has been
			// chosen yet.
			setPictureState(PictureState.UPLOAD_NEW_PICTURE);

			submitButton.setText(getString(R.string.forum_topic_manage_button_create));
			submitButton.setOnClickListener(new ClickListener() {
				@Override
				public void onThrottledClick(View v) {
					submitNewTopic();
				}
			});
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The done item exists only in edit mode, which is the only way updateTopic can be
		// reached.
		if (getTopicExtra() != null) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.forum_topic_edit, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.forum_topic_edit_done:
				log.logWarningFormatted("edit done : ISetTopic %s\n with new param : %s, %s", getTopicExtra(), titleEdit.getText(), descriptionEdit.getText());
				updateTopic();
				// break, not return, so after updateTopic the selection still reaches the
				// superclass handler.
				break;
			case android.R.id.home:
				// The toolbar home arrow goes through onBackPressed, so it gets the same discard
				// confirmation as the back key.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Every request in this class is given TAG through b before it is enqueued, so closing the
		// screen drops any save still in flight; a pause lets the save finish.
		RequestManager.getInstance(getApplicationContext()).cancelAll(TAG);
		super.onDestroy();
	}

	private IGetTopics.Topic getTopicExtra() {
		return getIntent().getParcelableExtra("topic");
	}

	private IGetCategories$Category getCategoryExtra() {
		return getIntent().getParcelableExtra("category");
	}

	/**
	 * Returns the ImageView inside the flipper panel for the current mode, so loaded images land
	 * in the panel setPictureState shows.
	 */
	private ImageView getPictureView() {
		ImageView imageView;
		if (getTopicExtra() != null) {
			// Current Image already upload
			imageView = findViewById(R.id.forum_topic_manage_image_layout_edit_IV);
		} else {
			// Current Image
			imageView = findViewById(R.id.forum_topic_manage_image_layout_create_uploaded_IV);
		}
		return imageView;
	}


	/**
	 * No extra at all: create mode with no category pre-selected.
	 */
	public static Intent createIntent(Activity activity) {
		return new Intent(activity, ManageTopic.class);
	}

	/**
	 * The "topic" extra switches the screen into edit mode.
	 */
	public static Intent createEditIntent(Activity activity, IGetTopics.Topic topic) {
		Intent intent = new Intent(activity, ManageTopic.class);
		intent.putExtra("topic", topic);
		return intent;
	}

	/**
	 * The "category" extra keeps create mode and only pre-selects the spinner entry.
	 */
	public static Intent createCreateIntent(Activity activity, IGetCategories$Category category) {
		Intent intent = new Intent(activity, ManageTopic.class);
		intent.putExtra("category", category);
		return intent;
	}

	/**
	 * Each panel is found by id and then by its index in the flipper, so reordering the flipper's
	 * children in the layout needs no change here. A missing flipper is only logged.
	 */
	private void setPictureState(ManageTopic.PictureState state) {
		if (imageFlipper != null) {
			switch (state) {
				case EDIT_PICTURE:
					imageFlipper.setDisplayedChild(imageFlipper.indexOfChild(findViewById(R.id.forum_topic_manage_image_layout_edit)));
					break;
				case PICTURE_UPLOADED:
					imageFlipper.setDisplayedChild(imageFlipper.indexOfChild(findViewById(R.id.forum_topic_manage_image_layout_create_uploaded)));
					break;
				case UPLOAD_NEW_PICTURE:
					imageFlipper.setDisplayedChild(imageFlipper.indexOfChild(findViewById(R.id.forum_topic_manage_image_layout_create_new)));
					break;
			}
		} else {
			log.logVerbose("image View Flipper not initialized");
		}
	}

	private void openPhotoSelector() {
		Intent intent = new Intent(this, PhotoSelector.class);
		intent.putExtra("selector", true);
		intent.putExtra("username", AccountHelper.getAccount(getApplicationContext()).name);
		// 3669 must match the request code checked in onActivityResult.
		startActivityForResult(intent, 3669);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to this request code is handled. A cancelled picker leaves the
		// previous photo and panel unchanged.
		if (requestCode == 3669) {
			if (resultCode == RESULT_OK) {
				selectedPhoto = data.getParcelableExtra("selected");
				if (selectedPhoto != null) {
					log.logWarningFormatted("photo uploaded: %s", selectedPhoto);

					// The chosen photo goes to the edit panel for an existing topic, otherwise to
					// the create-mode preview, and is then loaded into that panel's ImageView.
					if (getTopicExtra() != null) {
						setPictureState(PictureState.EDIT_PICTURE);
					} else {
						setPictureState(PictureState.PICTURE_UPLOADED);
					}

					ImageFileUtil.loadImage(this, selectedPhoto.url, getPictureView());
				}
			}
		}
	}

	private void submitNewTopic() {
		log.logWarningFormatted("Category %s selected", categorySpinner.getSelectedItem());
		if (hasRequiredFields()) {
			// The cast holds because the spinner adapter contains only IGetCategories$Category
			// items.
			String categoryID = ((IGetCategories$Category) categorySpinner.getSelectedItem()).categoryId;
			String topicTitle = titleEdit.getText().toString();
			String descr = descriptionEdit.getText().toString();
			// With no photo, null is passed and createTopic uses the constructor without a photo.
			String photo_id = selectedPhoto == null ? null : selectedPhoto.id;
			createTopic(categoryID, topicTitle, descr, photo_id);
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.forum_topic_manage_error_message_empty_field));
		}
	}

	private void createTopic(String categoryID, String title, String descr, String photo_id) {
		AnalyticsHelper.trackEvent(this, R.string.GA_ForumCreateTopic);
		dialog = new ProgressDialogFragment();
		dialog.show(getSupportFragmentManager(), "create_topic");

		PostTopicCall topic;
		// Both null and "" select the four-argument constructor; for example, photo_id "" creates
		// a topic without an image.
		if (photo_id != null && (!photo_id.isEmpty()))
			topic = new PostTopicCall(categoryID, AccountHelper.getAccount(getApplicationContext()).name, title, descr, photo_id);
		else
			topic = new PostTopicCall(categoryID, AccountHelper.getAccount(getApplicationContext()).name, title, descr);
		// Success goes to the post-topic callback; transport errors go to the error callback
		// shared with updateTopic.
		Request mRequest = new PostTopicRequest(topic, createPostTopicCallback(), createUploadCallback());
		mRequest.setTag(TAG);
		RequestManager.getInstance(ManageTopic.this).getRequestQueue().add(mRequest);
	}

	private void updateTopic() {
		// getTopicExtra is non-null here because only the edit-mode menu item calls this method.
		if (hasRequiredFields()) {
			dialog = new ProgressDialogFragment();
			dialog.show(getSupportFragmentManager(), "update_topic");

			SetTopicRequest setTopic;
			// A null photo, a null id or an empty id all build the request without an image id.
			// After the delete button, selectedPhoto is null, so the update omits the image.
			if (selectedPhoto == null || selectedPhoto.id == null || selectedPhoto.id.isEmpty())
				setTopic = new SetTopicRequest(getTopicExtra().topicId, descriptionEdit.getText().toString());
			else
				setTopic = new SetTopicRequest(getTopicExtra().topicId, descriptionEdit.getText().toString(), selectedPhoto.id);
			Request mRequest = new ProfileRequest(1, setTopic, createUpdateTopicCallback(), createUploadCallback());
			mRequest.setTag(TAG);
			RequestManager.getInstance(this).getRequestQueue().add(mRequest);
		} else {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.forum_topic_manage_error_message_empty_field));
		}
	}


	/**
	 * Shared by create and update: onError shows a generic toast and afterError hides the progress
	 * dialog, so the form stays open for another try.
	 */
	private ErrorCallback createUploadCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError requestError, int code) {
				ToastUtil.showToast(ManageTopic.this, getString(R.string.error));
			}

			@Override
			public void onFailure(VolleyError requestError, int code) {
				hideProgressDialog();
			}

			@Override
			public Activity getActivity() {
				return ManageTopic.this;
			}
		};
	}

	private ResultCallback<PostTopicResponse> createPostTopicCallback() {
		return new ResultCallback<PostTopicResponse>() {
			@Override
			public Activity getActivity() {
				return ManageTopic.this;
			}

			@Override
			public void onResult(final PostTopicResponse response) {
				// On success the dialog is hidden, a confirmation toast shown and the screen
				// closed. A false success flag only hides the dialog and shows an error, keeping
				// the typed content.
				if (response.success) {
					hideProgressDialog();
					log.logWarningFormatted("Successfully posted topic '%s'", response.topic);
					ToastUtil.showToast(getApplicationContext(), getString(R.string.forum_topic_manage_message_change));
					finish();
				} else {
					hideProgressDialog();
					ToastUtil.showToast(ManageTopic.this, getString(R.string.error));
				}
			}
		};
	}


	private ResultCallback<ApiResponse> createUpdateTopicCallback() {
		return new ResultCallback<ApiResponse>() {
			@Override
			public Activity getActivity() {
				return ManageTopic.this;
			}

			@Override
			public void onResult(ApiResponse response) {
				// Same handling as for creation: finish only when the status reports success.
				if (response.success) {
					hideProgressDialog();
					ToastUtil.showToast(getApplicationContext(), getString(R.string.forum_topic_manage_message_change));
					finish();
				} else {
					hideProgressDialog();
					ToastUtil.showToast(ManageTopic.this, getString(R.string.error));
				}
			}
		};
	}


	private boolean hasRequiredFields() {
		// Raw length is compared, without trimming, so a title of two spaces passes. In edit mode
		// the locked title keeps the topic's text, so in practice only the description is checked.
		return titleEdit.getText().length() != 0 && descriptionEdit.getText().length() != 0;
	}

	private void hideProgressDialog() {
		if (dialog != null) {
			dialog.dismissDialog();
		}
	}

	/**
	 * The superclass is never called: only the OK button's listener finishes the activity, and
	 * "Cancel" has no listener, so the screen stays open.
	 */
	@Override
	public void onBackPressed() {
		android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this, R.style.forum_confirm_dialog);
		alertDialogBuilder.setMessage(getString(R.string.forum_topic_manage_confirm_cancel));
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", null);
		alertDialogBuilder.show();
	}
}
