package com.jaldelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.SystemMessage;

public class SystemMessageDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {

	public Dialog createDialog(final Activity activity) {
		final AlertDialog.Builder b = new AlertDialog.Builder(activity);

		final View view = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_message, null);

		// The argument must be present, because the message is read right away to fill the text.
		final SystemMessage message = getArguments().getParcelable("system_message");
		((TextView) view.findViewById(R.id.system_message_message)).setText(message.getMessage());

		((Button) view.findViewById(R.id.system_message_action_button)).setOnClickListener(new ClickListener() {
			@Override
			public void onThrottledClick(View v) {
				if (message.isTerminal()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.jaldelor"));
					activity.startActivity(intent);
				}
				else {
					dismiss();
				}
			}
		});

		b.setView(view);
		final Dialog dialog = b.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Consumes the back key so the dialog is not closed by it, and finishes the host
				// activity instead.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SystemMessageDialogFragment.this.getActivity().finish();
					return true;
				}
				return false;
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog(getActivity());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		getActivity().finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Checked because a dismissal after the fragment is detached has no activity to finish.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
