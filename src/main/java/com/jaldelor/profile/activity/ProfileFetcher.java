/*
 * Opens a user's profile. createIntent(ctx, userName) starts this screen, which fetches the
 * profile (/IGetProfileEx) and then opens ProfileViewDetails with it under "arg_profile" and
 * closes; a failed fetch shows a toast and closes. Every screen that opens a profile goes
 * through here.
 */
package com.jaldelor.profile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;

public class ProfileFetcher extends AppCompatActivity {

    public static final String EXTRA_USERNAME = "username";

    /** Marks the screens that show a profile fetched here. */
    public interface Callback {
    }

    public static Intent createIntent(final Context context, final String userName) {
        final Intent intent = new Intent(context, ProfileFetcher.class);
        intent.putExtra(EXTRA_USERNAME, userName);
        return intent;
    }

    /** Opens the profile of the user name held in the clicked view's tag. */
    public static class OpenProfileClickListener implements View.OnClickListener {
        private final Activity activity;

        public OpenProfileClickListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            final Object userName = v.getTag();
            if (userName instanceof String)
                activity.startActivity(createIntent(activity, (String) userName));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        final String userName = getIntent().getStringExtra(EXTRA_USERNAME);
        final Request<IGetProfileEx.ProfileResponse> request = new IGetProfileEx.ProfileRequest(
                new IGetProfileEx.ProfileUrl(userName),
                userName,
                IGetProfileEx.ProfileLabels.getInstance(this),
                profileCallback(),
                errorCallback());
        // Tagged with this screen, so closing it cancels only its own fetch.
        request.setTag(this);
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
    }

    private ResultCallback<IGetProfileEx.ProfileResponse> profileCallback() {
        return new ResultCallback<IGetProfileEx.ProfileResponse>() {
            @Override
            public Activity getActivity() {
                return ProfileFetcher.this;
            }

            @Override
            public void onResult(final IGetProfileEx.ProfileResponse response) {
                if (response.success && response.profile != null) {
                    // The details screen is named, not referenced, so this screen builds
                    // without it.
                    final Intent intent = new Intent();
                    intent.setClassName(ProfileFetcher.this, ProfileFetcher.class.getPackage().getName() + ".ProfileViewDetails");
                    intent.putExtra("arg_profile", response.profile);
                    startActivity(intent);
                } else {
                    Toast.makeText(ProfileFetcher.this, R.string.profile_fetch_error, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
    }

    private ErrorCallback errorCallback() {
        return new ErrorCallback() {
            @Override
            public Activity getActivity() {
                return ProfileFetcher.this;
            }

            @Override
            public void onError(final VolleyError error, final int requestId) {
                Toast.makeText(ProfileFetcher.this, R.string.profile_fetch_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }
}
