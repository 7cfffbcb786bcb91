/*
 * Runs a two-step onboarding screen. In step one the user takes a camera photo or picks a gallery
 * image. The image is cropped square, uploaded as the profile photo and shown. Step two then runs
 * a user search and lists the results, where each row can send a friend request, open mail or show
 * a profile preview dialog. Photo steps pass through onActivityResult in this order: camera
 * capture or pick, then crop, then upload. cameraUri and croppedUri carry the files between these
 * steps and are saved across recreation. Every network request is tagged "Onboarding" so that
 * onPause can cancel them together.
 */
package com.jaldelor.onboarding;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.PhotoRequest;
import com.jaldelor.api.PhotoUploadVolleyRequest;
import com.jaldelor.api.account.GetUsersResponse;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.SearchUserParams;
import com.jaldelor.api.account.SearchUserRequest;
import com.jaldelor.api.error.ErrorSource;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.friends.FriendsListAdapter;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.ACCProgress;
import com.jaldelor.views.AirGProfileImageView;
import com.jaldelor.views.CircleImageView;
import com.jaldelor.views.FriendRequestDialog;
import com.android.volley.toolbox.NetworkImageView;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses implement only applyBlurBackground. The class also receives the outcome of the friend
 * request dialogs it opens, through FriendRequestDialog.FriendRequestCallback.
 */
public abstract class BaseOnboardingActivity extends AppCompatActivity implements FriendRequestDialog.FriendRequestCallback {

	/**
	 * File the camera writes its full-size photo to. prepareCameraUri sets it and the camera
	 * result reads it, so onSaveInstanceState must keep it when the activity is recreated while
	 * the camera is open.
	 */
	protected Uri cameraUri;
	/**
	 * Destination of the square crop on both the camera path and the gallery path. onCropResult
	 * loads the bitmap from it, and the upload callbacks delete the file.
	 */
	protected Uri croppedUri;

	private final Logger log = LoggerFactory.getLogger("Onboarding");

	protected View step1View, step2View;
	protected ImageView backgroundView;
	protected CircleImageView profileImageView;
	protected TextView usernameView;
	protected Button cameraButton, galleryButton;
	protected ACCProgress loadingView;
	protected Button skipButton;
	protected Button inviteButton;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Rows behind friendAdapter, each a map of user fields keyed like "userName". Adapter
	 * notifications use positions in this list, so every change here is paired with a notify call.
	 */
	protected ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
	protected FriendsListAdapter friendAdapter;

