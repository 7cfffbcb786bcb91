/*
 * Account-creation screen built on Login, with two submit paths. With a Facebook access token from
 * the intent, the password field is hidden and an authenticated request carries only the username.
 * Otherwise the username and password are validated locally and sent to create a profile. Both
 * paths share one success callback, which either logs in through removeAccountThenLogin or maps
 * server error codes to field errors. It also shares one error callback, which shows a token
 * error. Requests are tagged "SignUp" and cancelled in onStop. The login button opens Login for
 * result code 1002 when the screen came from the splash, and cancels otherwise.
 */
package com.jaldelor.login.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.account.AuthenticatedRequest;
import com.jaldelor.api.account.CreateFbUserParams;
import com.jaldelor.api.account.CreateUserParams;
import com.jaldelor.api.account.LoginResponse;
import com.jaldelor.api.account.ProfileRequestRaw;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.onboarding.Onboarding;
import com.jaldelor.settings.activity.TandC;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

public class SignUp extends Login {

	private TextView tandcLabel;
	private Button submitButton;
    private Button loginButton2;

    // maps the server's error codes to the matching field error
    private void onPlayServicesResult(int returnCode)
    {
        // Every branch, including the fallback for unknown codes, ends in hideProgress, so the
        // spinner started on submit always stops.
        switch (returnCode)
        {
            case 1105:
                showUsernameError(R.string.errorUsernameTaken);
                break;
            case 1007:
                showUsernameError(R.string.errorUsernameProfane);
                break;
            case 1006:
                showUsernameError(R.string.errorUsernameInvalidChars);
                break;
            case 1102:
                // A wrong password also empties the password field before the error is shown.
                passwordField.setText(null);
                showPasswordError(R.string.errorIncorrectPassword);
                break;
            default:
                showUsernameError(R.string.errorUnknown);
        }

        hideProgress();
    }

	private ErrorCallback createFacebookCallback(){
		// Used for both the Facebook and the password path. It logs which path was taken from
		// whether facebookToken is set.
		return new ErrorCallback() {

			@Override
			public Activity getActivity() {
				return SignUp.this;
			}

			@Override
			public void onError(VolleyError error, int status) {
				log.warn("Account create failed. Using Facebook? %s", (facebookToken == null ? "No" : "Yes"));
				hideProgress();
				showTokenError(status);
			}
		};
	}

	private ResultCallback<LoginResponse> loginWithUsername(){
		return new ResultCallback<LoginResponse>() {

			@Override
			public Activity getActivity()
			{
				return SignUp.this;
			}

			@Override
			public void onResult(LoginResponse loginResponse)
			{
				// Order matters: a failed response goes to the error-code mapping. Only a
				// successful one that carries a user name proceeds to login, and a success without
				// a name shows a generic login error.
				if (!loginResponse.success)
				{
					onPlayServicesResult(loginResponse.errorCode);
					return;
				}
				if (loginResponse.userName != null)
				{
					removeAccountThenLogin(loginResponse);
				}
					else
				{
					showLoginError(0);
				}
			}
		};
	}

    private void tryAutoLogin()
    {
        // Sends only the username as parameters and authenticates with the Facebook token instead
        // of a password.
        Request request = new AuthenticatedRequest(new CreateFbUserParams(username), facebookToken,
                loginWithUsername(), createFacebookCallback());

        request.setTag("SignUp");
        RequestManager.getInstance(this).getRequestQueue().add(request);
    }

	/**
	 * Handles a call to action to create a new account. If there is a facebook
	 * token, an autologin procedure is created and attempted, otherwise an
	 * account is created on the server.
	 */
    private void initFacebookLogin()
    {
        showProgress();
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        // A positive result is an error string resource id passed straight to the error display;
        // zero or below means valid.
        final int usernameValidation = validateUsername(username);
        final int passwordValidation = validatePassword(password);

        if (usernameValidation > 0)
        {
            showUsernameError(usernameValidation);
            hideProgress();
            return;
        }
        else if (facebookToken != null )
        {
            tryAutoLogin();
            return;
        }

        if (passwordValidation > 0)
        {
            showPasswordError(passwordValidation);
            hideProgress();
            return;
        }

        final Request request = new ProfileRequestRaw( new CreateUserParams(username, password),
                loginWithUsername(), createFacebookCallback());

        request.setTag("SignUp");
        RequestManager.getInstance(this).getRequestQueue().add(request);

    }

    @Override
    protected int logoRes() {
        return R.drawable.ic_account_white_lrg;
    }

    @Override
    protected void goToMain() {
        // on sign up we go to the onboarding activity.
        final Intent in = new Intent(this, Onboarding.class);
        // Starting onboarding in a fresh task clears the existing task, so back cannot return to
        // sign-up.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
    }

