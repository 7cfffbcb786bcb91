/*
 * Opens the terms screen with alice signed in and waits until its WebView has been given HTML
 * through loadDataWithBaseURL. The Robolectric shadow records that call instead of rendering the
 * page. The recorded data must hold the terms heading served by the stub server, and the action
 * bar title must include "Terms of Use".
 */
package com.jaldelor.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.jaldelor.R;
import com.jaldelor.settings.activity.TandC;
import com.jaldelor.testing.Backend;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Rule public Backend backend = new Backend();

    @Test
    public void termsPageTextIsLoadedFromTheServerAndShown() {
        backend.signedIn("alice", "secret1");
        TandC screen = Robolectric.buildActivity(TandC.class).setup().get();
        WebView web = screen.findViewById(R.id.webview);
        // The page arrives asynchronously, so this polls until a load has been recorded; the
        // assertion below uses the page data as its message, so a failure shows what actually
        // arrived.
        Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("<h1>Terms of Use</h1>"));
        assertTrue(screen.getSupportActionBar().getTitle().toString().contains("Terms of Use"));
    }
}
