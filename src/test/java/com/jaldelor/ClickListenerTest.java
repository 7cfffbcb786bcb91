/*
 * Checks click throttling in ClickListener: two immediate clicks reach onThrottledClick only once,
 * and a click after a 1.6 second pause gets through again.
 */
package com.jaldelor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import com.jaldelor.imaging.LayoutIds;
import com.jaldelor.imaging.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickListenerTest {
    private int clicks;

    @Test
    public void clicksWithinOneAndAHalfSecondsAreDropped() throws InterruptedException {
        // Any view from an inflated layout serves as the button; only its click handling is used.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutIds.fragment_webview, null);
        View button = root.findViewById(ViewIds.progress);
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                clicks++;
            }
        });
        button.performClick();
        button.performClick();
        // The second click came right after the first, so it was dropped and the count stays at 1.
        assertEquals(1, clicks);
        Thread.sleep(1600);
        button.performClick();
        assertEquals(2, clicks);
    }
}
