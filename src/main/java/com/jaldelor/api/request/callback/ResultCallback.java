package com.jaldelor.api.request.callback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jaldelor.api.SystemMessage;

import java.util.HashMap;

/**
 * What a request hands its answer to. A caller overrides onResult and names its host with
 * getActivity() and/or getFragment(); the request reads the signed-in account through getContext().
 * The request base calls onAuthToken, then onServerMessages, then onResult.
 */
public abstract class ResultCallback<T> {

    public Activity getActivity() {
        return null;
    }

    public Fragment getFragment() {
        return null;
    }

    /** The host activity, or the activity of the host fragment. */
    public Context getContext() {
        final Activity activity = getActivity();
        if (activity != null) return activity;
        final Fragment fragment = getFragment();
        return fragment != null ? fragment.getActivity() : null;
    }

    /** A token that the server sent back in the x-airg-token header (may be null). */
    public void onAuthToken(String authToken) {
    }

    /** Messages from the x-server-messages header: info keyed by id, warnings keyed by code. */
    public void onServerMessages(HashMap<String, SystemMessage> infoMessages, HashMap<String, SystemMessage> warningMessages) {
        com.jaldelor.common.ui.SystemMessageActivity.showServerMessages(getContext(), infoMessages, warningMessages);
    }

    public abstract void onResult(T result);
}
