package com.jaldelor.api.request.callback;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error listener of the app's requests. onErrorResponse calls onError, then onFailure, each
 * with the HTTP status of the failed answer (-1 when no answer came).
 */
public abstract class ErrorCallback implements Response.ErrorListener {

    public Activity getActivity() {
        return null;
    }

    public Fragment getFragment() {
        return null;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        final int statusCode = error != null && error.networkResponse != null ? error.networkResponse.statusCode : -1;
        onError(error, statusCode);
        onFailure(error, statusCode);
    }

    public void onError(VolleyError error, int statusCode) {
    }

    /** Runs after onError. */
    public void onFailure(VolleyError error, int statusCode) {
    }
}
