/*
 * Hosts the privacy settings fragment and opens the about, terms, privacy policy or sign-out
 * section through showSection, which builds one SettingsItem per section, tracks a screen view
 * with its title and runs it. Back, and the home menu item, save when the back stack is empty: the
 * fragment builds a SetPermissionRequest, saveSettings queues it, and the activity finishes only
 * from the save callbacks. Sign-out queues a LogoutRequest whose success and failure paths both
 * reach removeAccount, whose callback starts Login and finishes this activity.
 */
package com.jaldelor.settings.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.account.BadgeCountsResponse;
import com.jaldelor.api.account.LogoutParams;
import com.jaldelor.api.account.LogoutRequest;
import com.jaldelor.api.account.SetPermissionNetRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.login.activity.Login;
import com.jaldelor.settings.fragment.AboutFragment;
import com.jaldelor.settings.fragment.PrivacyPolicyFragment;
import com.jaldelor.settings.fragment.PrivacySettingsFragment;
import com.jaldelor.settings.fragment.TermsFragment;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

public class Settings extends BaseActivity implements Uppable {

	/**
	 * Sections that showSection can open; each maps to exactly one SettingsItem subclass.
	 */
	public enum Section {
		ABOUT, TERMS_AND_CONDITIONS, PRIVACY_POLICY, SIGN_OUT
	};

	private static String TAG = Settings.class.getSimpleName();

	/**
	 * Container handed to each item's transaction; the constructor sets it to
	 * R.id.single_fragment, the same id onBackPressed reads its fragment from.
	 */
	protected int containerId;

	public Settings() {
		LoggerFactory.getLogger(TAG);
		containerId = R.id.single_fragment;
	}

	/**
	 * One settings action: subclasses fill title from a string resource in their constructors, and
	 * execute ignores its context argument, working on the enclosing activity instead.
	 */
	private abstract class SettingsItem {
		public String title;

		public abstract void execute(Context context);

		public String getTitle() {
			return title;
		}
	}

	private class AboutItem extends SettingsItem {

		public AboutItem() {
			this.title = getResources().getString(R.string.labelAbout);
		}

