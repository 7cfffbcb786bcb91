package com.jaldelor.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate, non-cancelable progress dialog shown while a request runs.
 */
public class ProgressDialogFragment extends DialogFragment {

    public ProgressDialogFragment() {
        setCancelable(false);
    }

    public static Dialog createProgressDialog(Context context) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(com.jaldelor.R.string.progress_please_wait));
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createProgressDialog(getActivity());
    }

    /** Dismisses the dialog if it is showing; a dialog never shown is left alone. */
    public void dismissDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
