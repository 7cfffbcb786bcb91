/*
 * Shows short toasts from any thread. When the caller is already on the main looper the toast is
 * shown at once; otherwise the same call is posted to a handler bound to the main looper.
 */
package com.jaldelor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldelor.R;

public final class ToastUtil {

    /**
     * Created against the main looper when the class loads, so posted runnables run on the UI
     * thread whichever thread called showToast.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int stringRes) {
        showToastOnMainThread(context, context.getString(stringRes), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showToastOnMainThread(context, text, Toast.LENGTH_SHORT);
    }

    /** The toast shown last, so that init can take it off the screen. */
    private static Toast currentToast;

    private static void showToastOnMainThread(final Context context, final CharSequence text, final int duration) {
        if (isOnMainThread()) {
            currentToast = Toast.makeText(context, text, duration);
            currentToast.show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentToast = Toast.makeText(context, text, duration);
                    currentToast.show();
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

    /** Called when a screen is set up: a toast still showing from an earlier screen is taken off. */
    public static void init(Context context) {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    public static void init(Context context, ListView listView) {
        init(context);
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Fragment fragment) {
        if (fragment.getActivity() == null) return;
        hideKeyboard(fragment.getActivity(), fragment.getView() != null ? fragment.getView() : fragment.getActivity().getWindow().getDecorView());
    }

    /** Lifts the activity's toolbar so that it casts its shadow over the content. */
    public static void addToolbarShadow(Activity activity) {
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, dpToPx(4, activity));
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void configureTabLayout(Activity activity, TabLayout tabLayout) {
        if (tabLayout == null) return;
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    public static void hideTabs(Activity activity) {
        setTabsVisibility(activity, View.GONE);
    }

    public static void showTabs(Activity activity) {
        setTabsVisibility(activity, View.VISIBLE);
    }

    private static void setTabsVisibility(Activity activity, int visibility) {
        if (activity == null) return;
        View tabs = activity.findViewById(R.id.sliding_tabs);
        if (tabs != null) tabs.setVisibility(visibility);
    }

    private static final String GOOGLE_ACCOUNT_KEY = "google_account";

    public static String getGoogleAccount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(GOOGLE_ACCOUNT_KEY, null);
    }

    public static void saveGoogleAccount(Context context, String accountName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(GOOGLE_ACCOUNT_KEY, accountName);
        editor.apply();
    }

    /** The file path of a picked image: a file URI's own path, or the media store's DATA column. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            // a provider without a DATA column
        } finally {
            if (cursor != null) cursor.close();
        }
        return uri.getPath();
    }

    /** Labels of the profile's sex code: "0" male, "1" female, anything else unknown. */
    public static final class ProfileLabels {
        public static int getSexLabelResId(String sex) {
            if ("0".equals(sex)) return R.string.label_sex_male;
            if ("1".equals(sex)) return R.string.label_sex_female;
            return R.string.label_sex_unknown;
        }

        public static int getSexShortLabelResId(String sex) {
            if ("0".equals(sex)) return R.string.label_sex_male_short;
            if ("1".equals(sex)) return R.string.label_sex_female_short;
            return R.string.label_sex_unknown_short;
        }
    }
}
