/*
 * Hosts the app's four top-level sections in one fragment container, switching them from toolbar
 * menu items whose airmail and notification icons are drawn as bitmaps with count badges. On each
 * resume it fetches the mail list, counts flagged notifications and inbox items, and pushes the
 * counts to the badge views kept from the last menu build; invalidating the menu then rebuilds the
 * icons from the stored counts. On pause it cancels requests by the activity name, and account
 * failures send the user to Login.
 */
package com.jaldelor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.airmail.inbox.AirmailInboxFragment;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.c.UpdatableFragmentActivity;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.login.activity.Login;
import com.jaldelor.navigation.MoreFragment;
import com.jaldelor.navigation.NavigationHomeFragment;
import com.jaldelor.notifications.fragment.NotificationsFragment;
import com.jaldelor.search.activity.SearchList;
import com.jaldelor.search.ui.SearchFilterFragment;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TitleChanger, UpdatableFragmentActivity, Uppable,
        SearchFilterFragment.FilterListener {

    private final Logger logger = LoggerFactory.getLogger("MainActivity");
    /**
     * Icon alpha for unselected sections; selectedAlpha is full opacity for the current one.
     */
    private static int dimmedAlpha = 150;
    private static int selectedAlpha = 255;
    /**
     * Set once from the first shown fragment's toString and then reused as the tag for every later
     * fragment.
     */
    protected String fragmentTag;


    /**
     * Both title callbacks are empty, so title changes from fragments have no effect here.
     */
    @Override
    public void update(CharSequence title) {

    }

    @Override
    public void changeTitle(CharSequence title) {

    }



    /**
     * The selected section decides which fragment is shown and which menu icon stays undimmed.
     */
    private enum NavSection {
        NAV_MAIN,
        NAV_AIRMAIL,
        NAV_NOTIFICATION,
        NAV_MORE
    }

    private NavSection currentSection = NavSection.NAV_MAIN;

    /**
     * Badge views are captured by createMenuIcon; they stay null until the options menu is first
     * created.
     */
    TextView notificationBadge = null;
    View notificationBadgeBg = null;
    int notificationCount = 0;
    int airmailCount = 0;
    TextView airmailBadge = null;
    View airmailBadgeBg = null;

    private void updateAirmailCount(final int count) {
        // A count arriving before the menu exists is only stored; the next menu build shows it.
        airmailCount = count;
        if (airmailBadge == null || airmailBadgeBg == null)
            return;

        // Runs on the UI thread because it touches views and is called from the request result
        // callback.
        runOnUiThread(new Runnable() {
            public void run() {
                logger.logWarningFormatted("Change airmail count to %d", count);
                airmailCount = count;
                if (airmailCount == 0) {
                    airmailBadgeBg.setVisibility(View.GONE);
                    airmailBadge.setVisibility(View.GONE);
                } else {
                    airmailBadgeBg.setVisibility(View.VISIBLE);
                    airmailBadge.setVisibility(View.VISIBLE);
                    airmailBadge.setText(Integer.toString(count));
                }
                // The badge views only exist inside a bitmap copy, so the visible icon changes
                // only when the menu is rebuilt; that rebuild calls createMenuIcon with the new
                // count and replaces the stored badge views.
                invalidateOptionsMenu();
            }
        });
    }

    private void updateNotificationCount(final int count) {
        notificationCount = count;
        if (notificationBadge == null || notificationBadgeBg == null)
            return;

        runOnUiThread(new Runnable() {
            public void run() {
                logger.logWarning("Change notification count to " + count);
                notificationCount = count;
                if (notificationCount == 0) {
                    notificationBadgeBg.setVisibility(View.GONE);
                    notificationBadge.setVisibility(View.GONE);
                } else {
                    notificationBadgeBg.setVisibility(View.VISIBLE);
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setText(Integer.toString(count));
                }
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        // Shows the home section on creation; the section is not saved in the instance state, so
        // recreation always starts at home.
        navigateTo(currentSection);
        toolbar.setNavigationIcon(R.drawable.navigation_icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        // If the item or a badge view is missing, the NullPointerException is caught and printed,
        // leaving the item's existing icon.
        MenuItem notification = menu.findItem(R.id.main_menu_notification);
        try {
            notification.setIcon(createMenuIcon(notificationCount, R.drawable.ic_notifications_white_24dp, R.layout.ab_main_menu_notification));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        MenuItem airmail = menu.findItem(R.id.main_menu_airmail);

        try {
            airmail.setIcon(createMenuIcon(airmailCount, R.drawable.ic_mail_white_24dp, R.layout.ab_main_menu_airmail));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Tinting runs after the badge icons are replaced, so it dims the new bitmap drawables.
        tintMenuIcons(menu, currentSection);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // No break: the home button logs and then falls through to show the main section.
            case android.R.id.home:
                logger.logWarning("touch on home");
            case R.id.main_menu_friends:
                navigateTo(NavSection.NAV_MAIN);
                return true;
            case R.id.main_menu_airmail:
                navigateTo(NavSection.NAV_AIRMAIL);
                return true;
            case R.id.main_menu_notification:
                navigateTo(NavSection.NAV_NOTIFICATION);
                return true;
            case R.id.main_menu_more:
                navigateTo(NavSection.NAV_MORE);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same string fetchMails passes to each request it queues.
        RequestManager.getInstance(getApplicationContext()).cancelAll("MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts refresh on every resume, including the first.
        fetchCounts();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
    }

    public void fetchCounts() {
        // Without a signed-in account no request is made and the badges keep their counts.
        if (AccountHelper.getAccount(getApplicationContext()) == null)
            return;

        fetchMails(getApplicationContext(), new ResultCallback<IGetMails.MailResponse>() {
            @Override
            public void onResult(IGetMails.MailResponse result) {
                IGetMails.MailConfig config = null;
                try {
                    config = IGetMails.MailConfig.fromContext(MainActivity.this.getApplicationContext());
                } catch (AccountHelper.AccountException e) {
                    Intent loginIntent = new Intent(MainActivity.this, Login.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    MainActivity.this.startActivity(loginIntent);
                    MainActivity.this.finish();
                }
                // Only flagged items count: notifications feed the notification badge, inbox items
                // the airmail badge.
                if (result.success) {
                    int countNot = 0;
                    for (IGetMails.Airmail airmail : IGetMails.Airmail.getNotifications(config)) {
                        if (airmail.isFlagged()) {
                            countNot++;
                        }
                    }
                    updateNotificationCount(countNot);

                    int countNew = 0;
                    for (IGetMails.Airmail airmail : IGetMails.Airmail.getInbox(config)) {
                        if (airmail.isFlagged()) {
                            countNew++;
                        }
                    }
                    updateAirmailCount(countNew);
                } else {
                    logger.logVerbose("error while fetching the notification to update counter");
                }

            }

            @Override
            public Activity getActivity() {
                return MainActivity.this;
            }
        }, new ErrorCallback() {
            // onFailure ignores the error; only onError logs it.
            @Override
            public void onFailure(VolleyError error, int statusCode) {

            }

            @Override
            public void onError(VolleyError error, int statusCode) {
                logger.logVerbose("error while fetching the notification to update counter");
            }

            @Override
            public Activity getActivity() {
                return MainActivity.this;
            }
        });


    }

    @Override
    public void enableUpNavigation() {
        logger.logWarning("onUppableFragmentAdded");
    }

    /**
     * Because fragmentTag is only set when null, every fragment is added under the tag of the
     * first one shown.
     */
    private void showFragment(Fragment fragment) {
        //Take as fragmentTag if not present or use the provided tag
        String fragmentTagTmp = fragment.toString();
        if (fragmentTag == null)
            fragmentTag = fragmentTagTmp;

        //Use the specified tag with getSupportFragmentManager.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.single_fragment, fragment, fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFiltersApplied(Bundle filter) {
        // The filter bundle is only logged; SearchList is started without it.
        logger.logWarningFormatted("filtered with '%s'", filter.toString());
        Intent intent = new Intent(getApplicationContext(), SearchList.class);
        startActivity(intent);
    }

    /**
     * Draws a menu icon by inflating the badge layout, setting the drawable as its background,
     * rendering it off-screen and copying the result into a BitmapDrawable. For the two badge
     * layouts it also stores the count and keeps the badge views so the update methods can change
     * them later; other layout ids get no badge handling.
     */
    private Drawable createMenuIcon(int count, int drawableId, int layoutId) {

        // Inflate the layout to be used as an icon
        View mCurrView = LayoutInflater.from(this).inflate(layoutId, null);

        mCurrView.setBackgroundResource(drawableId);

        if (layoutId == R.layout.ab_main_menu_notification) {
            notificationCount = count;
            // Saving the TextView for later access
            notificationBadge = (TextView) mCurrView.findViewById(R.id.hotlist_hot);
            notificationBadgeBg = mCurrView.findViewById(R.id.hotlist_hot_bg);

            // Initializing the TextView
            if (count == 0) {
                notificationBadgeBg.setVisibility(View.GONE);
                notificationBadge.setVisibility(View.GONE);
            } else {
                // Updating the TextView
                notificationBadge.setText((String.format(Locale.getDefault(), "%d", count)));
            }
        } else if (layoutId == R.layout.ab_main_menu_airmail) {
            airmailCount = count;
            // Saving the TextView for later access
            airmailBadge = (TextView) mCurrView.findViewById(R.id.hotlist_hot);
            airmailBadgeBg = mCurrView.findViewById(R.id.hotlist_hot_bg);

            // Initializing the TextView
            if (count == 0) {
                airmailBadgeBg.setVisibility(View.GONE);
                airmailBadge.setVisibility(View.GONE);
            } else {
                // Updating the TextView
                airmailBadge.setText((String.format(Locale.getDefault(), "%d", count)));
            }
        }

        // Render the view into a bitmap for the menu icon
        mCurrView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mCurrView.layout(0, 0, mCurrView.getMeasuredWidth(), mCurrView.getMeasuredHeight());
        mCurrView.setDrawingCacheEnabled(true);
        mCurrView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Copied before the drawing cache is disabled, because disabling it releases the cached
        // bitmap.
        Bitmap iconBitmap = Bitmap.createBitmap(mCurrView.getDrawingCache());
        mCurrView.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), iconBitmap);
    }


    /**
     * Builds a mail list request and adds it to the shared request queue; the result arrives later
     * through cbk or err. The string given to the request matches the one onPause passes to
     * cancelRequests.
     */
    public void fetchMails(Context context, ResultCallback<IGetMails.MailResponse> cbk, ErrorCallback err) {
        IGetMails.GetMailsUrl url = new IGetMails.GetMailsUrl("all", 0, 200);
        IGetMails.MailConfig config = null;
        try {
            config = IGetMails.MailConfig.fromContext(context);
            Request airmailReq = new IGetMails.MailRequest(url, config, cbk, err);
            airmailReq.setTag("MainActivity");
            RequestManager.getInstance(context)
                    .getRequestQueue().add(airmailReq);
        } catch (AccountHelper.AccountException e) {
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            this.startActivity(loginIntent);
            this.finish();
        }
    }

    /**
     * The section is recorded before invalidating the menu so the rebuilt menu tints the new
     * section; every call creates a fresh fragment, even when the section is unchanged.
     */
    private void navigateTo(NavSection section) {
        // Create new fragment and transaction
        currentSection = section;
        invalidateOptionsMenu();
        switch (section) {
            case NAV_AIRMAIL:
                AirmailInboxFragment airmailInboxFragment = new AirmailInboxFragment();
                showFragment(airmailInboxFragment);
                break;
            case NAV_NOTIFICATION:
                NotificationsFragment notifFragment = new NotificationsFragment();
                showFragment(notifFragment);
                break;
            case NAV_MORE:
                MoreFragment moreFragment = new MoreFragment();
                showFragment(moreFragment);
                break;
            // NAV_MAIN reaches this default branch.
            default:
                NavigationHomeFragment navHome = new NavigationHomeFragment();
                showFragment(navHome);
        }
    }

    /**
     * Dims all four icons, then restores full alpha on the current section's icon, with NAV_MAIN
     * highlighting friends; a missing item throws NullPointerException.
     */
    private void tintMenuIcons(Menu menu, NavSection currentSection) {
        MenuItem friends = menu.findItem(R.id.main_menu_friends);
        MenuItem airmail = menu.findItem(R.id.main_menu_airmail);
        MenuItem notification = menu.findItem(R.id.main_menu_notification);
        MenuItem more = menu.findItem(R.id.main_menu_more);
        friends.getIcon().setAlpha(dimmedAlpha);
        airmail.getIcon().setAlpha(dimmedAlpha);
        notification.getIcon().setAlpha(dimmedAlpha);
        more.getIcon().setAlpha(dimmedAlpha);

        switch (currentSection) {
            case NAV_AIRMAIL:
                airmail.getIcon().setAlpha(selectedAlpha);
                break;
            case NAV_NOTIFICATION:
                notification.getIcon().setAlpha(selectedAlpha);
                break;
            case NAV_MORE:
                more.getIcon().setAlpha(selectedAlpha);
                break;
            default:
                friends.getIcon().setAlpha(selectedAlpha);
        }
    }
}
