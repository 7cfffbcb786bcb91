/*
 * Runs the sign-in screen for an Android account authenticator. It first tries a silent login: an
 * existing device account, then a cached Facebook token, and otherwise it picks a Google account
 * and fetches a Google ID token before showing the username/password form. Every login request is
 * posted to the shared request queue with the tag "Authentication". On success, any prior account
 * is removed, the new account and token are stored, and the profile is loaded, which may need a
 * date-of-birth step before the screen finishes. Fields such as username and facebookToken are
 * written by one step and read by later callbacks, so the order of calls matters.
 */
package com.jaldelor.login.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.api.ApiHelper;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.LoginApi;
import com.jaldelor.api.account.LoginRequest;
import com.jaldelor.api.account.LoginResponse;
import com.jaldelor.api.account.ProfileRequest;
import com.jaldelor.api.account.TokenAuthRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.facebook.FacebookPermissions;
import com.jaldelor.fragments.ProgressDialogFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.settings.activity.TandC;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can change the logo, the title and the failure analytics event through logoRes,
 * titleRes and errorMessageRes, and keep the rest of the flow.
 */
public class Login extends AccountAuthenticatorActivity {

	/**
	 * username is the name last typed, restored or read from the device account; every error
	 * format uses it and loginWithUsername requires it to be non-empty.
	 */
	protected String username, password;

	protected static final Logger log = LoggerFactory.getLogger("Authentication");

	protected Button             createAccountButton;
	protected Button             signupTermsButton;
	protected TextView			 forgotPasswordView;
	protected Button loginButton;
	protected EditText usernameField, passwordField;
	protected View loginForm;
	protected Dialog progressDialog;
	/**
	 * Set only by loginWithFacebook; the Facebook error callback passes it on to SignUp.
	 */
	protected AccessToken facebookToken;

    protected TextInputLayout usernameLayout, passwordLayout;

	protected ProgressBar preloadProgress;
	protected ImageButton preloadRetryButton;
	/**
	 * Replaced by a new task each time a Google token fetch starts.
	 */
	private GoogleTokenTask googleTokenTask;
	/**
	 * Read on a background thread by GoogleTokenTask, so it must be set before the task is
	 * executed.
	 */
	private String googleAccountName;
	/**
	 * Read from the launching intent; finishLogin uses it to choose between returning a result and
	 * opening the main screen.
	 */
	private boolean autoReLogin;
	/**
	 * Records whether a cached Facebook token existed at the last tryFacebookLogin; it only
	 * changes what is logged on error.
	 */
	private boolean facebookTokenPresent = false;
	LoginButton facebookLogin;
	private CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews(getIntent());

		AnalyticsHelper.trackScreen(this, null);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		setTitle(getString(titleRes()));
		toolbar.setLogo(logoRes());

		// restore the username
		if(savedInstanceState != null && username == null)
			username = savedInstanceState.getString("username");

		autoReLogin = getIntent().getBooleanExtra("auto-re-login", false);

