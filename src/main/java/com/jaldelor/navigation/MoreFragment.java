/*
 * Shows the signed-in user's profile (image, username and status) above a menu of entries that
 * open other screens or external links. On resume it binds the profile cached in IGetProfileEx,
 * or, when none is cached, queues a Volley profile request whose success callback caches the
 * profile and then binds it. Tapping the status field opens a StatusDialogFragment that targets
 * this fragment. Its result arrives in onActivityResult, which merges the new status fields into
 * the cached profile and hides the keyboard. The view fields are assigned in onCreateView, and
 * bindProfile writes to them.
 */
package com.jaldelor.navigation;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.chat.ChatRooms;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.fragments.StatusDialogFragment;
import com.jaldelor.forum.ForumActivity;
import com.jaldelor.friendfeeds.activity.FriendFeeds;
import com.jaldelor.friends.Friends;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.settings.activity.Settings;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.AirGProfileImageView;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {
	
	/**
	 * Serves both as the logger name and as the Volley tag on the profile request.
	 */
	private static final String TAG = MoreFragment.class.getSimpleName();
	/**
	 * Links the status dialog started from the feeling field to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE = 9090;
	private TextView usernameView;
	private EditText feelingView;
	private AirGProfileImageView profileImage;
	private final Logger logger = LoggerFactory.getLogger(TAG);

	// The instance is created but not kept.
	{
		new ProgressDialogFragment();
	}
	
	/**
	 * Uses the account name as the user id, both in the profile URL and as the requested user.
	 * With no account, only an error is logged, nothing is queued and the views keep whatever they
	 * showed before.
	 */
	private void loadProfile() {
		final Account account = AccountHelper.getAccount(getActivity());
		
		if (account != null) {
			final String myUserId = account.name;
			
			final Request profileRequest = new IGetProfileEx.ProfileRequest(
					new IGetProfileEx.ProfileUrl(myUserId),
					myUserId,
					IGetProfileEx.ProfileLabels.getInstance(getActivity()),
					createProfileCallback(),
					createErrorCallback()
			);

			// Volley can cancel queued requests by this tag.
			profileRequest.setTag(TAG);
			RequestManager.getInstance(getContext()).getRequestQueue().add(profileRequest);
		}
		else {
			logger.error("account null");
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is cached in IGetProfileEx between calls, so a screen that returns after a
		// successful load binds it at once without a new request.
		final IGetProfileEx.Profile profile = IGetProfileEx.getCurrentProfile();

		if (profile == null) {
			loadProfile();
		}
		else {
			bindProfile(profile);
		}
	}

	public MoreFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.trackScreen(getActivity(), "More");
	}
	
	/**
	 * The status code argument is ignored, and every error shows the same toast. getString needs
	 * the fragment to be attached, which is why the activity check comes first.
	 */
	public ErrorCallback createErrorCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError requestError, int agent) {
	            if (MoreFragment.this.getActivity() != null) {
	                ToastUtil.showToast(MoreFragment.this.getActivity(), getString(R.string.auth_error_load_profile));
	            }
			}
			
			@Override
			public Fragment getFragment() {
				return MoreFragment.this;
			}
			
			@Override
			public Activity getActivity() {
				return MoreFragment.this.getActivity();
			}
		};
	}

	/**
	 * On success, the profile is stored as the current one before it is bound, so later onResume
	 * calls bind it from the cache. An unsuccessful response shows the same toast as a network
	 * error. Neither branch does anything once the fragment is detached.
	 */
	public ResultCallback<IGetProfileEx.ProfileResponse> createProfileCallback() {
		return new ResultCallback<IGetProfileEx.ProfileResponse>() {
			@Override
			public Activity getActivity() {
				return MoreFragment.this.getActivity();
			}

			@Override
			public void onResult(IGetProfileEx.ProfileResponse response) {
				if (response.success) {
					if (MoreFragment.this.getActivity() != null) {
						IGetProfileEx.setCurrentProfile(response.profile);
						bindProfile(response.profile);
					}
				}
				else if (MoreFragment.this.getActivity() != null) {
					ToastUtil.showToast(MoreFragment.this.getActivity(), getString(R.string.auth_error_load_profile));
				}
			}

			@Override
			public Fragment getFragment() {
				return MoreFragment.this;
			}
		};
	}

	/**
	 * Shared by every menu row. It maps the clicked view id to an Intent, and a null Intent means
	 * nothing is started.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			logger.debug("onClick item: %s", v.getId());
			final FragmentActivity activity = getActivity();

			// Every branch below needs a live activity to build its Intent or resolve strings.
			if (activity == null)
				return;

			Intent intent;
			switch (v.getId()) {
			case R.id.fragment_navigation_more_profile:
				// Without an account no profile screen is opened.
				final Account account = AccountHelper.getAccount(activity);
				intent = account != null ? ProfileFetcher.createIntent(activity, account.name) : null;
				break;
			case R.id.fragment_navigation_more_friends:
				intent = new Intent(activity, Friends.class);
				break;
			case R.id.fragment_navigation_more_chat:
				intent = ChatRooms.createIntent(activity);
				break;
			case R.id.fragment_navigation_more_feed:
				intent = FriendFeeds.newIntent(activity);
				break;
			case R.id.fragment_navigation_more_forum:
				intent = ForumActivity.createIntent(activity);
				break;
			case R.id.fragment_navigation_more_settings:
				intent = Settings.createIntent(activity);
				break;				
			case R.id.fragment_navigation_more_other_app:
				intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(getString(R.string.link_airgames)));
			    break;
			// getPackageInfo throws when the named package is not installed, which leads to the
			// catch and the web link. If the package exists but no activity can handle the app
			// link, the web link is used as well.
			case R.id.fragment_navigation_more_facebook:
			    try {
			        PackageManager pm = getContext().getPackageManager();
			        pm.getPackageInfo("com.facebook.katana", 0);
			        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_facebook_app)));
			        List<ResolveInfo> activities = pm.queryIntentActivities(fb,0);
			        if(activities.size() == 0) {
			            fb = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_facebook)));
			        }

			        intent = fb;

			    } catch (Exception e) {
					// Any exception, including a missing package, falls back to the plain web
					// link.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_facebook))); 
			    }
			    break;
			case R.id.fragment_navigation_more_twitter:
				intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(getString(R.string.link_twitter))); 
				break;
			case R.id.fragment_navigation_more_help:
				intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse(getString(R.string.link_support))); 
				break;
			default:
				logger.debug("click not identified");
				intent = null;
				break;
			}

			// The Intent is null for the profile row without an account and for unknown ids.
			if (intent != null)
				startActivity(intent);
		}
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_more, container, false);
        root.findViewById(R.id.fragment_navigation_more_profile).setOnClickListener(clickListener);
        
        profileImage = (AirGProfileImageView) root.findViewById(R.id.fragment_navigation_more_profile_image);
        
        usernameView = (TextView) root.findViewById(R.id.fragment_navigation_more_profile_username);
        feelingView = (EditText) root.findViewById(R.id.fragment_navigation_more_profile_feeling);
        // Not focusable but clickable, so a tap opens the status dialog instead of editing in
        // place. The text changes only through the dialog result.
        feelingView.setFocusable(false);
        feelingView.setClickable(true);
        feelingView.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		feelingView.setCursorVisible(false);
        		StatusDialogFragment statusDialog = new StatusDialogFragment();
        		// The target fragment and REQUEST_CODE route the dialog's result back to
        		// onActivityResult here.
        		statusDialog.setTargetFragment(MoreFragment.this, REQUEST_CODE);
        		statusDialog.show(getActivity().getSupportFragmentManager(), "status");
        	}
        });
        
        root.findViewById(R.id.fragment_navigation_more_friends).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_chat).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_feed).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_forum).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_settings).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_other_app).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_facebook).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_twitter).setOnClickListener(clickListener);
        root.findViewById(R.id.fragment_navigation_more_help).setOnClickListener(clickListener);
		// Hides the host's tabs while this screen is shown.
		ToastUtil.hideTabs(getActivity());
        return root;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	if (requestCode == REQUEST_CODE){
			// The new status fields are merged into the cached profile, or the profile is loaded if
			// none is cached.
			if (resultCode == Activity.RESULT_OK){
				// A raw list of new status fields taken from the "new_status" extra and passed
				// unchanged to addFields.
				ArrayList nFields = data.getParcelableArrayListExtra("new_status");
				IGetProfileEx.Profile profile = IGetProfileEx.getCurrentProfile();

				if (profile == null) {
					loadProfile();
				}
				else {
					// Mutates the cached profile in place, so the new status also appears on later
					// resumes without a reload.
					profile.addFields(nFields);
					bindProfile(profile);
				}
			}
			// The keyboard is hidden after both a confirmed and a cancelled dialog.
			if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
				Activity activity = getActivity();
				if (activity != null){
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(feelingView.getWindowToken(), 0);
				}
			}
    	}
    }

    /**
     * A null profile is ignored.
     */
    private void bindProfile(IGetProfileEx.Profile profile) {
		// Skips binding when the fragment has no activity or isRemoving() is true, since the views may no
		// longer be usable then.
		if (profile != null && getActivity() != null && !isRemoving()) {
                profileImage.loadProfileImage(getActivity(), profile.getUserName(), true);
                usernameView.setText(profile.getUserName());
                feelingView.setText(profile.getStatus());
    	}
    }
}