	/**
	 * onCreate calls this right after backgroundView is looked up and before the other views are
	 * bound, so implementations may use backgroundView and no other view.
	 */
	abstract protected void applyBlurBackground();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);

		AnalyticsHelper.trackScreen(this, "step1");

		step1View = findViewById(R.id.step1);
		step2View = findViewById(R.id.step2);
		backgroundView = (ImageView) findViewById(R.id.onboard_background);
		applyBlurBackground();
		usernameView = (TextView) findViewById(R.id.onboard_username);
		// The signed-in account name shown here is the same name later used to drop the user from
		// the search results.
		usernameView.setText(AccountHelper.getAccount(this).name);

		cameraButton = (Button) findViewById(R.id.onboard_camera);
		galleryButton = (Button) findViewById(R.id.onboard_gallery);

		// Camera path: prepareCameraUri starts capture under CROP_FROM_CAMERA, and that result is
		// handled by onCameraCropResult.
		cameraButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingCamera);
                prepareCameraUri();
            }
        });

		galleryButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
                AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingGallery);
                // Gallery path: the crop library's picker returns under Crop.REQUEST_PICK, which
                // is handled by onGalleryResult.
                Crop.pickImage(BaseOnboardingActivity.this);
			}
		});

		loadingView = (ACCProgress) findViewById(R.id.loading_view_repeat);
		loadingView.startLoading();

		skipButton = (Button) findViewById(R.id.skip);

		skipButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
                AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingSkip);
                openMainActivity();
			}
		});

		inviteButton = (Button) findViewById(R.id.invite);
		inviteButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingInvite);
				inviteFriends();
			}
		});

		profileImageView = (CircleImageView) this.findViewById(R.id.onboard_profile);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Each row action reads its row map from the clicked view's tag, so the adapter must tag
		// its action views with the row's HashMap.
		HashMap<FriendsListAdapter.ActionType, ClickListener> actions = new HashMap<FriendsListAdapter.ActionType, ClickListener>();
		actions.put(FriendsListAdapter.ActionType.SEND_FRIEND_REQUEST, new ClickListener() {

			@Override
			public void onThrottledClick(final View v) {
                HashMap<String, String> item = (HashMap<String, String>) v.getTag();
                // This activity is passed as the dialog callback, so a successful request comes
                // back through onSuccess, which marks the row.
                FriendRequestDialog.showFriendRequestDialog(item, BaseOnboardingActivity.this, null, BaseOnboardingActivity.this);
			}
		});
        actions.put(FriendsListAdapter.ActionType.SEND_MAIL, new ClickListener() {

            @Override
            public void onThrottledClick(final View v) {
                HashMap<String, String> item = (HashMap<String, String>) v.getTag();
                final Intent intent = AirmailThread.createIntent(BaseOnboardingActivity.this, item.get("userName"));
                startActivity(intent);
            }
        });
		actions.put(FriendsListAdapter.ActionType.PREVIEW_PROFILE, new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				HashMap<String, String> item = (HashMap<String, String>) v.getTag();
				showProfilePreview(item);
			}
		});

		friendAdapter = new FriendsListAdapter(this, friendList, FriendsListAdapter.ItemType.ITEM_FRIEND_ONBOARDING, actions);
		recyclerView.setAdapter(friendAdapter);
		recyclerView.setVisibility(View.VISIBLE);

        // Restore the camera output Uri lost when the activity was recreated
        if(savedInstanceState != null) {
            // onSaveInstanceState writes file-uri with an empty string when no camera Uri exists,
            // so the empty check separates "no capture started" from a real Uri.
            String uriString = savedInstanceState.getString("file-uri");
            if(!uriString.equals("")) {
                cameraUri = Uri.parse(uriString);
            }
            // cropped-uri is written only when it is set, which is why this value is null-checked
            // instead of compared with an empty string.
            String croppedString = savedInstanceState.getString("cropped-uri");
            if(croppedString != null) {
                croppedUri = Uri.parse(croppedString);
            }
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every queued request carrying the "Onboarding" tag: the search, the photo upload
        // and profile fetches.
        RequestManager.getInstance(getApplicationContext()).cancelAll("Onboarding");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(cameraUri == null) {
            // An empty string stands for "no camera Uri", which is the case onCreate checks for on
            // restore.
            outState.putString("file-uri", "");
        } else {
            outState.putString("file-uri", cameraUri.toString());
        }
        if(croppedUri != null) {
            outState.putString("cropped-uri", croppedUri.toString());
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes route each external step. A pick goes to onGalleryResult, a camera capture
		// to onCameraCropResult and crop output to onCropResult. A return from the invite share
		// relabels skip as done whatever its result code.
		switch (requestCode) {

			case Crop.REQUEST_PICK:
				onGalleryResult(resultCode, data);
				break;

			case Crop.REQUEST_CROP:
				onCropResult(resultCode, data);
				break;

			case CROP_FROM_CAMERA:
				onCameraCropResult(resultCode, data);
				break;

			case SHARE_REQUEST:
				skipButton.setText(R.string.done);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Runs after the camera has written to cameraUri. It creates a new temp file, points
	 * croppedUri at it and starts a square crop from cameraUri into it; the crop's result returns
	 * as Crop.REQUEST_CROP. If the temp file cannot be created, the stack trace is printed and no
	 * crop starts.
	 */
	private void onCameraCropResult(int resultCode, Intent data) {
		if(resultCode != RESULT_OK) {
			return;
		}

		File photoFile = null;
		try {
			photoFile = ImageFileUtil.createTempImageFile(this, "cropped");
			croppedUri = Uri.fromFile(photoFile);
			Crop crop = Crop.of(cameraUri, croppedUri);
			crop.asSquare();
			crop.start(BaseOnboardingActivity.this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the picked image Uri from the result intent and crops it square into a new temp file,
	 * the same way as the camera path. A SecurityException raised while setting up the crop is
	 * tracked and shown as a generic error toast.
	 */
	private void onGalleryResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
            log.warn("Gallery selection failed");
			return;
		}

		Uri galleryUri = data.getData();
		File croppedFile = null;
		try {
			croppedFile = ImageFileUtil.createTempImageFile(this, "cropped");
			croppedUri = Uri.fromFile(croppedFile);
			Crop crop = Crop.of(galleryUri, croppedUri);
			crop.asSquare();
			crop.start(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch(SecurityException e) {
            AnalyticsHelper.trackEvent(this, R.string.GA_GalleryFailedToLoadImage);
			ToastUtil.showToast(this, R.string.error);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the cropped file, uploads it and switches to step two. The params map records the file
	 * path first, so that both failure events can report which file failed. A null bitmap skips
	 * both the upload and step two and shows the not-local error instead.
	 */
	private void onCropResult(int resultCode, Intent data) {
		if(resultCode != RESULT_OK) {
            log.warn("Crop failed");
			return;
		}

		// croppedUri is restored from the instance state if the activity was recreated. If it is
		// still unset, nothing is loaded.
		if(croppedUri == null) {
			return;
		}

		Bitmap bitmap = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("file", ToastUtil.getFilePath(this, croppedUri));
		try {
			bitmap = ImageFileUtil.loadBitmap(this, croppedUri);
		} catch (IOException e) {
			params.put("reason", "exception while trying to get orientation");
			AnalyticsHelper.trackEventWithParams(this, R.string.GA_PhotoUploadFileNotLocal, params);
			e.printStackTrace();
			ToastUtil.showToast(this, "error");
			return;
		}

		if (bitmap != null) {
			uploadPhoto(this, bitmap);
		} else {
			ToastUtil.showToast(this, getString(R.string.error_photo_not_local));
			AnalyticsHelper.trackEventWithParams(this, R.string.GA_PhotoUploadFileNotLocal, params);
		}

		if (bitmap != null) {
			showStep2WithPhoto(bitmap);
		}
	}

	/**
	 * Request codes for results this activity starts itself. All four codes are case labels in one
	 * switch in onActivityResult, so these two must differ from Crop.REQUEST_PICK and
	 * Crop.REQUEST_CROP.
	 */
	private static final int CROP_FROM_CAMERA = 5;
	private static final int SHARE_REQUEST = 6;


	/**
	 * Creates a temp file for the full-size capture and has ImageFileUtil start the camera for
	 * CROP_FROM_CAMERA. The Uri it returns is kept so that the later crop can read the captured
	 * image.
	 */
	private void prepareCameraUri() {
		File outFile = null;

		try {
			outFile = ImageFileUtil.createTempImageFile(this, "camera");
		} catch (IOException e) {
			e.printStackTrace();
		}

		cameraUri = ImageFileUtil.startCamera(this, CROP_FROM_CAMERA, outFile);
	}

	/**
	 * Shows the photo, hides step one, shows step two and starts the user search. The loading view
	 * stays visible until the result callback or the search's onFailure hides it.
	 */
	private void showStep2WithPhoto(Bitmap bitmap) {
        AnalyticsHelper.trackScreen(this, "step2");

        if(bitmap != null) {
            profileImageView.setImageBitmap(bitmap);
        }

		showLoading();

		profileImageView.setImageBitmap(bitmap);

		step1View.setVisibility(View.GONE);
		step2View.setVisibility(View.VISIBLE);

		Bundle inputData = new Bundle();
		inputData.putString("DPF_online", "0");

		final Request<GetUsersResponse> searchRequest = new SearchUserRequest(
				new SearchUserParams(true, 0, 10, inputData),
				createFriendListCallback(),
				createFriendFetchCallback());

		// The tag lets onPause cancel this search along with the other onboarding requests.
		searchRequest.setTag("Onboarding");

		RequestManager.getInstance(this.getApplicationContext()).add(searchRequest);

	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.resumeLoading();
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Appends each returned user except the signed-in one to friendList, notifying the adapter
	 * once per row, and then hides the loading view. Example: with friendList empty and users
	 * [self, a, b], a is inserted at position 0 and b at position 1. The name comparison ignores
	 * case.
	 */
	private ResultCallback<GetUsersResponse> createFriendListCallback() {
		return new ResultCallback<GetUsersResponse>() {
			@Override
			public Activity getActivity() {
				return BaseOnboardingActivity.this;
			}

			@Override
			public void onResult(GetUsersResponse response) {
				// The signed-in user is filtered out of the results. The insert notification
				// passes the position in friendList of the row just added.
				for (int i = 0; i < response.users.size(); i++) {
					String username = response.users.get(i).get("userName");
					if (!username.equalsIgnoreCase(AccountHelper.getAccount(BaseOnboardingActivity.this).name)) {
						friendList.add(response.users.get(i));
						friendAdapter.notifyItemInserted(friendList.size() - 1);
					}
				}

				hideLoading();
			}
		};
	}

	/**
	 * A search error shows a toast in onError, while onFailure hides the loading spinner.
	 */
	private ErrorCallback createFriendFetchCallback() {
		return new ErrorCallback() {

			@Override
			public void onError(VolleyError error, int errorCode) {
				ToastUtil.showToast(getActivity(), R.string.search_error);
			}

			@Override
			public void onFailure(VolleyError error, int errorCode) {
				hideLoading();
			}

			@Override
			public Activity getActivity() {
				return BaseOnboardingActivity.this;
			}
		};
	}

	/**
	 * Compresses the bitmap to JPEG at quality 50 in memory and queues it as a photo upload. The
	 * upload carries the same tag, so onPause also cancels it. The server reply goes to
	 * createPhotoUrlCallback and errors go to createPhotoUploadCallback.
	 */
	private void uploadPhoto(Activity activity, Bitmap bitmap) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		byte[] image = bos.toByteArray();

		PhotoRequest photoRequest = new PhotoRequest();
		photoRequest.setPhotoData(false, true, image);
		Request<String> request = new PhotoUploadVolleyRequest(photoRequest, createPhotoUrlCallback(), createPhotoUploadCallback());
        request.setTag("Onboarding");
        RequestManager.getInstance(activity).getRequestQueue().add(request);
    }

	/**
	 * Counts any reply that starts with "uploaded", in any letter case, as success and then
	 * deletes both temp files. Example: "Uploaded OK" lowercases to "uploaded ok", which counts as
	 * success. Any other text is tracked as the failure reason with a failure toast.
	 */
	private ResultCallback<String> createPhotoUrlCallback() {
        return new ResultCallback<String>() {
            @Override
            public Activity getActivity() {
                return BaseOnboardingActivity.this;
            }

            @Override
            public void onResult(String result) {
                if (result.toLowerCase().startsWith("uploaded")) {
                    AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_PhotoUploaded);
                    ToastUtil.showToast(BaseOnboardingActivity.this, getResources().getString(R.string.profile_photo_upload_success));

                    ImageFileUtil.deleteFile(croppedUri);
                    ImageFileUtil.deleteFile(cameraUri);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("reason", result);
                    AnalyticsHelper.trackEventWithParams(BaseOnboardingActivity.this, R.string.GA_PhotoUploadFailed, params);
                    ToastUtil.showToast(BaseOnboardingActivity.this, getResources().getString(R.string.profile_photo_upload_failed));
                }
            }
        };
    }

    private ErrorCallback createPhotoUploadCallback() {
        return new ErrorCallback() {
            // Per-callback state: onError overwrites it with the message chosen for the server
            // error code, and onFailure reports whatever was last stored, starting from the
            // generic message.
            private int errorStringId = R.string.profile_photo_upload_failed;

            @Override
            public Activity getActivity() {
                return BaseOnboardingActivity.this;
            }

            @Override
            public void onError(VolleyError requestError, int errorCode) {

		        // Temp files are removed on error as well as on success, so a retry starts with a
		        // new capture or pick.
		        ImageFileUtil.deleteFile(croppedUri);
		        ImageFileUtil.deleteFile(cameraUri);

                // Codes 8003, 8004 and 8005 each select their own message resource, and any other
                // code falls back to the generic upload failure message.
                switch(ErrorSource.extractErrorDetails(requestError.networkResponse.data).code) {
                    case 8003:
                        errorStringId = R.string.profile_photo_upload_failed_file_missing;
                        break;
                    case 8004:
                        errorStringId = R.string.profile_photo_upload_failed_too_large;
                        break;
                    case 8005:
                        errorStringId = R.string.profile_photo_upload_failed_too_many;
                        break;
                    default:
                        errorStringId = R.string.profile_photo_upload_failed;
                }
                ToastUtil.showToast(BaseOnboardingActivity.this, getResources().getString(errorStringId));
            }

            @Override
            public void onFailure(VolleyError requestError, int errorCode) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("reason", getActivity().getString(errorStringId));
                AnalyticsHelper.trackEventWithParams(BaseOnboardingActivity.this, R.string.GA_PhotoUploadFailed, params);
            }
        };
    }

	/**
	 * Opens a dialog with the profile preview layout, starts its spinner and avatar load, and then
	 * fetches the profile into the dialog's view. The cancel button only dismisses the dialog.
	 */
	public void showProfilePreview(HashMap<String, String> item) {
        AnalyticsHelper.trackScreen(this, "ProfilePreview");

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.customView(R.layout.dialog_profile_preview, false);
        final MaterialDialog dialog = builder.show();
		final View dialogView = dialog.getCustomView();

		ImageButton cancelButton = (ImageButton) dialogView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View view) {
				dialog.dismiss();
			}
		});

		String userName = item.get("userName");

		((AirGProfileImageView) dialogView.findViewById(R.id.thumb)).loadProfileImage(this, userName, false);
		((ACCProgress) dialogView.findViewById(R.id.loading_view_repeat)).startLoading();

		fetchProfile(dialogView, userName);
	}

	/**
	 * Queues the profile request with the "Onboarding" tag, so pausing the activity cancels it. On
	 * success, createProfileCallback fills profileView.
	 */
	public void fetchProfile(View profileView, String userName) {
		final Request<IGetProfileEx.ProfileResponse> profileRequest = new IGetProfileEx.ProfileRequest(
				new IGetProfileEx.ProfileUrl(userName),
				userName,
				IGetProfileEx.ProfileLabels.getInstance(this),
				createProfileCallback(profileView),
				createProfileFailureCallback());

        profileRequest.setTag("Onboarding");
        RequestManager.getInstance(this).getRequestQueue().add(profileRequest);
    }

	/**
	 * Fills the preview from a successful response. It binds the view-profile button and both
	 * friend buttons, loads the cover image and sets the text fields. isPrivate decides whether
	 * the details and normal buttons or only the private buttons are shown, and the content is
	 * then revealed while the spinner is hidden. An unsuccessful response only shows a toast and
	 * tracks the failure, and the spinner stays visible.
	 */
	public ResultCallback<IGetProfileEx.ProfileResponse> createProfileCallback(final View profileView) {
		return new ResultCallback<IGetProfileEx.ProfileResponse>() {
			@Override
			public Activity getActivity() {
				return BaseOnboardingActivity.this;
			}

            @Override
            public void onResult(final IGetProfileEx.ProfileResponse response) {
                if (response.success) {

                    AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingGetProfileSuccess);

                    TextView name = (TextView) profileView.findViewById(R.id.name);
                    TextView location = (TextView) profileView.findViewById(R.id.location);
                    TextView status = (TextView) profileView.findViewById(R.id.status);
                    TextView seeking = (TextView) profileView.findViewById(R.id.seeking);
                    TextView height = (TextView) profileView.findViewById(R.id.height);
                    TextView education = (TextView) profileView.findViewById(R.id.education);
                    Button viewProfile = (Button) profileView.findViewById(R.id.view_profile);
                    Button addFriend = (Button) profileView.findViewById(R.id.add_friend);
                    Button addFriendPrivate = (Button) profileView.findViewById(R.id.add_friend_private);
                    NetworkImageView cover = (NetworkImageView) profileView.findViewById(R.id.cover);

                    viewProfile.setOnClickListener(new ClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            startActivity(ProfileFetcher.createIntent(BaseOnboardingActivity.this, response.profile.getUserName()));
                        }
                    });

                    // One listener serves both the public and the private add-friend buttons. It
                    // builds a map holding only userName, which is the key onSuccess matches
                    // against friendList.
                    ClickListener friendRequestListener = new ClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("userName", response.profile.getUserName());
                            FriendRequestDialog.showFriendRequestDialog(map, BaseOnboardingActivity.this, null, BaseOnboardingActivity.this);
                        }
                    };

                    addFriend.setOnClickListener(friendRequestListener);
                    addFriendPrivate.setOnClickListener(friendRequestListener);

                    ImageFileUtil.loadImage(BaseOnboardingActivity.this, response.profile.getCoverPhotoUrl(), cover);

                    name.setText(response.profile.getUserName());
                    location.setText(response.profile.getLocation());

                    if (response.profile.getStatus() == null || TextUtils.isEmpty(response.profile.getStatus())) {
                        status.setVisibility(View.GONE);
                    } else {
                        // A non-empty status is shown through the status format string. Null or
                        // empty hides the view instead of showing the unavailable text.
                        status.setText(getString(R.string.status, response.profile.getStatus()));
                    }

                    setTextOrUnavailable(seeking, response.profile.getSeekingText(BaseOnboardingActivity.this));
                    setTextOrUnavailable(height, response.profile.getHeight(BaseOnboardingActivity.this));
                    setTextOrUnavailable(education, response.profile.getEducation(BaseOnboardingActivity.this));

                    View details = profileView.findViewById(R.id.profile_preview_details);
                    View buttons = profileView.findViewById(R.id.profile_preview_buttons);
                    View privateButtons = profileView.findViewById(R.id.profile_preview_buttons_private);

                    if (response.profile.isPrivate()) {
                        details.setVisibility(View.GONE);
                        buttons.setVisibility(View.GONE);
                        privateButtons.setVisibility(View.VISIBLE);
                    } else {
                        details.setVisibility(View.VISIBLE);
                        buttons.setVisibility(View.VISIBLE);
                        privateButtons.setVisibility(View.GONE);
                    }

                    profileView.findViewById(R.id.content).setVisibility(View.VISIBLE);
                    ((ACCProgress) profileView.findViewById(R.id.loading_view_repeat)).setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(BaseOnboardingActivity.this, R.string.error);
                    AnalyticsHelper.trackEvent(BaseOnboardingActivity.this, R.string.GA_OnboardingGetProfileFailed);
                }
            }
        };
    }

    /**
     * Shows the unavailable string for a null or empty value. For example, a null height appears
     * as the unavailable text and not as a blank field.
     */
    private void setTextOrUnavailable(TextView view, String value) {
        String error = getString(R.string.unavailable);
        view.setText(value == null || TextUtils.isEmpty(value) ? error : value);
    }

    /**
     * finish removes onboarding so that back does not return to it. CLEAR_TOP drops any activities
     * above an existing MainActivity.
     */
    private void openMainActivity() {
        Intent intent = new Intent(BaseOnboardingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * A profile error shows a generic toast in onError, while onFailure records the failed-profile
     * analytics event.
     */
    public ErrorCallback createProfileFailureCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError requestError, int errorCode) {
                ToastUtil.showToast(BaseOnboardingActivity.this, R.string.error);
            }

            @Override
            public void onFailure(VolleyError requestError, int errorCode) {
                AnalyticsHelper.trackEvent(getActivity(), R.string.GA_OnboardingGetProfileFailed);
            }

            @Override
            public Activity getActivity() {
                return BaseOnboardingActivity.this;
            }
        };
    }

	/**
	 * On KitKat and later this sends plain text through ACTION_SEND, aimed at the default SMS app
	 * when one is set. Older versions open the SMS composer with an sms_body extra. If no app
	 * resolves the intent, a toast is shown; otherwise the return arrives as SHARE_REQUEST.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void inviteFriends() {
		Intent intent;

		final String text = "Join me on Meetly and meet people from all over the world!  http://meetly.example";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			String myPackageName = Telephony.Sms.getDefaultSmsPackage(this);

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);

			if (myPackageName != null) {
				intent.setPackage(myPackageName);
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", text);
		}

		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.showToast(this, R.string.no_sms_app);
			return;
		}

		startActivityForResult(intent, SHARE_REQUEST);
	}

	/**
	 * Called after a friend request succeeds. It relabels skip as next and marks each friendList
	 * row whose userName matches, ignoring case, with invite_indicator "true", then refreshes that
	 * row by its position in the list.
	 */
	@Override
	public void onSuccess(HashMap<String, String> item) {
		String userName = item.get("userName");
		if (userName != null) {
			skipButton.setText(getString(R.string.next));
			for (HashMap<String, String> map : friendList) {
				String username = map.get("userName");
				if (userName.equalsIgnoreCase(username)) {
					map.put("invite_indicator", String.valueOf(true));
					friendAdapter.notifyItemChanged(friendList.indexOf(map));
				}
			}
		}
	}

	/**
	 * A failed friend request changes nothing on this screen.
	 */
	@Override
	public void onFailure(HashMap<String, String> item, int errorCode) {}
}
