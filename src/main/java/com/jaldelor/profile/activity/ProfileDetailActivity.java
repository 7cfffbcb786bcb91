/*
 * Shows one user's profile, read from a parcelable in the launching intent, and shapes the screen
 * around the viewer's relation to that user: own profile, friend, friend request pending, blocked,
 * or anyone else. populate fills the header, basic info, status, account type, about, photos and
 * comments, and applyViewType sets the tag, the floating buttons and the menu from a cached
 * ViewType. Block, unblock, unfriend and city changes go out as Volley requests through
 * RequestManager, most of them tagged "Profile" so that onPause can cancel them. Their callbacks
 * show toasts, switch the view type, or reload the screen by starting a new fetch. On the own
 * profile a Google API client connects in onStart; after that, tapping the location line runs the
 * permission check, gets a location, looks up nearby cities, shows a picker and saves the chosen
 * city. Subclasses supply navigation for comments, photos, about details, profile viewers, editing
 * and picture taps.
 */
package com.jaldelor.profile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.airmail.activity.AirmailThread;
import com.jaldelor.api.CityList;
import com.jaldelor.api.CityListRequest;
import com.jaldelor.api.CityListVolleyRequest;
import com.jaldelor.api.CoverPhotoResult;
import com.jaldelor.api.account.BlockUserApi;
import com.jaldelor.api.account.BlockUserCall;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.IGetUserPhotos;
import com.jaldelor.api.account.RemoveBuddyApi;
import com.jaldelor.api.account.SetProfileApi;
import com.jaldelor.api.account.SetProfileRequest;
import com.jaldelor.api.account.UnblockUserApi;
import com.jaldelor.api.account.UnblockUserCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.d.ListItemHolder;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.fragments.StatusDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ImageFileUtil;
import com.jaldelor.util.RelativeTimeFormatter;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;
import com.jaldelor.views.FriendRequestDialog;
import com.jaldelor.views.FriendRequestDialog.FriendRequestCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class ProfileDetailActivity extends AppCompatActivity
	implements TitleChanger, ProfileFetcher.Callback, AppBarLayout.OnOffsetChangedListener,
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
	FriendRequestCallback
{
	protected final Logger log = LoggerFactory.getLogger("Profile");
	/**
	 * Read from the "arg_profile" intent extra in onCreate. Every fill method and most callbacks
	 * dereference it, so it must be set before populate runs.
	 */
	protected IGetProfileEx.Profile profile = null;
	/**
	 * Null until getViewType resolves it from the profile. applyTagIndicator overwrites it
	 * whenever a different type is applied, so it tracks what is on screen rather than the
	 * profile's flags.
	 */
	private ViewType viewType = null;
	/**
	 * Only buildApiClient creates this, and onCreate calls that only for the signed-in user's own
	 * profile. requestLocation and removeLocationUpdates depend on it.
	 */
	private FusedLocationProviderClient locationClient;
	/**
	 * Set true only in onConnected. onPause and onStop check it so that location teardown and
	 * disconnecting happen only after the API client has connected at least once.
	 */
	private boolean locationUpdatesRequested = false;
	/**
	 * Built only for the own profile. onStart connects it under the same own-profile check, so it
	 * relies on onCreate having already built it.
	 */
	private GoogleApiClient apiClient;

	private Toolbar toolbar;
	private AppBarLayout appBarLayout;
	private ImageView coverImage;
	private TextView usernameTitle;

	/**
	 * Built once in onCreate; its positive button cancels the dialog and then calls unfriend.
	 */
	private AlertDialog unfriendDialog;
	/**
	 * Holds the most recently shown progress dialog. blockUser, unblockUser and unfriend each
	 * replace it, and their callbacks dismiss whichever dialog is current.
	 */
	private ProgressDialogFragment progressDialog;

	/**
	 * Must run after setContentView. onCreate uses the toolbar and app bar right away, and
	 * onOffsetChanged toggles the title view.
	 */
	private void initViews()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		usernameTitle = (TextView) findViewById(R.id.profile_detail_username_title);
		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		coverImage = (ImageView) findViewById(R.id.profile_detail_cover_picture);
	}

	/**
	 * The activity is held weakly, so the toasts are skipped if it has been collected. On success
	 * the profile is marked blocked, the blocked view type is forced and the menu is rebuilt. The
	 * progress dialog stored by blockUser is dismissed on both outcomes.
	 */
	private ResultCallback<AgeResponse> blockCallback()
	{
		return new ResultCallback<AgeResponse>()
		{
			private final WeakReference<ProfileDetailActivity> activityRef = new WeakReference<>(ProfileDetailActivity.this);

			@Override
			public Activity getActivity()
			{
				return activityRef.get();
			}

			@Override
			public void onResult(final AgeResponse response)
			{
				final ProfileDetailActivity activity = activityRef.get();

				if (response.success)
				{
					if (activity != null)
					{
						ToastUtil.showToast(
							activity,
							getString(R.string.profile_blocked_success)
						);
					}
					profile.setBlocked(true);
					applyViewType(ViewType.VIEW_BLOCKED_PROFILE);
					invalidateOptionsMenu();
				}
				else
				{
					if (activity != null)
					{
						ToastUtil.showToast(
							activity,
							getString(R.string.profile_blocked_failure)
						);
					}
				}
				progressDialog.dismissDialog();
			}
		};
	}

	/**
	 * Only the fine location permission is checked here, while requestLocation accepts either fine
	 * or coarse. When the permission is missing, it shows the rationale dialog or asks directly,
	 * and both paths use request code 7. onRequestPermissionsResult matches that code and
	 * continues with requestLocation.
	 */
	private void checkLocationPermission()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED)
		{
			// Permission is not granted
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION))
			{
				// Show an explanation to the user. After the user
				// sees the explanation, try again to request the permission.
				showPermissionRationale();

			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
					7);
			}
		}
		else
		{
			requestLocation();
		}
	}

	/**
	 * Each client is created at most once, so calling this again keeps the existing instances. The
	 * API client reports to this activity on connect and on failure, and onConnected is what
	 * enables tapping the location line.
	 */
	private void buildApiClient()
	{
		if (locationClient == null) locationClient = LocationServices.getFusedLocationProviderClient(this);

		if (apiClient == null)
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			builder.addApi(LocationServices.API);
			apiClient = builder.build();
		}
	}

	/**
	 * The map carries only the profile's user name under "userName". This activity is passed as
	 * the FriendRequestCallback, so the outcome arrives in onSuccess or onFailure below.
	 */
	private void showAddFriendDialog()
	{
		final HashMap<String, String> map = new HashMap<>();
		map.put("userName", profile.getUserName());

		FriendRequestDialog.showFriendRequestDialog(map, this, null, this);
	}

	/**
	 * Choosing the negative button only dismisses the dialog, so no permission request is made and
	 * no location is fetched. The positive button sends the same request code 7 as the direct
	 * path.
	 */
	private void showPermissionRationale()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Location Permission");
		builder.setMessage("We need permission to access your device's location.");
		builder.setPositiveButton("Sure", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				ActivityCompat.requestPermissions(ProfileDetailActivity.this,
					new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
					7);
			}
		});
		builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Same structure as blockCallback. On success it clears the blocked flag and resolves the view
	 * type again from the updated profile: a user with the friend flag set returns to the friend
	 * view, one with a pending request to the on-hold view, and anyone else to the other view.
	 */
	private ResultCallback<AgeResponse> unblockCallback()
	{
		return new ResultCallback<AgeResponse>()
		{
			private final WeakReference<ProfileDetailActivity> activityRef = new WeakReference<>(ProfileDetailActivity.this);

			@Override
			public Activity getActivity()
			{
				return activityRef.get();
			}

			@Override
			public void onResult(final AgeResponse response)
			{
				final ProfileDetailActivity activity = activityRef.get();

				if (response.success)
				{
					if (activity != null)
					{
						ToastUtil.showToast(
							activity,
							getString(R.string.profile_unblocked_success)
						);
					}
					profile.setBlocked(false);
					applyViewType(resolveViewType(activity, profile));
					invalidateOptionsMenu();
				}
				else
				{
					if (activity != null)
					{
						ToastUtil.showToast(
							activity,
							getString(R.string.profile_unblocked_failure)
						);
					}
				}
				progressDialog.dismissDialog();
			}
		};
	}

	/**
	 * Shows a progress dialog, records the analytics event, then queues a remove-buddy request
	 * tagged "Profile" so onPause can cancel it. unfriendCallback reloads the screen on success,
	 * and the error callback dismisses the dialog.
	 */
	private void unfriend()
	{
		progressDialog = new ProgressDialogFragment();

		progressDialog.show(getSupportFragmentManager(), "unfriend_request_waiting");

		AnalyticsHelper.trackEvent(this, R.string.GA_Unfriend);

		final Request request = new RemoveBuddyApi.RemoveBuddyRequest(
			new RemoveBuddyApi.RemoveBuddyParams(profile.getUserName()),
			unfriendCallback(this),
			unfriendErrorCallback(this)
		);

		request.setTag("Profile");

		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Scans the text fields for the about-me and interests ids. On the own profile an empty value
	 * is replaced by a hint asking the user to fill it in, and any row whose final text is empty
	 * is hidden. A NullPointerException anywhere in this block hides the whole about card and
	 * shows the private notice with the user name instead.
	 */
	private void fillAbout()
	{
		try
		{
			String aboutMe = "";
			String interests = "";

			// When the same field id appears more than once, the later field's value overwrites
			// the earlier one.
			for (IGetProfileEx.Field field : profile.getTextFields())
			{
				if (field.id == R.string.PF_aboutMe)
				{
					aboutMe = field.getDisplayValue(getApplicationContext());

					if ((aboutMe == null || aboutMe.isEmpty())
						&& AccountHelper.isCurrentUser(getApplicationContext(), profile.getUserName()))
					{
						aboutMe = getString(R.string.profile_detail_own_aboutme_hint);
					}
				}
				else if (field.id == R.string.PF_userinterests)
				{
					interests = field.getDisplayValue(getApplicationContext());

					if ((interests == null || interests.isEmpty())
						&& AccountHelper.isCurrentUser(getApplicationContext(), profile.getUserName()))
					{
						interests = getString(R.string.profile_detail_own_interests_hint);
					}
				}
			}

			if (aboutMe != null && !aboutMe.isEmpty())
			{
				findViewById(R.id.profile_about_row_aboutme).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.profile_detail_aboutme_tv)).setText(aboutMe);
			}
			else
			{
				findViewById(R.id.profile_about_row_aboutme).setVisibility(View.GONE);
			}

			if (interests != null && !interests.isEmpty())
			{
				findViewById(R.id.profile_about_row_interests).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.profile_detail_interests_tv)).setText(interests);
			}
			else
			{
				findViewById(R.id.profile_about_row_interests).setVisibility(View.GONE);
			}

			findViewById(R.id.profile_detail_about_more_BT).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					openAboutMore();
				}
			});
		}
		catch (final NullPointerException e)
		{
			findViewById(R.id.profile_detail_about_cardview).setVisibility(View.GONE);
			TextView indicator = (TextView) findViewById(R.id.profile_detail_indicator_private);
			indicator.setText(getString(R.string.profile_about_row_private, getUsername()));

			indicator.setVisibility(View.VISIBLE);
		}
	}

	protected abstract void openAboutMore();

	/**
	 * Age, gender and location count as missing when they are null or only whitespace. A missing
	 * age is hidden in every case. A missing gender or location shows an edit hint on the own
	 * profile and is hidden for everyone else.
	 */
	private void fillBasicInfo()
	{
		final String age = profile.getAge();
		final TextView tvAge = (TextView) findViewById(R.id.profile_detail_age);

		if (age == null || age.trim().isEmpty())
		{
			tvAge.setVisibility(View.GONE);
		}
		else
		{
			tvAge.setText(getString(R.string.profileAge, age));
		}

		final String gender = profile.getGender(getApplicationContext());
		final TextView tvGender = (TextView) findViewById(R.id.profile_detail_gender);

		if (gender == null || gender.trim().isEmpty())
		{
			if (AccountHelper.isCurrentUser(getApplicationContext(), profile.getUserName()))
			{
				tvGender.setText(getString(R.string.profile_detail_own_gender_hint));
			}
			else
			{
				tvGender.setVisibility(View.GONE);
			}
		}
		else
		{
			tvGender.setText(getString(R.string.profileSex, gender));
		}

		final String location = profile.getLocation();
		final TextView tvLocation = (TextView) findViewById(R.id.profile_detail_location);

		if (location == null || location.trim().isEmpty())
		{
			if (AccountHelper.isCurrentUser(getApplicationContext(), profile.getUserName()))
			{
				tvLocation.setText(getString(R.string.profile_detail_own_location_hint));
			}
			else
			{
				tvLocation.setVisibility(View.GONE);
			}
		}
		else
		{
			tvLocation.setText(getString(R.string.profileLocation, location));
		}
	}

	/**
	 * The user name fills both the header and the collapsed-bar title view, whose visibility
	 * onOffsetChanged controls.
	 */
	private void fillHeader()
	{
		((TextView) findViewById(R.id.profile_detail_username)).setText(getUsername());
		((TextView) findViewById(R.id.profile_detail_username_title)).setText(getUsername());
		coverImage = (ImageView) findViewById(R.id.profile_detail_cover_picture);
		showCoverPhoto(profile.getCoverPhotoUrl());

		// A ClassCastException, which happens when the picture view is not an
		// AirGProfileImageView, is only printed. The click listener below is still attached.
		try
		{
			((AirGProfileImageView) findViewById(R.id.profile_detail_picture)).loadProfileImage(this, profile.getUserName(), false);
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}

		findViewById(R.id.profile_detail_picture).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onPictureClick();
			}
		});

		final View ownPhotoIndicator = findViewById(R.id.profile_detail_own_photo_modify_indicator);

		if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername()))
		{
			ownPhotoIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			// Still takes space
			ownPhotoIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the own profile shows the account type. For any other profile the container is hidden
	 * and the method returns before reading the VIP flag. The upgrade indicator is hidden for both
	 * VIP and basic accounts.
	 */
	private void fillAccountType()
	{
		if (getViewType() != ViewType.VIEW_OWN_PROFILE)
		{
			findViewById(R.id.profile_detail_account_type_container).setVisibility(View.GONE);

			return;
		}

		final TextView accTv = (TextView) findViewById(R.id.profile_detail_account_type_tv);
		final View upgradeIndicator = findViewById(R.id.profile_detail_account_type_upgrade);

		if (profile.isVip())
		{
			accTv.setText(R.string.profileAccountTypeValueVIP);
			upgradeIndicator.setVisibility(View.GONE);
		}
		else
		{
			accTv.setText(R.string.profileAccountTypeValueBasic);
			upgradeIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * The user name is read before finish, and then ProfileFetcher starts a new fetch for the same
	 * user. The screen is rebuilt from freshly loaded data rather than by patching views; this
	 * follows a successful unfriend or city change.
	 */
	protected void reloadProfile()
	{
		final String user = profile.getUserName();

		finish();
		startActivity(
			ProfileFetcher.createIntent(
				this,
				user
			)
		);
	}

	protected void openAirmail()
	{
		startActivity(AirmailThread.createIntent(this, getUsername()));
	}

	/**
	 * Error callback for the city update request. onError shows the location error toast, and
	 * onFailure only records an analytics event.
	 */
	public ErrorCallback locationUpdateErrorCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(getActivity(), R.string.profile_edit_location_error);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_MyProfileUpdateLocationFailed);
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * An unsuccessful response records the failure event, shows a toast and stops there. A
	 * successful one records the success event and reloads the profile so the new city is shown.
	 */
	public ResultCallback<AgeResponse> locationUpdateCallback()
	{
		return new ResultCallback<AgeResponse>()
		{

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}

			@Override
			public void onResult(final AgeResponse t)
			{
				if (!t.success)
				{
					AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfileUpdateLocationFailed);
					ToastUtil.showToast(ProfileDetailActivity.this, R.string.profile_edit_location_error);

					return;
				}

				AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfileUpdateLocationSuccess);
				reloadProfile();
			}
		};
	}

	/**
	 * Asks for a single balanced-power fix, with a 2000 ms interval and a 1000 ms fastest
	 * interval. The result arrives in locationCallback on the calling thread's looper. If neither
	 * fine nor coarse permission is granted, it returns to the permission flow instead.
	 */
	protected void requestLocationUpdates()
	{
		final LocationRequest request = LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		request.setInterval(2000L);
		request.setFastestInterval(1000L);
		request.setNumUpdates(1);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			checkLocationPermission();

			return;
		}

		LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, locationCallback, Looper.myLooper());
		log.info("Profile", "Location updates requested");
	}

	/**
	 * Does nothing when locationClient was never built, which is the case on other users'
	 * profiles.
	 */
	protected void removeLocationUpdates()
	{
		if (locationClient != null)
		{
			locationClient.removeLocationUpdates(locationCallback);
		}
	}

	/**
	 * Same steps as blockUser but without the analytics event: show a progress dialog, then queue
	 * an unblock request tagged "Profile" whose callbacks update the view and dismiss the dialog.
	 */
	protected void unblockUser()
	{
		progressDialog = new ProgressDialogFragment();
		progressDialog.show(getSupportFragmentManager(), "unblock_request_waiting");
		final String blockUsername = profile.getUserName();
		final Request request = new UnblockUserCall(
			new UnblockUserApi(blockUsername),
			unblockCallback(),
			unblockFailureCallback()
		);
		request.setTag("Profile");
		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * onError shows the failure toast, and onFailure dismisses the progress dialog that
	 * unblockUser stored.
	 */
	protected ErrorCallback unblockFailureCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(getActivity(), R.string.profile_unblocked_failure);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				progressDialog.dismissDialog();
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * onCreate must have built the dialog before this is called.
	 */
	protected void showUnfriendDialog()
	{
		unfriendDialog.show();
	}

	/**
	 * applyViewType runs first so the cached view type is settled before fillStatus and
	 * fillAccountType read it through getViewType.
	 */
	protected void populate()
	{
		applyViewType(getViewType());
		fillHeader();
		fillBasicInfo();
		fillStatus();
		fillAccountType();
		fillAbout();
		fillPhotos();
		fillComments();
	}

	/**
	 * A private profile hides the comment card entirely. With no comments, the button text becomes
	 * the input hint and the title uses its empty form. Otherwise the title shows getCommentCount,
	 * not the length of the returned array. The container is cleared before rows are inflated, so
	 * calling this again does not duplicate comments.
	 */
	protected void fillComments()
	{
		if (profile.isPrivate())
		{
			findViewById(R.id.profile_detail_comment_cardview)
				.setVisibility(View.GONE);

			return;
		}

		final IGetProfileEx.Comment[] comments = profile.getComments();
		final LinearLayout container = (LinearLayout) findViewById(R.id.profile_detail_comments_container);
		final TextView title = (TextView) findViewById(R.id.profile_detail_comments_cardview_title);
		final Button more = (Button) findViewById(R.id.profile_detail_comments_more_BT);

		// update the cardview title
		if (comments.length < 1)
		{
			more.setText(getString(R.string.comment_input_hint));
			title.setText(getString(R.string.profileDetailTitleCardViewCommentEmpty));
		}
		else
		{
			title.setText(getString(R.string.profileDetailTitleCardViewComment, profile.getCommentCount()));
		}

		more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				openComments();
			}
		});

		final LayoutInflater inflater = LayoutInflater.from(this);

		container.removeAllViews();

		for (int i = 0; i < comments.length; i++)
		{
			final IGetProfileEx.Comment comment = comments[i];
			// Each comment gets a fresh holder, and bindViews stores that holder as the row view's
			// tag.
			final CommentViewHolder holder = new CommentViewHolder(this);

			final View view = inflater.inflate(holder.getLayoutId(comment), container, false);

			holder.bindViews(view);
			holder.bind(i, comment);
			container.addView(view);
		}
	}

	/**
	 * A private profile hides the photo card. Otherwise the card is shown when the album has at
	 * least one photo or the viewer owns the profile, so an owner with no photos still gets the
	 * card and its button.
	 */
	protected void fillPhotos()
	{
		if (profile.isPrivate())
		{
			findViewById(R.id.profile_detail_photo_cardview)
				.setVisibility(View.GONE);

			return;
		}

		final IGetUserPhotos.Photo[] photos = profile.getAlbum();
		final LinearLayout container = (LinearLayout) findViewById(R.id.profile_detail_photos_container);

		log.debug("photos %s", Arrays.toString(photos));

		if (photos != null && photos.length >= 1
			|| AccountHelper.isCurrentUser(getApplicationContext(), profile.getUserName()))
		{
			findViewById(R.id.profile_detail_photo_cardview).setVisibility(View.VISIBLE);

			findViewById(R.id.profile_detail_photo_more_BT).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					openPhotos();
				}
			});

			// With a null album the card and button stay visible, but the container keeps whatever
			// it held before.
			if(photos == null) return;

			final LayoutInflater inflater = LayoutInflater.from(this);

			container.removeAllViews();
			// The weight sum equals the photo count, for example 3 for three photos.
			container.setWeightSum(photos.length);

			for (int i = 0; i < photos.length; i++)
			{
				final IGetUserPhotos.Photo photo = photos[i];
				final PhotoViewHolder holder = new PhotoViewHolder(this);

				final View view = inflater.inflate(R.layout.list_item_profile_detail_photo, container, false);

				holder.bindViews(view);
				holder.bind(i, photo);
				container.addView(view);
			}
		}
		else
		{
			findViewById(R.id.profile_detail_photo_cardview).setVisibility(View.GONE);
		}
	}

	protected void fillStatus()
	{
		// Also called again after onActivityResult merges new status fields into the profile.
		showStatus(profile.getStatus());
	}

	@Override
	public void onConnectionSuspended(final int i)
	{
		log.warn("suspended");
	}

	/**
	 * Only request code 9090 with RESULT_OK is handled. The "new_status" list is merged into the
	 * profile and the status line is redrawn; any other result is ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		if (requestCode == 9090
				&& resultCode == Activity.RESULT_OK)
		{
			final ArrayList newStatus = intent.getParcelableArrayListExtra("new_status");

			/** update the status */
			profile.addFields(newStatus);

			/** show the updated status */
			fillStatus();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The unfriend dialog is built before populate so showUnfriendDialog works as soon as the
		// content is shown. The location clients are built only on the own profile.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_view);

		AnalyticsHelper.trackScreen(this, null);

		initViews();

		// The title is empty because the user name appears through the separate title view that
		// onOffsetChanged shows and hides.
		toolbar.setTitle("");
		appBarLayout.addOnOffsetChangedListener(this);
		setSupportActionBar(toolbar);

		// Must come before populate, since every fill step reads the profile.
		profile = getIntent().getParcelableExtra("arg_profile");

		if (toolbar != null)
		{
			setSupportActionBar(toolbar);

			final ActionBar ab = getSupportActionBar();

			if (ab != null)
			{
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setHomeButtonEnabled(true);
			}
		}

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setMessage(R.string.unfriend_confirm);
		dialogBuilder.setTitle(R.string.labelConfirm);
		dialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		});
		dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
				unfriend();
			}
		});

		unfriendDialog = dialogBuilder.create();

		populate();

		if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername()))
		{
			buildApiClient();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Home or up finishes this activity; any other item goes to the superclass.
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		// Location updates are removed only on the own profile, and only after the client has
		// connected. The cancel covers requests tagged "Profile": block, unblock, unfriend and
		// city update. The city list lookup is tagged with its own request object instead.
		super.onPause();

		if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername())
			&& locationUpdatesRequested)
		{
			removeLocationUpdates();
		}
		RequestManager.getInstance(this).cancelAll("Profile");
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		// Only code 7 is handled. A denial ends the flow with no further prompt.
		switch (requestCode)
		{
			case 7:
			{
				if (allGranted(grantResults))
				{
					requestLocation();
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// apiClient is non-null here because the same own-profile check guarded buildApiClient in
		// onCreate.
		if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername()))
		{
			apiClient.connect();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		try
		{
			// Disconnects only on the own profile, only when the client is connected, and only
			// after onConnected has run. An IllegalStateException from the client is printed so
			// that stopping can continue.
			if (AccountHelper.isCurrentUser(getApplicationContext(), getUsername())
					&& apiClient.isConnected() && locationUpdatesRequested)
			{
				apiClient.disconnect();
			}
		}
		catch (final IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Records the block event, shows the progress dialog, then queues the request tagged
	 * "Profile". blockCallback and blockFailureCallback both dismiss the same stored dialog.
	 */
	protected void blockUser()
	{
		progressDialog = new ProgressDialogFragment();

		progressDialog.show(getSupportFragmentManager(), "block_request_waiting");

		AnalyticsHelper.trackEvent(this, R.string.GA_Block);

		final Request request = new BlockUserCall(
			new BlockUserApi(profile.getUserName()),
			blockCallback(),
			blockFailureCallback()
		);

		request.setTag("Profile");

		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	protected ErrorCallback blockFailureCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(
					getActivity(),
					R.string.profile_blocked_failure
				);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				progressDialog.dismissDialog();
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * onError goes to showPhotoError with no response, which gives the generic failure message.
	 * onFailure only records analytics.
	 */
	protected ErrorCallback photoUpdateFailureCallback()
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				showPhotoError(null);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				AnalyticsHelper.trackEvent(getActivity(), R.string.GA_MyProfilePhotoUpdateFailed);
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * A successful response records the event and shows the success toast. Otherwise the response
	 * goes to showPhotoError, which picks the message from its error code.
	 */
	protected ResultCallback<AgeResponse> photoUpdateCallback()
	{
		return new ResultCallback<AgeResponse>()
		{

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}

			@Override
			public void onResult(final AgeResponse t)
			{
				if (t.success)
				{
					AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfilePhotoUpdateSuccess);
					ToastUtil.showToast(
						ProfileDetailActivity.this,
						getResources().getString(R.string.profile_photo_success)
					);
				}
				else
				{
					showPhotoError(t);
				}
			}
		};
	}

	protected abstract void openComments();

	protected abstract void openPhotos();

	protected abstract void onEditFabClick();

	protected abstract void onPictureClick();

	protected abstract void openProfileViewers();

	/**
	 * Resolves the type once from the profile and caches it. After that only applyTagIndicator
	 * changes it.
	 */
	protected ViewType getViewType()
	{
		if (viewType == null)
		{
			viewType = resolveViewType(getApplicationContext(), profile);
		}

		return viewType;
	}

	/**
	 * Continues with either fine or coarse permission; without both, it restarts the permission
	 * flow. It uses locationClient, so buildApiClient must have run first. A cached last location
	 * is used directly, and when there is none it falls back to one fresh update through
	 * requestLocationUpdates.
	 */
	public void requestLocation()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
			&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			checkLocationPermission();

			return;
		}

		locationClient.getLastLocation().addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<Location>()
		{
			@Override
			public void onSuccess(final Location location)
			{
				if (location != null)
				{
					onLocationChanged(location);
				}
				else
				{
					requestLocationUpdates();
				}
			}
		});
	}

	/**
	 * Only the newest fix in a batch is used; with three fixes, for example, index 2. An empty
	 * batch is ignored. When location is unavailable, a toast is shown and the request stays in
	 * place.
	 */
	LocationCallback locationCallback = new LocationCallback()
	{
		@Override
		public void onLocationResult(final LocationResult locationResult)
		{
			final List<Location> locations = locationResult.getLocations();

			if (locations.size() > 0)
			{
				final Location lastLocation = locations.get(locations.size() - 1);
				onLocationChanged(lastLocation);
			}
		}

		@Override
		public void onLocationAvailability(final LocationAvailability locationAvailability)
		{
			if (!locationAvailability.isLocationAvailable())
			{
				ToastUtil.showToast(
					ProfileDetailActivity.this,
					R.string.location_unavailable_error
				);
			}
		}
	};

	public String getUsername()
	{
		return profile.getUserName();
	}

	/**
	 * Convenience method to get a failure error callback
	 */
	public ErrorCallback editLocationErrorCallback()
	{
		// Used by the city list lookup. It overrides only onError, which shows the location error
		// toast.
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(
					getActivity(),
					R.string.profile_edit_location_error
				);
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * Convenience method to get a success callback
	 */
	public ResultCallback<CityList> cityListCallback()
	{
		// The city list result goes straight to showCityPicker.
		return new ResultCallback<CityList>()
		{
			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}

			@Override
			public void onResult(final CityList t)
			{
				showCityPicker(t);
			}
		};
	}

	/**
	 * Builds an explicit intent for ProfileViewDetails with no extras. onCreate reads
	 * "arg_profile", so the caller must add that extra before starting the activity.
	 */
	public static Intent createIntent(final Activity activity)
	{
		return new Intent(activity, ProfileViewDetails.class);
	}

	/**
	 * On failure it shows a toast and dismisses the progress dialog. On success it shows a toast
	 * and calls reloadProfile, which finishes this activity; the dialog is not dismissed
	 * explicitly on that path.
	 */
	protected ResultCallback<AgeResponse> unfriendCallback(final Activity activity)
	{
		return new ResultCallback<AgeResponse>()
		{
			@Override
			public Activity getActivity()
			{
				return activity;
			}

			@Override
			public void onResult(final AgeResponse response)
			{
				if (!response.success)
				{
					ToastUtil.showToast(
						ProfileDetailActivity.this,
						getString(R.string.profile_unfriend_error)
					);
					progressDialog.dismissDialog();

					return;
				}

				ToastUtil.showToast(
					ProfileDetailActivity.this,
					getString(R.string.profile_unfriend_success)
				);
				reloadProfile();
			}
		};
	}

	protected abstract void onPhotoClicked(IGetUserPhotos.Photo photo, Activity activity);

	/**
	 * onError shows the photo failure toast, and onFailure only records analytics.
	 */
	protected ErrorCallback coverPhotoFailureCallback(final IGetUserPhotos.Photo photo)
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(
					ProfileDetailActivity.this,
					getResources().getString(R.string.profile_photo_failed)
				);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfileCoverPhotoUpdateFailed);
			}

			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}
		};
	}

	/**
	 * On a result it records analytics, shows a toast and redraws the cover from the URL of the
	 * photo passed in when this callback was built.
	 */
	protected ResultCallback<CoverPhotoResult> coverPhotoCallback(final IGetUserPhotos.Photo photo)
	{
		return new ResultCallback<CoverPhotoResult>()
		{
			@Override
			public Activity getActivity()
			{
				return ProfileDetailActivity.this;
			}

			@Override
			public void onResult(final CoverPhotoResult result)
			{
				AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfileCoverPhotoSuccess);
				ToastUtil.showToast(
					ProfileDetailActivity.this,
					getResources().getString(R.string.profile_photo_success)
				);

				showCoverPhoto(photo.url);
			}
		};
	}

	/**
	 * If ImageFileUtil throws a ClassCastException, it falls back to the Play services
	 * ImageManager, loading the URL parsed as a Uri into the same view.
	 */
	private void showCoverPhoto(final String coverPhoto)
	{
		log.info("coverPhoto = %s", coverPhoto);

		try
		{
			ImageFileUtil.loadImage(this, coverPhoto, coverImage);
		}
		catch (ClassCastException e)
		{
			ImageManager.create(getApplicationContext()).loadImage(coverImage, Uri.parse(coverPhoto));
		}
	}

	/**
	 * Only the own profile gets a tappable status, which opens the status edit dialog, plus an
	 * edit icon at the end of the text. Other profiles show read-only text.
	 */
	private void showStatus(final String status)
	{
		final TextView tvStatus = (TextView) findViewById(R.id.profile_detail_status_feeling);

		tvStatus.setText(status);

		if (getViewType() == ViewType.VIEW_OWN_PROFILE)
		{
			tvStatus.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_UpdateStatus);

					/** open the status edit dialog */
					final StatusDialogFragment dialog = new StatusDialogFragment();

					dialog.show(getSupportFragmentManager(), "status");
				}
			});

			tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_status_profil_edit, 0);
		}
	}

	/**
	 * Checks in priority order. A null profile gives other, and the own user gives own whatever
	 * its flags say. Blocked wins over friend. A sent request counts only while the user is not
	 * yet a friend; after that comes friend, and otherwise other. For example, friend true and
	 * blocked true gives VIEW_BLOCKED_PROFILE, and request sent with friend true gives
	 * VIEW_FRIEND_PROFILE.
	 */
	public static ViewType resolveViewType(final Context context, final IGetProfileEx.Profile profile)
	{
		if (profile == null)
		{
			return ViewType.VIEW_OTHER_PROFILE;
		}

		if (AccountHelper.isCurrentUser(context, profile.getUserName()))
		{
			return ViewType.VIEW_OWN_PROFILE;
		}
		else if (profile.isBlocked())
		{
			return ViewType.VIEW_BLOCKED_PROFILE;
		}
		else if (profile.isFriendRequestSent() && !profile.isFriend())
		{
			return ViewType.VIEW_FRIEND_ON_HOLD_PROFILE;
		}
		else if (profile.isFriend())
		{
			return ViewType.VIEW_FRIEND_PROFILE;
		}

		return ViewType.VIEW_OTHER_PROFILE;
	}

	/**
	 * Makes vType the cached view type when it differs, so later getViewType calls match what is
	 * shown. If the tag view is missing it returns before updating the cache. The own and other
	 * types reach the default branch and hide the tag.
	 */
	private void applyTagIndicator(final ViewType vType)
	{
		final TextView tag = (TextView) findViewById(R.id.profile_detail_tag_indicator);

		if (tag == null)
		{
			log.warn("No access to the tag Indicator");

			return;
		}

		if (!getViewType().equals(vType))
		{
			log.info("the current profile have changed his type to %s", vType.name());
			viewType = vType;
		}

		tag.setVisibility(View.VISIBLE);

		switch (vType)
		{
			case VIEW_FRIEND_PROFILE:
				tag.setText(R.string.profile_detail_tag_indicator_friend);
				tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
				tag.setBackgroundResource(R.drawable.profile_detail_tag_indicator_friend_bg);
				break;
			case VIEW_FRIEND_ON_HOLD_PROFILE:
				tag.setText(R.string.profile_detail_tag_indicator_friend_already_sent);
				tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_add_white_24dp, 0, 0, 0);
				tag.setBackgroundResource(R.drawable.profile_detail_tag_indicator_requested_friend_bg);
				break;
			case VIEW_BLOCKED_PROFILE:
				tag.setText(R.string.profile_detail_tag_indicator_blocked);
				tag.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_white_24dp, 0, 0, 0);
				tag.setBackgroundResource(R.drawable.profile_detail_tag_indicator_blocked_bg);
				break;
			default:
				tag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnected(final Bundle state)
	{
		// Only after the connection does tapping the location line start the location flow.
		// ClickListener delivers the taps through onThrottledClick.
		locationUpdatesRequested = true;

		findViewById(R.id.profile_detail_location).setOnClickListener(new ClickListener()
		{
			@Override
			public void onThrottledClick(final View v)
			{
				AnalyticsHelper.trackEvent(ProfileDetailActivity.this, R.string.GA_MyProfileUpdateLocation);
				checkLocationPermission();
			}
		});
	}

	/**
	 * onError shows the unfriend error toast, and onFailure dismisses the progress dialog that
	 * unfriend stored.
	 */
	protected ErrorCallback unfriendErrorCallback(final Activity activity)
	{
		return new ErrorCallback()
		{
			@Override
			public void onError(final VolleyError error, final int requestId)
			{
				ToastUtil.showToast(
					ProfileDetailActivity.this,
					getString(R.string.profile_unfriend_error)
				);
			}

			@Override
			public void onFailure(final VolleyError error, final int requestId)
			{
				progressDialog.dismissDialog();
			}

			@Override
			public Activity getActivity()
			{
				return activity;
			}
		};
	}

	/**
	 * Switches the screen to the pending state without changing the profile's flags.
	 * applyTagIndicator updates the cached type so later reads agree with the screen.
	 */
	@Override
	public void onSuccess(final HashMap<String, String> map)
	{
		AnalyticsHelper.trackEvent(this, R.string.GA_SendFriendRequestSuccess);
		applyViewType(ViewType.VIEW_FRIEND_ON_HOLD_PROFILE);
		ToastUtil.showToast(this, getString(R.string.send_friend_request_success));
	}

	@Override
	public void onFailure(final HashMap<String, String> errorMessages, final int statusCode)
	{

	}

	/**
	 * A null response or an errorCode other than 200 gives the generic failure message. An
	 * unsuccessful response whose errorCode is 200 gives the private-photo message. For example,
	 * photoUpdateFailureCallback passes null and gets the generic message.
	 */
	private void showPhotoError(final BaseResponse resp)
	{
		if (resp == null || resp.errorCode != 200)
		{
			ToastUtil.showToast(
				this,
				getResources().getString(R.string.profile_photo_failed)
			);
		}
		else
		{
			ToastUtil.showToast(
				ProfileDetailActivity.this,
				getResources().getString(R.string.profile_photo_failed_private)
			);
		}
	}

	private void applyViewType(final ViewType type)
	{
		// Runs first so the cached view type matches the type being applied before the buttons are
		// set.
		applyTagIndicator(type);

		// Handle the fab button
		final FloatingActionButton editFAB =
				(FloatingActionButton) findViewById(R.id.profile_detail_fab_specific_action);

		// For other users' profiles, the behavior and anchor are cleared before hiding so the
		// coordinator layout no longer drives the button's position or visibility through them.
		// Only the own profile gets the edit click handler.
		if (type != ViewType.VIEW_OWN_PROFILE)
		{
			final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) editFAB.getLayoutParams();
			params.setBehavior(null);
			params.setAnchorId(View.NO_ID);

			editFAB.setLayoutParams(params);

			editFAB.setVisibility(View.GONE);
		}
		else
		{
			editFAB.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					onEditFabClick();
				}
			});
		}

		final FloatingActionButton action =
				(FloatingActionButton) findViewById(R.id.profile_detail_fab_main_action);

		final View cardHolder = findViewById(R.id.profile_detail_see_who_viewed_your_profile);

		// Own profile: main button hidden, with the viewers card added for VIP accounts. Friend:
		// mail button. Pending or blocked: hidden. Other: add-friend button that opens the request
		// dialog.
		switch (type)
		{
			case VIEW_OWN_PROFILE:
				action.setVisibility(View.GONE);

				// The viewers card is only ever made visible here; nothing in this method hides it
				// for other types.
				if (profile.isVip())
				{
					cardHolder.setVisibility(View.VISIBLE);
					cardHolder.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(final View view)
						{
							openProfileViewers();
						}
					});
				}
				break;
			case VIEW_FRIEND_PROFILE:
				action.setVisibility(View.VISIBLE);
				action.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_white_24dp));
				action.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						openAirmail();
					}
				});
				break;
			case VIEW_FRIEND_ON_HOLD_PROFILE:
				action.setVisibility(View.GONE);
				break;
			case VIEW_BLOCKED_PROFILE:
				action.setVisibility(View.GONE);
				break;
			case VIEW_OTHER_PROFILE:
				action.setVisibility(View.VISIBLE);
				action.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
				action.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						showAddFriendDialog();
					}
				});
				break;
			default:
				break;
		}

		// Rebuilds the options menu so it reflects the newly applied type.
		invalidateOptionsMenu();
	}

	@Override
	public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset)
	{
		final float actionbarHeight = appBarLayout.getTotalScrollRange();

		// Fraction of the scroll range used so far. For a range of 400, an offset of -280 gives
		// 0.7 and shows the title, while -200 gives 0.5 and hides it. With a range of 0 and an
		// offset of 0, the float division gives NaN, the comparison fails and the title stays
		// invisible.
		float diff = Math.abs(verticalOffset) / actionbarHeight;

		// The title bar will appear a little bit before the scroll ends
		final float edge = 0.65f;

		if (diff >= edge)
		{
			usernameTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			usernameTitle.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void changeTitle(final CharSequence title)
	{

	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult)
	{
		log.warn("failed");
	}

	/**
	 * Method to update location.
	 */
	@Override
	public void onLocationChanged(final Location location)
	{
		// send lat and lon to backend
		final double lat = location.getLatitude();
		final double lon = location.getLongitude();
		// Every fix, cached or fresh, leads to a city list lookup and then the picker.
		updateLocation(lat, lon);
		log.info("location changed");
	}

	public static boolean allGranted(final int[] grantResults)
	{
		// True only when there is at least one result and the first one is granted. An empty
		// array, which can come from a cancelled request, gives false.
		return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Sends the coordinates to the backend and shows the matching cities.
	 */
	public void updateLocation(final double lat, final double lon)
	{
		// GET request built from the coordinates; its success opens the picker and its failure
		// shows the location error.
		final Request<CityList> request = new CityListVolleyRequest(Request.Method.GET,
				new CityListRequest(lat, lon),
				cityListCallback(),
				editLocationErrorCallback());

		// Tagged with the request object itself, not "Profile".
		request.setTag(request);

		RequestManager.getInstance(getApplicationContext())
				.add(request);
	}

	public void showCityPicker(final CityList cityList)
	{
		final com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);

		builder.title("Select a City");
		// No item is preselected because the index is -1. The chosen index is used to read
		// cityIds, so cityIds must line up item for item with cityNames.
		builder.items(cityList.cityNames);
		builder.itemsCallbackSingleChoice(-1, new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice()
		{
			@Override
			public boolean onSelection(final com.afollestad.materialdialogs.MaterialDialog dialog, final View view, final int which, final CharSequence text)
			{
				if (which != -1)
				{
					sendCityUpdate(cityList.cityIds[which]);
				}

				return true;
			}
		});
		builder.positiveText("done");
		builder.show();
	}

	public void sendCityUpdate(final String cityID)
	{
		// Sets the profile field named by the PF_cityex string to the chosen city id. The request
		// is tagged "Profile", and its success callback reloads the screen.
		final Request request = new SetProfileRequest(
				new SetProfileApi(getString(R.string.PF_cityex), cityID),
				locationUpdateCallback(),
				locationUpdateErrorCallback()
		);

		request.setTag("Profile");

		RequestManager.getInstance(getApplicationContext()).add(request);
	}

	/**
	 * Declared non-static so its click handler can reach onPhotoClicked. bind stores the photo as
	 * the image view's tag and reads it back on click, so a tap always uses the most recently
	 * bound photo.
	 */
	public class PhotoViewHolder extends ListItemHolder
	{

		public NetworkImageView photoView;
		public Activity activity;

		PhotoViewHolder(final Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void bindViews(final View view)
		{
			photoView = (NetworkImageView) view.findViewById(R.id.profile_detail_photo);
			view.setTag(this);
		}

		@Override
		public void bind(final int position, final Object data)
		{
			final IGetUserPhotos.Photo photo = (IGetUserPhotos.Photo) data;

			ImageFileUtil.loadImage(activity, photo.url, photoView);
			photoView.setTag(photo);

			photoView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View view)
				{
					final IGetUserPhotos.Photo photo = (IGetUserPhotos.Photo) view.getTag();
					onPhotoClicked(photo, activity);
				}
			});
		}

		@Override
		public int getLayoutId(final Object data)
		{
			return R.layout.list_item_profile_detail_photo;
		}
	}

	/**
	 * View Holder class for comments
	 */
	public static class CommentViewHolder extends ListItemHolder
	{
		public Context context;
		public ImageView userImage;
		public TextView usernameView;
		public TextView dateView;
		public TextView textView;
		public ImageView deleteButton;

		public CommentViewHolder(final Context context)
		{
			this.context = context;
		}

		@Override
		public void bindViews(final View view)
		{
			userImage = (ImageView) view.findViewById(R.id.comment_user_image);
			usernameView = (TextView) view.findViewById(R.id.comment_username);
			textView = (TextView) view.findViewById(R.id.comment_text);
			dateView = (TextView) view.findViewById(R.id.comment_date);
			deleteButton = (ImageView) view.findViewById(R.id.comment_delete);

			view.setTag(this);
		}

		@Override
		public void bind(final int position, final Object data)
		{
			final IGetProfileEx.Comment item = (IGetProfileEx.Comment) data;

			ImageFileUtil.displayProfileImage(item.posterUserName, item.photoFile, item.photoFolder, userImage);

			usernameView.setText(item.posterUserName);
			textView.setText(item.message);

			// The delete button is always hidden in this view.
			deleteButton.setVisibility(View.GONE);
			// The raw postDate is kept and shown if relative formatting throws ParseException.
			String date = item.postDate;

			try
			{
				date = RelativeTimeFormatter.getInstance().formatRelativeTime(context, item.postDate);
			}
			catch (final ParseException e)
			{
				e.printStackTrace();
			}

			dateView.setText(date);
		}

		@Override
		public int getLayoutId(final Object data)
		{
			return R.layout.list_item_comment;
		}

	}

	/**
	 * The various view that could be asoociated with a profile
	 */
	enum ViewType
	{
		VIEW_OWN_PROFILE,         // The current user view
		VIEW_FRIEND_PROFILE,      // A friend of the current user
		VIEW_FRIEND_ON_HOLD_PROFILE, // The current user sent a friend request to this view
		VIEW_BLOCKED_PROFILE,   // Blocked by the current user
		VIEW_OTHER_PROFILE    // Default view
	}

}