	@Override
    protected int errorMessageRes(){
		return R.string.GA_SignUpError;
	}

	@Override
    protected int titleRes(){
		return R.string.auth_create_account;
	}

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        // 1002 is the request code the login button uses. A successful login passes RESULT_OK up
        // and closes this screen, while anything else leaves it open with RESULT_CANCELED set.
        if (requestCode == 1002)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                setResult(resultCode);
                finish();
            }
            else
            {
                setResult(Activity.RESULT_CANCELED);
            }
        }

        // Called for every request code, so Login's own result handling still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        RequestManager.getInstance(this).cancelAll("SignUp");
    }

    @Override
    protected void initViews(final Intent intent )
    {
        setContentView(R.layout.activity_signup);

		// toggle password visibility
		ImageButton toggle = (ImageButton) findViewById(R.id.toggle);
		toggle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing shows the password as plain text and releasing or cancelling masks it
				// again, so it is visible only while held.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// store cursor position/selection
					int start = passwordField.getSelectionStart();
					int end = passwordField.getSelectionEnd();

					passwordField.setTransformationMethod(null);

					// reset cursor position/selection
					passwordField.setSelection(start, end);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
					// store cursor position/selection
					int start = passwordField.getSelectionStart();
					int end = passwordField.getSelectionEnd();

					passwordField.setTransformationMethod(new PasswordTransformationMethod());

					// reset cursor position/selection
					passwordField.setSelection(start, end);
				}
				// Consuming every event keeps the button receiving the UP or CANCEL that follows a
				// DOWN, which re-masks the password.
				return true;
			}
		});


		// set up for inline validation
		usernameLayout = (TextInputLayout) findViewById(R.id.username_input_layout);
        passwordLayout = (TextInputLayout)findViewById(R.id.password_input_layout);

        // Prefills the username passed by the opening screen.
        username = intent.getStringExtra("username");
        usernameField = (EditText)findViewById(R.id.username);
        usernameField.setText(username);

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

		// clear error message while user is editing.
		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				usernameLayout.setError(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});


        facebookToken = intent.getParcelableExtra("facebook_access");

		// if the user is authenticating with FB, no need for a password.
		submitButton = (Button) findViewById(R.id.signup_submit);

        // With a Facebook token there is no password to type, so submit is enabled at once.
        if (facebookToken != null)
        {
            passwordField.setVisibility(View.GONE);
			submitButton.setEnabled(true);
        }
        else
        {
            passwordField.setVisibility(View.VISIBLE);
			passwordField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// clear error message while user is editing.

					passwordLayout.setError(null);
					// Submit turns on only from three characters: two typed characters keep it
					// disabled, and a third enables it.
					if(s.length() >= 3){
						submitButton.setEnabled(true);
					} else {
						submitButton.setEnabled(false);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			// Without a token, submit starts disabled until the password watcher sees enough
			// characters.
			submitButton.setEnabled(false);
        }

		// submit button listener
        submitButton.setOnClickListener( new ClickListener() {
            @Override
            public void onThrottledClick(final View view) {

				AnalyticsHelper.trackEventWithParams(SignUp.this, R.string.GA_SignUpSubmit, null);
				// The keyboard is hidden before validation, so field errors and progress are not
				// covered by it.
				ToastUtil.hideKeyboard(SignUp.this, submitButton );
                initFacebookLogin();
            }
        } );

        loginButton2 = (Button) findViewById( R.id.login );
        loginButton2.setOnClickListener( new ClickListener() {

            @Override
            public void onThrottledClick(final View view) {
                //check whether we came from the splash screen or not
                if ( getIntent().getBooleanExtra("from_splash", false) )
                {
                    // Forwards the account authenticator response to Login only when the opening
                    // intent carried one.
                    final AccountAuthenticatorResponse authResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
                    final Intent in = new Intent( SignUp.this, Login.class );
                    if (authResponse != null)
                        in.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, authResponse);
                    startActivityForResult( in, 1002 );
                }
                else
                {
                    // Outside the splash flow, the screen closes as cancelled and control returns
                    // to the caller.
                    setResult (Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });

        tandcLabel = (TextView) findViewById( R.id.signup_label_tandc );
        // Inserts the sign-up label into the agree-to-terms template string.
        tandcLabel.setText( getResources().getString(R.string.labelAgreeTC, getResources().getString(R.string.labelSignUp)) );
        signupTermsButton = (Button) findViewById( R.id.signup_tandc );
        signupTermsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
				AnalyticsHelper.trackEvent(SignUp.this, R.string.GA_SignUpTandC);
				final Intent intent = new Intent(SignUp.this, TandC.class);
				startActivity(intent);
            }
        });
    }


}
