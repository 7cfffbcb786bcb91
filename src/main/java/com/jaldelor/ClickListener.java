/*
 * Debounces clicks, forwarding to onThrottledClick at most once per 1.5 seconds.
 */
package com.jaldelor;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {

    private long debounceInterval = 1500L;
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        long elapsedTime = System.currentTimeMillis() - lastClickTime;
        // lastClickTime starts at 0, so the first click always passes; it is recorded after the
        // handler returns, so the 1500 ms window starts when the handler ends.
        if (elapsedTime < debounceInterval) {
            // Click too soon, debounce. Otherwise, update the time and perform the onClick
            return;
        } else {
            onThrottledClick(view);
            lastClickTime = System.currentTimeMillis();
        }
    }

    public abstract void onThrottledClick(View view);
}
