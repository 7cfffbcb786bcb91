/*
 * Stand-in for Play services (com.google.android.gms:play-services-basement): PendingResult. The
 * stand-ins produce their result at once; the callback is still delivered later, on the main
 * looper, as the library does (a test idles the looper).
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
