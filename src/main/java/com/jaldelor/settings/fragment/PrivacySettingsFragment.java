/*
 * Loads and edits three privacy permissions through spinners. onCreate loads three int value
 * arrays, and onCreateView builds the spinners from matching string arrays and starts in the
 * loading pane. Every onResume queues a permission fetch on the Volley queue; handleResponse maps
 * each returned value to a spinner position through findIndex and then shows the content pane.
 * buildSettings reads the selections back into values and returns a SetPermissionRequest, or null
 * while the content pane is hidden. At most one of the loading, empty and content panes is visible
 * at a time.
 */
package com.jaldelor.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.BadgeCountsResponse;
import com.jaldelor.api.account.GetPermissionParams;
import com.jaldelor.api.account.GetPermissionRequest;
import com.jaldelor.api.account.SetPermissionRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.settings.activity.Settings;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.ACCProgress;

public class PrivacySettingsFragment extends Fragment {

    // #############################################
    // -------- Constants --------------------------
    // #############################################

    private static final String TAG = PrivacySettingsFragment.class
            .getSimpleName();

    // #############################################
    // -------- Views -----------------------------
    // #############################################

    // Privacy Profile
    private int[] profileValues;
    /**
     * Spinner position i stands for profileValues[i], so the privacy_profile strings and
     * privacy_profile_values ints must match in order and length.
     */
    private Spinner profileSpinner;

    // Who can contact
    private int[] contactValues;
    /**
     * Position i maps to contactValues[i] in the same way.
     */
    private Spinner contactSpinner;

    // Who can email
    private int[] mailValues;
    /**
     * Position i maps to mailValues[i] in the same way.
     */
    private Spinner mailSpinner;

    /**
     * This is shown when loading ends in an error.
     */
    private TextView emptyView;

    private ACCProgress loadingView;

    /**
     * buildSettings checks this pane's visibility to decide whether the selections came from a
     * completed load.
     */
    private ViewGroup contentView;

    // #############################################
    // -------- Objects ---------------------------
    // #############################################

    /**
     * Titles change as you browse through tabs in the base activity
     */
    private TitleChanger titleChanger;
    private Uppable uppable;

    private final Logger log = LoggerFactory.getLogger(TAG);

    // #############################################
    // -------- Fragment Base --------------------
    // #############################################

    private void sendSettings() {
        // Fetches the current permissions rather than saving them. The result goes to
        // handleResponse and errors go to the error callback.
        showLoading();

        // Get user data from the server
        Request permissionRequest = new GetPermissionRequest(
                new GetPermissionParams(),
                createResponseCallback(),
                createErrorCallback()
        );
        // Tagging with TAG lets the request be dropped later through the queue's cancelAll(TAG).
        permissionRequest.setTag(TAG);

        // getActivity() is non-null here because this method runs only from onResume, while the
        // fragment is attached.
        RequestManager manager = RequestManager.getInstance(getActivity());
        manager.getRequestQueue().add(permissionRequest);
    }

    private ResultCallback<BadgeCountsResponse> createResponseCallback() {
        // Routes a successful response to handleResponse, and reports this fragment and its
        // current activity to the caller.
        return new ResultCallback<BadgeCountsResponse>() {

            @Override
            public Activity getActivity() {
                return PrivacySettingsFragment.this.getActivity();
            }

            @Override
            public void onResult(BadgeCountsResponse inResponse) {
                PrivacySettingsFragment.this.handleResponse(inResponse);
            }

            @Override
            public Fragment getFragment() {
                return PrivacySettingsFragment.this;
            }

        };
    }

    public static PrivacySettingsFragment newInstance() {
        PrivacySettingsFragment fragment = new PrivacySettingsFragment();
        return fragment;
    }

