/*
 * Opens a mail thread screen that hosts a ThreadFragment chosen in one of two ways. createIntent
 * puts the friend's username in the "username" extra, and createFragment builds the fragment from
 * it. createIntentForAirmail instead builds the fragment at once and parks it in the static
 * pendingFragment, leaving the intent without extras. createFragment checks extras first, so an
 * intent carrying any extras never takes the parked fragment. When neither applies it logs a
 * warning and returns null.
 */
package com.jaldelor.airmail.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.airmail.inbox.ThreadFragment;
import com.jaldelor.api.account.IGetMails;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;

public class AirmailThread extends BaseActivity implements com.jaldelor.common.ui.c.Uppable
{
    private static final String TAG = AirmailThread.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(TAG);

    // Fragment handed to the next thread screen opened without extras
    static Fragment pendingFragment = null;

    /**
     * The intent carries no extras; the fragment waits in a static field until createFragment
     * reads it. A later call replaces it, and reading it clears it.
     */
    public static Intent createIntentForAirmail(@NonNull Context context, @NonNull IGetMails.Airmail mail)
    {
        final Intent i = new Intent(context, AirmailThread.class);
        pendingFragment = ThreadFragment.newInstance(mail);
        return i;
    }

    public static Intent createIntent(final @NonNull Context ctx, final @NonNull String friendUserName)
    {
        final Intent i = new Intent(ctx, AirmailThread.class);
        i.putExtra("username", friendUserName);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        if (getIntent().getExtras() != null)
        {
            if (getIntent().getExtras().containsKey("username"))
            {
                return ThreadFragment.newInstance(getIntent().getStringExtra("username"));
            } else {
                // Extras without a username are counted in analytics, then fall through to the
                // warning and a null fragment.
                AnalyticsHelper.trackEvent(this, R.string.GA_AirmailMissingUsername);
            }
        } else if (pendingFragment != null) {
            final Fragment fragment = pendingFragment;
            // Cleared on read, so the same fragment instance is handed out only once.
            pendingFragment = null;
            return fragment;
        }

        log.warn("no extra or fragment defined");
        return null;
    }

    @Override
    public void enableUpNavigation() {
        // DO NOTHING
    }
}
