/*
 * Shows toasts one at a time: a new message cancels the one still held in the static field before
 * showing.
 */
package com.jaldelor.views;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	
	private static Toast currentToast;
	public static void showToast(Context context, String message, int duration) {
		if (currentToast != null)
			currentToast.cancel();
		currentToast = Toast.makeText(context, message, duration);
		currentToast.show();
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

}
