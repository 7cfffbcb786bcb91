/*
 * Exercises the VIP screen against the stub backend. With billing off, it opens the web payments
 * page. A user who reaches it from the launcher, through another user's gift screen, can start a
 * PayPal purchase, and declining it leaves them unpaid. A VIP sees the subscription and can cancel
 * it. The billing flag goes into the "GTM" preferences before each screen is built.
 */
package com.jaldelor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldelor.R;
import com.jaldelor.activity.Launcher;
import com.jaldelor.activity.MainActivity;
import com.jaldelor.gifts.GiftsActivity;
import com.jaldelor.login.activity.Login;
import com.jaldelor.login.activity.SignInTest;
import com.jaldelor.profile.activity.ProfileFetcher;
import com.jaldelor.profile.activity.ProfileViewDetails;
import com.jaldelor.testing.Backend;
import com.jaldelor.vip.activity.PayPalWeb;
import com.jaldelor.vip.activity.Vip;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    @Rule public Backend backend = new Backend();

    /**
     * setFollowRedirects is a process-wide static, so it is restored after every test to keep the
     * PayPal test's change from reaching later tests.
     */
    @After public void followRedirectsAgain() { HttpURLConnection.setFollowRedirects(true); }

    /**
     * Writes the billing flag, under the key given by the billing_enabled string, before the
     * activity is built, so Vip reads it while it is created; setup() takes the screen through
     * resume.
     */
    private Vip open(boolean billing) {
        RuntimeEnvironment.getApplication().getSharedPreferences("GTM", 0).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.billing_enabled), billing).commit();
        return Robolectric.buildActivity(Vip.class).setup().get();
    }

    @Test
    public void withBillingOffItOpensThePaymentsPage() {
        backend.signedIn("alice", "secret1");
        Vip vip = open(false);
        Button web = vip.findViewById(R.id.price_point_coming_soon);
        assertEquals(View.VISIBLE, web.getVisibility());
        web.performClick();
        Intent page = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://payments.example/VIPBilling?uname=alice", page.getDataString());
    }

    /** From the launcher (which loads the default container): another user's profile, Send a gift, Become VIP. */
    private Vip reachedFromTheStart() {
        // Signs in on a Login built from the Launcher's intent and follows the started screens
        // through to MainActivity.
        MainActivity main = SignInTest.next(Robolectric.buildActivity(Login.class, SignInTest.launch(Launcher.class)).setup().get(), MainActivity.class);
        ProfileFetcher fetcher = Robolectric.buildActivity(ProfileFetcher.class, ProfileFetcher.createIntent(main, "bob")).setup().get();
        ProfileViewDetails profile = SignInTest.next(fetcher, ProfileViewDetails.class);
        shadowOf(profile).clickMenuItem(R.id.menu_item_profile_send_gift);
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        View become = gifts.findViewById(R.id.gift_become_VIP_BT);
        // The gift info must be loaded before the VIP ads label is checked, because it appears
        // with that layout.
        Backend.waitFor(() -> gifts.findViewById(R.id.gift_info_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, gifts.findViewById(R.id.gift_info_VIP_ads_TV).getVisibility());
        become.performClick();
        Vip vip = SignInTest.next(gifts, Vip.class);
        // Robolectric keeps every started screen in one queue: drop those of the way here.
        while (shadowOf(vip).getNextStartedActivityForResult() != null) continue;
        return vip;
    }

    @Test
    public void buyingLeadsToThePayPalPageWhoseDeclineLeavesTheUserUnpaid() throws Exception {
        // signedIn returns the store's user, which the end of the test checks to be still not VIP.
        Store.User alice = backend.signedIn("alice", "secret1");
        // bob is the other user whose profile the path passes through.
        backend.user("bob", "secret2");
        Vip vip = reachedFromTheStart();
        LinearLayout prices = vip.findViewById(R.id.price_point_container);
        // Waits for three price points and the container to be visible, since they arrive from a
        // background request.
        Backend.waitFor(() -> prices.getChildCount() == 3 && prices.getVisibility() == View.VISIBLE);
        // The third entry (index 2) is expected to be the daily plan, shown as $0.99.
        Button day = prices.getChildAt(2).findViewById(R.id.price_point_accept);
        assertEquals(vip.getString(R.string.vip_price_point_daily, "$0.99"), day.getText().toString());

        // Android's HTTP stack does not follow a 307 answer to a POST (the JDK's re-posts it).
        HttpURLConnection.setFollowRedirects(false);
        day.performClick();
        // The purchase starts PayPalWeb only after a background call, so the test waits for it to
        // be queued.
        Backend.waitFor(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(PayPalWeb.class.getName(), started.intent.getComponent().getClassName());

        PayPalWeb payPal = Robolectric.buildActivity(PayPalWeb.class, started.intent).setup().get();
        WebView web = payPal.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView must have loaded the backend's checkout page for the product vip_day.
        assertTrue(page.startsWith(backend.baseUrl() + "/paypal/checkout?pp_id=vip_day"));
        // The page is fetched directly with redirects off, so the connection stops at the redirect
        // and its Location header gives the URL a browser would go to next.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        String next = c.getHeaderField("Location");
        // Handing that URL to the WebView's client, as a real navigation would, is what makes
        // PayPalWeb finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertTrue(payPal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payPal).getResultCode());

        // Robolectric does not pass a result between these separately built activities, so the
        // cancelled result is given to Vip directly.
        shadowOf(vip).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, vip.findViewById(R.id.price_point_subscribed_container).getVisibility());
        assertFalse(alice.isVip());
    }

    @Test
    public void aVipSeesTheSubscriptionAndCanUnsubscribe() {
        Store.User alice = backend.signedIn("alice", "secret1");
        // Marked before the screen opens, so the screen's first fetch already sees the
        // subscription.
        backend.store.markVip(alice);
        Vip vip = open(true);
        View subscribed = vip.findViewById(R.id.price_point_subscribed_container);
        Backend.waitFor(() -> subscribed.getVisibility() == View.VISIBLE);
        Button unsubscribe = vip.findViewById(R.id.price_point_unsubscribe);
        // The button is awaited on its own, because its container being visible does not prove the
        // button is.
        Backend.waitFor(() -> unsubscribe.getVisibility() == View.VISIBLE);

        unsubscribe.performClick();
        Backend.waitFor(() -> subscribed.getVisibility() == View.GONE);
        // The backend user must have lost VIP, and the price points must be offered again.
        assertFalse(alice.isVip());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.price_point_container).getVisibility());
    }
}
