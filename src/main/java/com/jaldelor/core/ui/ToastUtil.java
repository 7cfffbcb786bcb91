/*
 * Shows short toasts from any thread. When the caller is already on the main looper the toast is
 * shown at once; otherwise the same call is posted to a handler bound to the main looper.
 */
package com.jaldelor.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtil {

    /**
     * Created against the main looper when the class loads, so posted runnables run on the UI
     * thread whichever thread called showToast.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int stringRes) {
        showToastOnMainThread(context, context.getString(stringRes), Toast.LENGTH_SHORT);
    }

    private static void showToastOnMainThread(final Context context, final CharSequence text, final int duration) {
        if (isOnMainThread()) {
            Toast.makeText(context, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    @TargetApi(23)
    private static boolean isOnMainThread() {
        // Looper.isCurrentThread exists only from API 23. Older releases compare the caller's
        // looper with the main one, and on a thread with no looper myLooper returns null, so the
        // result is false.
        if ( Build.VERSION_CODES.M <= Build.VERSION.SDK_INT )
            return Looper.getMainLooper().isCurrentThread();
        else
            return Looper.myLooper() == Looper.getMainLooper();
    }
}
