/*
 * Shows a dialog for editing a profile status, with a live character count and a submit button
 * that is enabled only while the text is non-empty. Submitting turns tabs and line breaks into
 * spaces, sends a one-field profile update tagged "StatusDialogFragment", and shows a progress
 * dialog until a callback arrives. Success passes the field list back as RESULT_OK and cancel
 * passes RESULT_CANCELED, both through finishWithResult. Failures re-enable submit. onStop cancels
 * requests carrying the same tag, so a pending update is dropped when the fragment stops.
 */
package com.jaldelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetProfileEx;
import com.jaldelor.api.account.SetProfileApi;
import com.jaldelor.api.account.SetProfileRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.profile.activity.ProfileViewDetails;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;

public class StatusDialogFragment extends DialogFragment {

    private EditText statusEditText;
    private TextView charCounter;
    private Button cancelButton;
    private Button submitButton;
    /**
     * Null until the first submit. It is dismissed by the callbacks and by onStop.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    public void onStop() {
        super.onStop();
        // The tag must match the one set on the request in the submit handler.
        RequestManager.getInstance(getActivity()).cancelAll("StatusDialogFragment");
        // Re-enables submit for non-empty text, since a request cancelled here would never
        // re-enable it through a callback.
        submitButton.setEnabled(statusEditText.getText().length() > 0);
        // isAdded keeps dismiss from running on a progress dialog that is not currently attached.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View statusView = inflater.inflate(R.layout.fragment_profile_status_dialog, null);
        statusEditText = (EditText) statusView.findViewById(R.id.profile_status_edit_text);
        charCounter = (TextView) statusView.findViewById(R.id.profile_status_char_counter);
        // Starts the counter at 0 against the maximum length read from an integer resource.
        charCounter.setText(getString(R.string.profile_status_char_counter, 0, getResources().getInteger(R.integer.AIRMAIL_MAX_MESSAGE_LENGTH)));

        cancelButton = (Button) statusView.findViewById(R.id.profile_status_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                finishWithResult(Activity.RESULT_CANCELED, returnIntent);
            }
        });
        submitButton = (Button) statusView.findViewById(R.id.profile_status_submit);
        // Stays disabled until the text watcher sees at least one character.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays disabled until a failure callback or onStop enables it again,
                // so one tap makes one progress dialog and one request.
                AnalyticsHelper.trackEvent(getActivity(), R.string.GA_UpdateStatus);
                submitButton.setEnabled(false);
                progressDialog = new ProgressDialogFragment();
                progressDialog.show(getActivity().getSupportFragmentManager(), "Alert_Dialog");
                // Each run of tabs and line breaks becomes one space, e.g. "a\r\n\tb" becomes "a
                // b".
                String status = statusEditText.getText().toString().replaceAll("[\\t\\n\\r]+", " ");
                IGetProfileEx.Field field = new IGetProfileEx.Field(R.string.PF_status, getResources().getString(R.string.PF_status), R.string.label_PF_status, status);
                ArrayList<IGetProfileEx.Field> fields = new ArrayList<IGetProfileEx.Field>();
                fields.add(field);
                // The success listener receives the same fields list so it can return the new
                // status to the caller.
                Request request = new SetProfileRequest(new SetProfileApi(fields), createSuccessListener(fields), createErrorListener());
                request.setTag("StatusDialogFragment");
                RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
            }
        });
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable e) {
                // Toggles submit on every edit, so clearing the text disables it again.
                if (statusEditText.getText().toString().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Empty

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the current length against the maximum.
                charCounter.setText(getString(R.string.profile_status_char_counter, s.length(), getResources().getInteger(R.integer.AIRMAIL_MAX_MESSAGE_LENGTH)));
            }
        };
        statusEditText.addTextChangedListener(watcher);
        builder.setView(statusView);
        return builder.create();
    }

    /**
     * onError shows a toast, and onFailure logs the failure, closes the progress dialog and allows
     * another submit.
     */
    protected ErrorCallback createErrorListener() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError error, int errorCode) {
                ToastUtil.showToast(StatusDialogFragment.this.getActivity(), getResources().getString(R.string.profile_status_update_error));
            }

            @Override
            public void onFailure(VolleyError error, int errorCode) {
                AnalyticsHelper.trackEvent(StatusDialogFragment.this.getActivity(), R.string.GA_UpdateStatusFailed);
                // progressDialog is non-null here because it is created before the request is
                // queued.
                progressDialog.dismiss();
                submitButton.setEnabled(true);
            }

            @Override
            public Activity getActivity() {
                return StatusDialogFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return StatusDialogFragment.this;
            }
        };
    }

    private ResultCallback<AgeResponse> createSuccessListener(final ArrayList<IGetProfileEx.Field> fields) {

        return new ResultCallback<AgeResponse>() {

            @Override
            public void onResult(AgeResponse response) {
                // A reply with success false shows an error, closes the progress dialog and leaves
                // the status dialog open.
                progressDialog.dismiss();
                if (response.success) {
                    AnalyticsHelper.trackEvent(StatusDialogFragment.this.getActivity(), R.string.GA_UpdateStatusSuccess);
                    Intent returnIntent = new Intent();
                    // The changed fields go back under "new_status" so the receiver can update its
                    // display without fetching again.
                    returnIntent.putParcelableArrayListExtra("new_status", fields);
                    finishWithResult(Activity.RESULT_OK, returnIntent);
                } else {
                    ToastUtil.showToast(StatusDialogFragment.this.getActivity(), getResources().getString(R.string.profile_status_update_error));
                    submitButton.setEnabled(true);
                }
            }


            @Override
            public Activity getActivity() {
                return StatusDialogFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return StatusDialogFragment.this;
            }
        };
    }

    /**
     * Target Fragment or Activity
     */
    private void finishWithResult(int code, Intent returnIntent) {
        // Dismisses first, then reports to the target fragment with its request code. Without a
        // target, it calls the host activity's onActivityResult with request code 9090 when that
        // activity is a ProfileViewDetails; otherwise it prints the cast error and delivers
        // nothing.
        dismiss();
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), code, returnIntent);
        } else {
            try {
                ((ProfileViewDetails) getActivity()).onActivityResult(9090, code, returnIntent);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