		// initViews always leaves the form GONE, so auto-login starts on every creation; the form
		// is shown only after a Google token arrives.
		if(loginForm != null && loginForm.getVisibility() == View.GONE) {
			tryAutoLogin();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	protected int logoRes() { return R.drawable.ic_login_white_lrg; }
	protected int titleRes() { return R.string.labelLogin; }
	protected int errorMessageRes() { return R.string.GA_LogInError; }

	/**
	 * With validate false the activity just finishes with whatever result was set before. In
	 * auto-re-login mode a success only sets RESULT_OK for the caller; otherwise it opens the main
	 * screen.
	 */
	private void finishLogin(boolean validate) {
		if(autoReLogin) {
			if(validate)
				setResult(Activity.RESULT_OK);
		}
		else {
			if(validate)
				goToMain();
		}

		finish();
	}

	protected void reportLoginFailure(String message) {
		// The same message text is sent as the analytics clientErrorCode and shown as a toast.
		final HashMap<String, String> params = new HashMap<String,String>();
		params.put("success", "no");
		params.put("clientErrorCode", message);

		AnalyticsHelper.trackEventWithParams(this, errorMessageRes(), params);

		ToastUtil.showToast(this, message);
	}

	/**
	 * A response flagged success but with a null userName is treated as a failure:
	 * showLoginError(0) falls to the default case and shows errorUnknown.
	 */
	public ResultCallback<LoginResponse> createAuthCallback() {
		ResultCallback<LoginResponse> callback = new ResultCallback<LoginResponse>() {
			@Override
			public Activity getActivity() {
				return Login.this;
			}

			@Override
			public void onResult(LoginResponse result) {
				if (result.success) {
					if(result.userName == null) {
						showLoginError(0);
					}
					else {
						log.logDebug("Authentication successful. Facebook: %s", facebookToken == null ? "No" : "Yes");

						// clear out any old accounts
						removeAccountThenLogin(result);
					}
				} else
					showLoginError(result.errorCode);
			}

		};
		return callback;
	}

	/**
	 * Account removal is asynchronous, so onLoginSuccess runs in its callback; this makes sure the
	 * new account is only added after the old one is gone.
	 */
	protected void removeAccountThenLogin(LoginResponse result) {
		AccountManager accountManager = AccountManager.get(this);
		Account account = AccountHelper.getAccount(accountManager);
		if (account != null) {
			accountManager.removeAccount(account, new RemoveAccountCallback(result), null);
		} else {
			onLoginSuccess(result);
		}
	}

	/**
	 * Holds the login response across the asynchronous removal so the login can go on once the
	 * account manager answers.
	 */
	public class RemoveAccountCallback extends AccountHelper.AccountRemovalCallback {
		final LoginResponse result;

		public RemoveAccountCallback(LoginResponse mSuccess) {
			super(Login.this);
			result = mSuccess;
		}

		@Override
		public void run(AccountManagerFuture<Boolean> future) {
			super.run(future);

			// Login continues after the base class has handled the removal result, whatever that
			// result was.
			onLoginSuccess(result);
		}
	}

	/**
	 * If the account manager returns KEY_INTENT, the user must act first; that result comes back
	 * under request code 1993, which only logs. Otherwise a token exists and the stored username
	 * loads the profile. Any exception shows a network toast and leaves the preload spinner up.
	 */
	private class AuthTokenCallback implements AccountManagerCallback<Bundle> {

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				Bundle b = future.getResult();
				Intent loginIntent = (Intent)b.get(AccountManager.KEY_INTENT);
				if (loginIntent != null) {
					startActivityForResult(loginIntent, 1993);
				} else { // has auth token
					loginWithUsername();
				}
			} catch (Exception e) {
				ToastUtil.showToast(Login.this, getString(R.string.error_network));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps server error codes to field errors. For example, 1102 clears the password and marks the
	 * password field, while 1000 and 1114 both mean the user was not found. It always hides
	 * progress and re-enables the button so the user can retry.
	 */
	protected void showLoginError(int errorCode) {
		switch(errorCode) {
			case 1102:
				passwordField.setText(null);
				showPasswordError(R.string.errorIncorrectPassword);
				break;

			case 1000:
			case 1114:
				showUsernameError(R.string.errorUsernameNotFound);
				break;

			case 1129:
				showUsernameError(R.string.errorUsernameBanLockout);
				break;

			case 1111:
				showUsernameError(R.string.errorLockedOut);
				break;

			case 1006:
				showUsernameError(R.string.errorUsernameInvalidChars);
				break;

			default:
				showUsernameError(R.string.errorUnknown);
				break;
		}

		hideProgress();
		this.loginButton.setEnabled(true);
	}

	/**
	 * Order matters: saveAccount sets this.username from the response, finishWithAuthToken copies
	 * it into the result, and loginWithUsername throws if it is still empty.
	 */
	protected void onLoginSuccess(LoginResponse result) {
		saveAccount(result);
		finishWithAuthToken(result.userName);
		loginWithUsername();
	}

	private void promptLogin() {
		log.logWarning("Not logged in. Prompting for login.");

        // A Google account saved by onAccountPicked is reused, so the picker only appears on the
        // first prompt.
        googleAccountName = ToastUtil.getGoogleAccount(this);
        if(googleAccountName == null) {
            pickGoogleAccount();
        }
        else {
            googleTokenTask = new GoogleTokenTask(this);
            googleTokenTask.execute();
        }
	}

	/**
	 * This method is a hook for background threads and async tasks that need to provide the
	 * user a response UI when an exception occurs.
	 */
	private void handleGoogleAuthError(Throwable e) {
        log.logWarningFormatted("Can't login, build config: %s", "release");
        // e is null when the background call returned no token without throwing; then only the
        // retry panel and toast below apply.
        if (e != null) {
			// This branch shows the Play Services dialog under request code 1001 but does not
			// return, so the retry panel also appears behind it.
			boolean isGooglePlayServicesException = e instanceof com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
			if( isGooglePlayServicesException ) {
				com.google.android.gms.auth.GooglePlayServicesAvailabilityException gpsException = (com.google.android.gms.auth.GooglePlayServicesAvailabilityException) e;
			    // Get the error code
			    int errorCode = gpsException.getConnectionStatusCode();
			    // Let the user take the appropriate action
			    GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, 1001);
			}
			else if (e instanceof com.google.android.gms.auth.UserRecoverableAuthException) { // recover from the user recoverable authentication exception
				com.google.android.gms.auth.UserRecoverableAuthException userAuthEx = (com.google.android.gms.auth.UserRecoverableAuthException) e;
				Intent authIntent = userAuthEx.getIntent();
				// The consent screen's result is only tracked in onActivityResult (1002); no token
				// fetch is restarted from there.
				startActivityForResult(authIntent, 1002);

				return;
			} else if (e instanceof com.google.android.gms.auth.GoogleAuthException){
				// the token request was unsuccessful and can't be recovered
				log.logWarning(e, "Unrecoverable authentication exception");
                AnalyticsHelper.trackEvent(this, R.string.GA_GooglePlayServicesNotAvailable);
				// Returning here leaves the preload spinner visible with no retry button.
				return;
			} else if (e instanceof IOException) {
				log.logWarning(e, "transient error encountered");
                AnalyticsHelper.trackEvent(this, R.string.GA_GoogleTokenGenericError);
			}
		}
		
		// We weren't able to get a token. Display the loading error panel
		preloadProgress.setVisibility(View.GONE);
		preloadRetryButton.setVisibility(View.VISIBLE);
        ToastUtil.showToast(this, getString(R.string.token_error_google_token_missing));
	}

	/**
	 * Holds the activity weakly so a closed Login can be collected while the blocking call runs;
	 * each step rechecks the reference. The exception kept in e is written in doInBackground and
	 * read in onPostExecute on the UI thread.
	 */
	private static class GoogleTokenTask extends AsyncTask<Void, Integer, String> {
		private WeakReference<Login> activityRef;
		private Throwable e;

		GoogleTokenTask(Login activity) {
			this.activityRef = new WeakReference<Login>(activity);
		}

		@Override
		protected String doInBackground(Void... params) {
			String token = null;
			try {
				Login activity = activityRef.get();
				if(activity != null) {
					Account account = new Account(activity.googleAccountName, "com.google");
					// This call runs off the UI thread; its return value becomes the token passed
					// to onPostExecute, and any exception is kept for the UI thread.
					token = com.google.android.gms.auth.GoogleAuthUtil.getToken(activity, account,
							"audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com");
				}
			} catch (Exception e) {
				this.e = e;
			}
			return token;
		}

		@Override
		protected void onPostExecute(String idToken) {
			Login activity = activityRef.get();
			if(activity != null) {
				// A null token with no exception counts as a failure too, so handleGoogleAuthError
				// can receive null.
				if( e != null || idToken == null) {
					log.logWarning("Unable to acquire google token.");
					activity.handleGoogleAuthError(e);
				}
				else {
					log.logWarning("Google token acquired");
                    // The token is handed to ApiHelper first, and only then is the
                    // username/password form revealed.
                    ApiHelper.setThirdParty(idToken);
					AnalyticsHelper.trackEvent(activity, R.string.GA_GoogleTokenAcquired);
					activity.preloadProgress.setVisibility(View.GONE);
					activity.preloadRetryButton.setVisibility(View.GONE);
					activity.loginForm.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Progress is shown before validation, so each error path must hide it and re-enable the
	 * button that the click listener disabled. The password is checked first, so when both inputs
	 * are bad only the password error shows.
	 */
	protected void submitLogin() {

		// Hide keyboard
		ToastUtil.hideKeyboard(this, loginForm);

		showProgress();

		username = usernameField.getText().toString().trim();
		password = passwordField.getText().toString().trim();


		int passwordErrorMsg = validatePassword(password.trim());
		if(passwordErrorMsg > 0){
			showPasswordError(passwordErrorMsg);
			hideProgress();
			this.loginButton.setEnabled(true);
			return;
		}

		int usernameErrorMsg = validateUsername(username.trim());
		if (usernameErrorMsg > 0) {
			showUsernameError(usernameErrorMsg);
			hideProgress();
			this.loginButton.setEnabled(true);
		} else {
			log.logWarningFormatted("username: %s", username);
			RequestManager manager = RequestManager.getInstance(Login.this);
            // Server responses go to createAuthCallback; error codes and request failures go to
            // createLoginCallback.
            Request<LoginResponse> request = new ProfileRequest(new LoginApi(username, password), createAuthCallback(), createLoginCallback());
			// The tag lets onStop cancel this request.
			request.setTag("Authentication"); // provide a tag so we can cancel this request on stop
			manager.getRequestQueue().add(request);
		}
	}

	/**
	 * Callers must have set username first, or this throws. A profile response goes to
	 * createProfileLoadCallback; request failures go to createProfileCallback, which prompts for
	 * Google again.
	 */
	private void loginWithUsername() {
		if(TextUtils.isEmpty(username))
			throw new IllegalStateException("No username");

        IGetProfileEx.ProfileUrl profileUrl = new IGetProfileEx.ProfileUrl(username);

        Request<?> profileRequest = new IGetProfileEx.ProfileRequest(profileUrl, username, IGetProfileEx.ProfileLabels.getInstance(this)
                , createProfileLoadCallback(), createProfileCallback());
		profileRequest.setTag("Authentication");

		RequestManager.getInstance(this).getRequestQueue().add(profileRequest);
	}

	/**
	 * onError means the Facebook token could not sign in: SignUp is started with the token, and
	 * its result comes back under request code 4. onFailure only hides progress.
	 */
	private ErrorCallback createFacebookCallback() {
		return new ErrorCallback() {
			@Override
			public void onFailure(VolleyError failure, int errorCode) {
				log.logVerboseFormatted("Facebook login error (%d)", errorCode);

				hideProgress();
			}

			@Override
			public Activity getActivity() {
				return Login.this;
			}

			@Override
			public void onError(VolleyError error, int errorCode) {
				if (facebookTokenPresent) {
					log.logWarning("Auto Facebook login failed.");
				}

				// return the auth intent
				log.logDebug("No facebook account for fbid %s. Starting signup to get a username.",
						facebookToken.getUserId());

				Intent signup = new Intent(Login.this, SignUp.class);
				signup.putExtra("facebook_access", facebookToken);
				startActivityForResult(signup, 4);
			}
		};
	}

	/**
	 * On success the profile is stored globally so onDobResult can update it. An age that is null,
	 * empty or "-" counts as missing and opens DateOfBirth under request code 9090.
	 */
	private ResultCallback<IGetProfileEx.ProfileResponse> createProfileLoadCallback() {
		return new ResultCallback<IGetProfileEx.ProfileResponse>() {
			@Override
			public void onResult(IGetProfileEx.ProfileResponse result) {
				if(result.success) {
					IGetProfileEx.setCurrentProfile(result.profile);

					String age = result.profile.getAge();
					if(age == null || TextUtils.isEmpty(age) || age.equalsIgnoreCase("-")) {
						Intent dob = new Intent(Login.this, DateOfBirth.class);
						startActivityForResult(dob, 9090);
					}
					else
						finishLogin(true);
				}
				else {
					ToastUtil.showToast(Login.this, getString(R.string.auth_error_load_profile));

					// Failing to load the profile falls back to the Google prompt, not to the
					// form.
					promptLogin();
				}
			}

			@Override
			public Activity getActivity() {
				return Login.this;
			}
		};
	}

	private ErrorCallback createProfileCallback() {
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError failure, int errorCode) {
				hideProgress();
			}

			@Override
			public void onFailure(VolleyError failure, int errorCode) {
				promptLogin();
			}

			@Override
			public Activity getActivity() {
				return Login.this;
			}
		};
	}

	/**
	 * onError maps token-specific codes through showTokenError; onFailure only restores the button
	 * and progress.
	 */
	private ErrorCallback createLoginCallback(){
		return new ErrorCallback() {
			@Override
			public void onError(VolleyError failure, int errorCode) {
				log.logVerboseFormatted("Login failed: %d", errorCode);
				showTokenError(errorCode);
			}

			@Override
			public void onFailure(VolleyError failure, int errorCode) {
				loginButton.setEnabled(true);
				hideProgress();
			}

			@Override
			public Activity getActivity() {
				return Login.this;
			}
		};
	}

	/**
	 * Codes 2001 to 2010 map to token messages and anything else to errorUnknown. The message goes
	 * through reportLoginFailure, so it appears as a toast plus an analytics event rather than as
	 * a field error.
	 */
	protected void showTokenError(int errorCode) {

		int message;
		switch(errorCode) {
			case 2001:
				message = R.string.token_error_google_token_missing;
				break;

			case 2010:
				message = R.string.token_error_google_token_unparseable;
				break;

			case 2003:
				message = R.string.token_error_bad_client;
				break;

			case 2002:
				message = R.string.token_error_server_invalid;
				break;

			case 2004:
				message = R.string.token_error_google_token_invalid;
				break;

			default:
				message = R.string.errorUnknown;
				break;
		}

		showErrorMessage(message);
	}

	/**
	 * Returns a string resource id, or 0 when valid; callers treat any value above 0 as an error.
	 * The checks run in order: empty, any non-alphanumeric character, then length 3 to 16. So "a!"
	 * reports errorBadPassword before errorShortPassword.
	 */
	protected int validatePassword(String password) {
		if(password == null || password.length() == 0)
			return R.string.errorNoPassword;

		if(password.matches(".*[^a-zA-Z0-9].*"))
			return R.string.errorBadPassword;

		if(password.length() < 3) {
			return R.string.errorShortPassword;

		}
		else if(password.length() > 16) {
			return R.string.errorLongPassword;
		}
		return 0;
	}

	/**
	 * Same contract as validatePassword. "1abc" fails on its first character, "ab cd" on the
	 * space, "a.b" on invalid characters and "ab" on length. "a_b-c" passes, since underscore and
	 * hyphen are allowed after the first letter.
	 */
	protected int validateUsername(String username) {
		if(username == null || username.length() == 0)
			return R.string.errorNoUserName;

		// matches must match the whole string, so this pattern tests only the first character.
		if(username.matches("[^a-zA-Z].*"))
			return R.string.errorUsernameInvalidStartingChar;

		if(username.contains(" "))
			return R.string.errorUserNameHasSpaces;

		if(username.matches(".*[^a-zA-Z0-9_-].*"))
			return R.string.errorUsernameInvalidChars;

		if(username.length() < 3) {
			return R.string.errorShortUsername;
		}
		else if(username.length() > 16) {
			return R.string.errorLongUsername;
		}
		return 0;
	}

	/**
	 * The account name comes from the response JSON "username", not from result.userName, and
	 * result.userName is stored as the auth token. A missing key or an empty name throws
	 * IllegalStateException out of the callback.
	 */
	protected void saveAccount(LoginResponse result) {
		final Context context = this;
		AccountManager accountManager = AccountManager.get(context);

		try {
			JSONObject obj = result.json;
			String username = obj.getString("username");

			if(TextUtils.isEmpty(username)) {
				throw new IllegalStateException("no username in login result");
			}

			this.username = username;

			Account account = new Account(username, "com.jaldelor");
			// No password or extras are stored with the account, and the boolean result is not
			// checked.
			accountManager.addAccountExplicitly(account, null, null);
			accountManager.setAuthToken(account, "com.jaldelor", result.userName);
		} catch (JSONException e) {
			throw new IllegalStateException("No username in login result", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelling tagged requests keeps callbacks from touching this activity after it stops;
		// the progress dialog is dismissed for the same reason.
		RequestManager.getInstance(Login.this).cancelAll("Authentication");
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * result is the auth token; the account name comes from this.username, so saveAccount must
	 * have run first. The bundle becomes the authenticator result, and the launching intent is
	 * returned as the activity result.
	 */
	protected void finishWithAuthToken(String result) {
		final Intent intent = getIntent();
		final Intent res = new Intent();
		res.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
		res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.jaldelor");
		res.putExtra(AccountManager.KEY_AUTHTOKEN, result);
		setAccountAuthenticatorResult(res.getExtras());

		setResult(RESULT_OK, intent);
	}

	private void pickGoogleAccount() {
		// Only the "com.google" account type is passed; the intent's result is handled by
		// onAccountPicked under request code 1000.
		Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(
				null,
				null,
				new String[]{"com.google"},
				false,
				null,
				null,
				null,
				null
		);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes: 1000 account picker, 1001 Play Services dialog, 1002 consent screen, 1993
		// account manager intent, 4 sign-up and 9090 date of birth.
		switch( requestCode ) {
		case 1000:
			{
				onAccountPicked(resultCode, data);
			}
			break;
		case 1993:
			if(resultCode == RESULT_OK) {
				log.logWarning("REQUEST_CODE_AUTHORIZATION");
			}
			break;
			
		case 1002:		 
			/*
			* Set when the intent of a recoverable authentication exception was started.
			*/
			AnalyticsHelper.trackEvent(this, R.string.GA_GoogleErrorRecoveringToken);
			break;

		case 1001:
			onPlayServicesResult(resultCode);
			break;

		case 4:
			onSignupResult(resultCode);
			break;

		case 9090: {
			onDobResult(resultCode, data);
			break;
		}
		default:

			  // Any other code goes to the callback manager registered with the Facebook login
			  // button in initFacebookLogin, then to super.
			  callbackManager.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void onPlayServicesResult(int resultCode) {
		// OK retries the token fetch and cancel finishes the screen; any other code is ignored,
		// leaving the retry panel showing.
		switch(resultCode) {
		case RESULT_OK:
			googleTokenTask = new GoogleTokenTask(this);
			googleTokenTask.execute();
			break;

		case RESULT_CANCELED:
			AnalyticsHelper.trackEvent(this, R.string.GA_GooglePlayServiceRecoverableErrorCanceled);
			finish();
			break;
		}
	}

	private void onSignupResult(int resultCode) {
		// Only RESULT_OK is passed to the caller and finishes the screen; any other result keeps
		// the user on the login screen.
		switch(resultCode) {
			case RESULT_OK:
				break;

			default:
				return;
		}

		// notify our caller
		setResult(resultCode);
		finish();
	}

	private void onAccountPicked(int resultCode, Intent data) {
		// Saving the name lets later prompts skip the picker. Cancel finishes the screen; any
		// other result code does nothing.
		switch(resultCode) {
		case RESULT_OK:
			googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            ToastUtil.saveGoogleAccount(this, googleAccountName);

            AnalyticsHelper.trackEvent(this, R.string.GA_GoogleAccountSelected);

	        googleTokenTask = new GoogleTokenTask(this);
	        googleTokenTask.execute();
			break;

		case RESULT_CANCELED:
			AnalyticsHelper.trackEvent(this, R.string.GA_GoogleAccountSelectionCanceled);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED, so authenticator callers see a cancellation instead
		// of a silent finish.
		setResult(RESULT_CANCELED);
		finish();
	}

	protected void showProgress() {
		// The dialog is created once and reused by later calls.
		if(progressDialog == null)
			progressDialog = ProgressDialogFragment.createProgressDialog(this);

		progressDialog.show();
	}

	protected void hideProgress() {
		if(progressDialog != null)
			progressDialog.dismiss();
	}

	protected void showErrorMessage(int errorMessage) {
		// username fills the message's format placeholder if it has one; a message without a
		// placeholder ignores it.
		reportLoginFailure(String.format(getString(errorMessage), username));
	}

	protected void showUsernameError(int errorMessage) {
        usernameLayout.setErrorEnabled(true);
        usernameLayout.setError(String.format(getString(errorMessage), username));
	}

	protected void showPasswordError(int errorMessage) {
        passwordLayout.setErrorEnabled(true);
        passwordLayout.setError(String.format(getString(errorMessage), username));
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Login.class);
		// Clearing the task makes Login the only activity in it.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	protected void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	protected void initViews(final Intent loginIntent) {
		setContentView(R.layout.activity_login);

		// facebookLogin must be bound before initFacebookLogin uses it, so this binding runs
		// first.
		ButterKnife.bind(this);

		initFacebookLogin();

		Account account = AccountHelper.getAccount(this);
		if(account != null)
			username = account.name;

		String username = this.username;

		loginForm = findViewById(R.id.login_form);
		// Stays hidden until a Google token is acquired in GoogleTokenTask.
		loginForm.setVisibility(View.GONE);

        usernameLayout = (TextInputLayout)findViewById(R.id.username_input_layout);
        passwordLayout = (TextInputLayout)findViewById(R.id.password_input_layout);

        usernameField = (EditText)findViewById(R.id.username);
		passwordField = (EditText)findViewById(R.id.password);
		passwordField.setTransformationMethod(new PasswordTransformationMethod());

		usernameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                usernameLayout.setError(null);
            }

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) { }
		});
		usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					passwordField.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordLayout.setError(null);
                // The three-character minimum matches validatePassword; other rules are only
                // checked on submit.
                if(s.length() >= 3) {
					loginButton.setEnabled(true);
				} else { // password is too short
					loginButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) { }
		});

		// hit the done button on the keyboard to submit the login
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					// Only submit if the password length is at least three characters
					if (v.getText().length() >= 3) {
						submitLogin();
					}
				}
				return handled;
			}
		});

		usernameField.setText(username);

		loginButton = (Button)findViewById(R.id.loginSubmit);
		loginButton.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                // Disabling the button blocks double submission; every error path re-enables it.
                loginButton.setEnabled(false);
                AnalyticsHelper.trackEvent(Login.this, R.string.GA_LogInSubmit);
				ToastUtil.hideKeyboard(Login.this, loginButton);
                submitLogin();
            }
        });

		createAccountButton = (Button)findViewById(R.id.createAccount);
		createAccountButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
			    // The authenticator response is passed on so SignUp can answer the account manager
			    // itself.
			    AccountAuthenticatorResponse response =
						(AccountAuthenticatorResponse)loginIntent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
				Intent signup = new Intent(Login.this, SignUp.class);
			    if (response != null) {
			    	signup.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			    }
			    signup.putExtra("username", Login.this.username);
				startActivityForResult(signup, 4);
            }
        });

		signupTermsButton = (Button)findViewById(R.id.signup_tandc);
		signupTermsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AnalyticsHelper.trackEvent(Login.this, R.string.GA_LogInTandC);
                Intent tandc = new Intent(Login.this, TandC.class);
                startActivity(tandc);
            }
        });

		forgotPasswordView = (TextView)findViewById(R.id.forgot_password);
		forgotPasswordView.setVisibility(View.GONE);
		forgotPasswordView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
            }
        });

		preloadProgress = (ProgressBar)findViewById(R.id.login_preload_progress);
		preloadRetryButton = (ImageButton)findViewById(R.id.login_preload_retry);
		preloadProgress.setVisibility(View.VISIBLE);
		preloadRetryButton.setVisibility(View.GONE);
		preloadRetryButton.setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				preloadProgress.setVisibility(View.VISIBLE);
				preloadRetryButton.setVisibility(View.GONE);

				// Retry reruns the whole auto-login chain, not just the Google token fetch.
				tryAutoLogin();
			}
		});
	}

	/**
	 * When the account manager launched this screen (response extra present), the existing account
	 * is skipped and Facebook is tried. Otherwise an existing account asks for its token, and with
	 * no account Facebook is tried. With no Facebook token, the Google prompt is used.
	 */
	private void tryAutoLogin() {
		final Bundle b = getIntent().getExtras();
		if (b != null && b.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE) != null) {
			// Log in with Facebook
			tryFacebookLogin();
		} else {

			AccountManager accountManager = AccountManager.get(this);
			Account account = AccountHelper.getAccount(accountManager);
			if (account != null) {
				String accountName = account.name;
				// Passing this activity lets the account manager show its own UI; the outcome
				// arrives in AuthTokenCallback.
				accountManager.getAuthToken(account, "com.jaldelor", null, this, new AuthTokenCallback(), null);
			} else {
				// Log in with Facebook
				tryFacebookLogin();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only intents flagged sent-from-authenticator restart the Google prompt; other new
		// intents are ignored.
		if(intent.getBooleanExtra("sent-from-authenticator", false)) {
			promptLogin();
		}
	}

	private void tryFacebookLogin() {
		// facebookTokenPresent is updated before branching so the Facebook error callback can
		// report whether this was an automatic attempt.
		AccessToken token = AccessToken.getCurrentAccessToken();
		facebookTokenPresent = token != null;

		if(!facebookTokenPresent) {
			log.logDebug("No Facebook access token available.");
			promptLogin();
			return;
		}

		log.logDebug("Facebook access token available. Trying to login with Facebook");
		loginWithFacebook(token);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved before super so it is present when onCreate restores it.
		outState.putString("username", username);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setTitle(CharSequence title) {
        ((TextView)findViewById(R.id.toolbar_title)).setText(title);
	}

	private void loginWithFacebook(AccessToken token) {

		// Stored first because both callbacks created below read facebookToken.
		this.facebookToken = token;

		log.logWarningFormatted("Attempting to login with Facebook uid %s", facebookToken.getUserId());

		LoginRequest loginRequest = new LoginRequest();
		Request<LoginResponse> request = new TokenAuthRequest(loginRequest, facebookToken, createAuthCallback(), createFacebookCallback());
		request.setTag("Authentication");

		RequestManager.getInstance(this).getRequestQueue().add(request);
	}

	private void initFacebookLogin() {
		// A successful button login goes into the same loginWithFacebook path; a cancel or error
		// only logs.
		callbackManager = CallbackManager.Factory.create();

		facebookLogin.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		facebookLogin.setReadPermissions(FacebookPermissions.permissions);

		facebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				log.logWarningFormatted("Facebook login succeeded for fbid %s", loginResult.getAccessToken().getUserId());
				loginWithFacebook(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				log.logDebug("Facebook login cancelled.");
			}

			@Override
			public void onError(FacebookException e) {
				log.logWarning("Facebook login fail.");
				e.printStackTrace();
			}
		});
	}

	private void onDobResult(int resultCode, Intent data) {
		// Any result other than OK returns and leaves the screen open.
		switch(resultCode) {
			case RESULT_OK:
				break;

			default:
				return;
		}

		int age = data.getIntExtra("DOB_RESULT_AGE", 0);

		// A missing or zero age is ignored. For example, age 25 is stored as "25" on the cached
		// profile and login finishes; with no cached profile, the profile is reloaded and its age
		// checked again.
		if(age > 0) {
			IGetProfileEx.Profile profile = IGetProfileEx.getCurrentProfile();

			if(profile != null) {
				profile.setAge(Integer.toString(age));
				finishLogin(true);
			}
			else
				loginWithUsername();
		}
	}
}