		@Override
		public void execute(Context context) {
			// The title serves as the action bar title and as the string handed to both ft.replace and
			// ft.addToBackStack.
			String tag = title;
			changeTitle(tag);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(containerId, AboutFragment.newInstance(), tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	private class TermsItem extends SettingsItem {

		public TermsItem() {
			this.title = getResources().getString(
					R.string.labelTermsAndConditions);
		}

		@Override
		public void execute(Context context) {
			String tag = title;
			changeTitle(getResources().getString(
					R.string.labelTermsAndConditions));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(containerId, TermsFragment.newInstance(Settings.this), tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	private class PrivacyItem extends SettingsItem {

		public PrivacyItem() {
			this.title = getResources().getString(R.string.labelPrivacy);
		}

		@Override
		public void execute(Context context) {
			String tag = title;
			changeTitle(getResources().getString(R.string.labelPrivacy));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(containerId, PrivacyPolicyFragment.newInstance(Settings.this), tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
	}

	private class SignOutItem extends SettingsItem {

		public SignOutItem() {
			this.title = getResources().getString(R.string.labelSignOut);
		}

		@Override
		public void execute(Context context) {

			// Tracked before the request is queued, so the event is recorded even if logout never
			// completes.
			AnalyticsHelper.trackEvent(Settings.this,
					R.string.GA_SettingsSignOut);

			// Success goes to createSignOutCallback and errors to createLogoutCallback; both end
			// in removeAccount, except ErrorCallback.onError, which does nothing.
			Request requestObject = new LogoutRequest(new LogoutParams(),
					createSignOutCallback(), createLogoutCallback());

			requestObject.setTag(title);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(requestObject);
		}
	}

	private ErrorCallback createLogoutCallback() {
		return new ErrorCallback() {
			@Override
			public Activity getActivity() {
				return Settings.this;
			}

			@Override
			public void onError(final VolleyError result, final int responseCode) {
				// do nothing
			}

			// A failed logout still removes the local account, so sign-out goes ahead on the
			// device.
			@Override
			public void onFailure(final VolleyError result, final int responseCode) {
				removeAccount(getActivity());
			}
		};
	}

	private ResultCallback<BadgeCountsResponse> createSaveSuccessCallback() {
		return new ResultCallback<BadgeCountsResponse>() {
			@Override
			public Activity getActivity() {
				return Settings.this;
			}

			@Override
			public void onResult(final BadgeCountsResponse result) {
				AnalyticsHelper.trackEvent(Settings.this,
						R.string.GA_SettingsSaveSuccess);
				finish();
			}
		};
	}

	private ResultCallback<AgeResponse> createSignOutCallback() {

		return new ResultCallback<AgeResponse>() {
			@Override
			public Activity getActivity() {
				return Settings.this;
			}

			@Override
			public void onResult(final AgeResponse result) {
				// The account is removed whatever result.success holds.
				final boolean bReturn = result.success;
				removeAccount(Settings.this);
			}
		};
	}

	@Override
	public void enableUpNavigation() {
		// do nothing!
	}

	@Override
	public void onBackPressed() {
		// When the back stack is empty, back does not leave directly: the single_fragment fragment's
		// settings are built and saved, and finishing waits for the save callbacks; otherwise only
		// popBackStack() runs and nothing is saved.
		if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
			PrivacySettingsFragment f;
			try {
				f = PrivacySettingsFragment.class.cast(getSupportFragmentManager().findFragmentById(R.id.single_fragment));

				com.jaldelor.api.account.SetPermissionRequest request = f.buildSettings();
				if (request == null || AccountHelper.getAccount(this) == null) { finish(); return; } // nothing was read or no account, so nothing is saved over the server's values
				saveSettings(request);
			} catch (final ClassCastException e) {
				ToastUtil.showToast(this, "bad fragment cast");
			}
		} else {
			getSupportFragmentManager().popBackStack();
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Up is routed through the same path as back, so it also triggers the save.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RequestManager manager = RequestManager.getInstance(getApplicationContext());
		// Cancels by TAG, the string saveSettings passes to requestObject.setTag, whenever the activity
		// stops.
		manager.cancelAll(TAG);
	}

	@Override
	protected Fragment createFragment() {
		return PrivacySettingsFragment.newInstance();
	}

	protected ErrorCallback createSaveFailureCallback() {
		return new ErrorCallback() {
			// onError only shows a toast and leaves the activity open; onFailure tracks the
			// failure and finishes instead.
			@Override
			public void onError(final VolleyError result, final int responseCode) {
				final Activity activity = getActivity();
				if (null != activity) {
					ToastUtil.showToast(activity,
							R.string.privacy_settings_error);
				}
			}

			@Override
			public void onFailure(final VolleyError result, final int responseCode) {
				final Activity activity = getActivity();
				if (null != activity) {
					AnalyticsHelper.trackEvent(activity,
							R.string.GA_SettingsSaveFailed);
					finish();
				}
			}

			@Override
			public Activity getActivity() {
				return Settings.this;
			}
		};
	}

	/**
	 * Create an intent to launch this activity
	 * 
	 * @param context
	 *            the context with which to launch this activity
	 * @return an Intent to launch this activity
	 */
	public static Intent createIntent(final Context context) {
		return new Intent(context, Settings.class);
	}

	/**
	 * Save the given setting request to the settings request server.
	 * 
	 * @param propertySettings
	 *            the profile settings to persist for this user
	 */
	public void saveSettings(
			final com.jaldelor.api.account.SetPermissionRequest propertySettings) {

		AnalyticsHelper.trackEvent(this, R.string.GA_SettingsSave);

		Account account = AccountHelper.getAccount(this);
		// Without an account nothing is queued and no callback runs; onBackPressed finishes
		// itself in that case.
		if (account != null) {
			final Request requestObject = new SetPermissionNetRequest(
					propertySettings, createSaveSuccessCallback(),
					createSaveFailureCallback());

			requestObject.setTag(TAG);
			RequestManager.getInstance(getApplicationContext()).getRequestQueue()
					.add(requestObject);
		}
	}

	public void showSection(Section section) {

		SettingsItem item;
		switch (section) {
		case SIGN_OUT:
			item = new SignOutItem();
			break;
		case PRIVACY_POLICY:
			item = new PrivacyItem();
			break;
		case TERMS_AND_CONDITIONS:
			item = new TermsItem();
			break;
		case ABOUT:
			item = new AboutItem();
			break;
		default:
			// Reached by no current enum constant, since each has a case.
			return;
		}

		// The screen name becomes the activity class name, a tilde and the item title, e.g.
		// Settings~ followed by the labelAbout string for ABOUT.
		AnalyticsHelper.trackScreen(this, item.getTitle());

		item.execute(getApplicationContext());
	}

	private class RemoveAccountCallback
			extends
			com.jaldelor.authenticator.AccountHelper.AccountRemovalCallback {

		public RemoveAccountCallback(Activity act) {
			super(act);
		}

		@Override
		public void run(AccountManagerFuture<Boolean> future) {

			// The base removal handling runs first; then Login starts and this activity finishes,
			// so back from Login does not return here.
			super.run(future);

			Intent signInIntent = Login.createIntent(Settings.this);
			startActivity(signInIntent);

			finish();
		}
	};

	protected void removeAccount(Activity act) {

		AccountManager accountMgr = AccountManager.get(act);
		Account account = AccountHelper.getAccount(act);
		// No account means no removal and no callback, so the user stays on this screen.
		if (account != null) {
			accountMgr.removeAccount(account,
					new RemoveAccountCallback(this), null);
		}
	}
}