    /**
     * Each of the three pane helpers leaves exactly one pane VISIBLE.
     */
    private void showEmpty() {
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        uppable.enableUpNavigation();

        // Title
        titleChanger.changeTitle(getString(R.string.privacy_settings_title));

        // The fetch repeats on every resume, so coming back to this screen resets the spinners to
        // the server's values and drops any unsaved choice.
        sendSettings();
    }

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        // These arrays are loaded before onCreateView, so they are ready before handleResponse or
        // buildSettings index into them.
        this.profileValues = getResources().getIntArray(R.array.privacy_profile_values);
        this.contactValues = getResources().getIntArray(R.array.privacy_contact_values);
        this.mailValues = getResources().getIntArray(R.array.privacy_mail_values);

    }

    // #############################################
    // -------- Fragment Specifics ----------------
    // #############################################

    protected ErrorCallback createErrorCallback() {
        // There are two error paths: onFailure only shows an error toast and leaves the current
        // pane, while onError switches to the empty pane.
        return new ErrorCallback() {

            @Override
            public void onFailure(VolleyError error, int reqId) {
                // getString needs an attached fragment, so the toast is skipped once the activity
                // is gone.
                if (PrivacySettingsFragment.this.getActivity() == null) return;
                ToastUtil.showToast(
                        getContext(),
                        PrivacySettingsFragment.this
                                .getString(R.string.privacy_settings_error));
            }

            @Override
            public void onError(VolleyError error, int reqId) {
                showEmpty();
            }

            @Override
            public Activity getActivity() {
                return PrivacySettingsFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return PrivacySettingsFragment.this;
            }

        };
    }

    public SetPermissionRequest buildSettings() {
        // The result is null until a response has shown the content pane, so the spinners cannot
        // hold stale defaults when this runs.
        if (contentView.getVisibility() != View.VISIBLE) return null;
        // The analytics event is recorded only when a save request is actually built.
        AnalyticsHelper.trackEvent(getActivity(), R.string.GA_SettingsSave);
        // Example: if the profile spinner is at position 2, profile is profileValues[2].
        int profile = profileValues[profileSpinner.getSelectedItemPosition()];
        int contact = contactValues[contactSpinner
                .getSelectedItemPosition()];
        int mail = mailValues[mailSpinner.getSelectedItemPosition()];
        return new SetPermissionRequest(profile, contact, mail);
    }

    /**
     * Find the index of the given value in an array
     */
    private int findIndex(int value, int[] values) {
        // For example, with values {5,7,9}: a value of 7 returns 1, 0 returns 1 without searching,
        // and 4 throws. An empty array also throws for every value, because the loop never runs.
        int ret = -1;
        for (int x = 0; x < values.length; x++) {

            // The check sits inside the loop, so 0 maps to index 1 only when the array is
            // non-empty.
            if (value == 0) {
                // A value of 0 maps to index 1
                ret = 1;
                break;
            }

            if (values[x] == value) {
                // Found a match
                ret = x;
                break;
            }

        }

        // Any value that is not in the array ends up here and throws, instead of leaving a spinner
        // at a wrong position.
        if (ret < 0) {
            throw new IllegalStateException("Bad Privacy Permission value");
        }

        return ret;
    }

    @Override
    public void onAttach(Context inContext) {
        super.onAttach(inContext);

        // The fragment found in R.id.single_fragment is used only in the TitleChanger error
        // message. The cast to FragmentActivity means a host of any other type throws here.
        Fragment frag = ((FragmentActivity) inContext)
                .getSupportFragmentManager().findFragmentById(
                        R.id.single_fragment);
        try {
            this.titleChanger = (TitleChanger) inContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(frag.toString()
                    + " must implement OnProfileDataFetchedListener");
        }

        try {
            // A host without Uppable is rejected at attach time, so onResume can rely on uppable
            // being set.
            uppable = (Uppable) inContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(inContext.toString()
                    + " must implement UppableActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        View view = inflater.inflate(
                R.layout.fragment_privacy_settings,
                container,
                false
        );

        // #############################################
        // -------- Profile -------------------------
        // #############################################

        // Profile type spinner
        this.profileSpinner = (Spinner) view
                .findViewById(R.id.spinnerProfile);
        // The same item layout serves as both the closed spinner view and the dropdown rows.
        ArrayAdapter<String> profileDataAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.settings_spinner_dropdown_item,
                getResources().getStringArray(R.array.privacy_profile)
        );
        profileDataAdapter
                .setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
        profileSpinner.setAdapter(profileDataAdapter);

        // #############################################
        // -------- Who Can Contact -------------------------
        // #############################################

        this.contactSpinner = (Spinner) view
                .findViewById(R.id.spinnerFriends);
        ArrayAdapter<String> friendsDataAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.settings_spinner_dropdown_item,
                getResources().getStringArray(R.array.privacy_contact)
        );
        friendsDataAdapter
                .setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
        contactSpinner.setAdapter(friendsDataAdapter);

        // #############################################
        // -------- Who Can Mail -------------------------
        // #############################################

        this.mailSpinner = (Spinner) view
                .findViewById(R.id.spinnerMail);
        ArrayAdapter<String> mailDataAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.settings_spinner_dropdown_item,
                getResources().getStringArray(R.array.privacy_mail)
        );
        mailDataAdapter
                .setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
        mailSpinner.setAdapter(mailDataAdapter);

        this.emptyView = (TextView) view.findViewById(R.id.privacy_settings_empty);
        // The empty pane starts hidden and is shown only by showEmpty.
        emptyView.setVisibility(View.GONE);

        // The About and sign-out rows switch sections through the Settings host, as
        // AboutFragment's links do; with any other host, a tap only logs a warning.
        view.findViewById(R.id.settings_about_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity a = getActivity();
                if (a != null && a instanceof Settings) {
                    Settings set = (Settings) a;
                    set.showSection(Settings.Section.ABOUT);
                } else {
                    log.warn("activity null or not instance or Settings");
                }

            }
        });
        view.findViewById(R.id.settings_signout_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity a = getActivity();
                if (a != null && a instanceof Settings) {
                    Settings set = (Settings) a;
                    set.showSection(Settings.Section.SIGN_OUT);
                } else {
                    log.warn("activity null or not instance or Settings");
                }

            }
        });
        loadingView = (ACCProgress) view.findViewById(R.id.loading_view_repeat);
        // The progress view is started once, when the view is built; later calls to showLoading
        // only toggle its visibility.
        loadingView.startLoading();
        this.contentView = (ViewGroup) view.findViewById(R.id.content);

        // Starting in the loading pane keeps buildSettings returning null until the first response
        // arrives.
        showLoading();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToastUtil.init(getActivity());
    }

    private void handleResponse(BadgeCountsResponse inResponse) {

        if (inResponse.success) {
            // The permission values come from the response's profileCount, contactCount and
            // mailCount. A value missing from its array makes findIndex throw out of this
            // callback.
            profileSpinner.setSelection(findIndex(
                    inResponse.profileCount,
                    profileValues
            ));
            contactSpinner.setSelection(findIndex(
                    inResponse.contactCount,
                    contactValues
            ));
            mailSpinner.setSelection(findIndex(
                    inResponse.mailCount,
                    mailValues
            ));
            showContent();

        } else if (inResponse.errorCode == 503) {
            // On error code 503, every spinner is set to the entry whose value is 2 and the
            // content is still shown, so the user can edit and save. If 2 is not in an array,
            // findIndex throws.
            int hiddenInd = findIndex(
                    2,
                    profileValues
            );

            profileSpinner.setSelection(hiddenInd);
            contactSpinner.setSelection(findIndex(
                    2,
                    contactValues
            ));
            mailSpinner.setSelection(findIndex(
                    2,
                    mailValues
            ));
            showContent();

        } else {
            // The toast needs an attached fragment to resolve the string. The empty pane is shown
            // either way.
            if (getActivity() != null) {
                ToastUtil.showToast(
                        getContext(),
                        getString(R.string.privacy_settings_error)
                );
            }
            showEmpty();
        }
    }
}
