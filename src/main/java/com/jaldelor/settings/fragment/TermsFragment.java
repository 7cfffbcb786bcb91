/*
 * Shows the terms page through WebApiFragment. newInstance reads the terms link from resources and
 * stores it in the arguments under "url". The host must implement Uppable, and up navigation is
 * enabled on every resume.
 */
package com.jaldelor.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jaldelor.R;
import com.jaldelor.common.ui.WebApiFragment;
import com.jaldelor.common.ui.c.Uppable;

public class TermsFragment extends WebApiFragment {

    private Uppable uppable;

    /**
     * The Activity is needed only for its resources, because the new fragment has no context yet.
     */
    public static Fragment newInstance(Activity a) {
        Fragment f = new TermsFragment();

        // Add arguments
        Bundle args = new Bundle();
        args.putString("url", a.getResources().getString(R.string.link_terms));
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

        uppable.enableUpNavigation();
    }

    @Override
    public void onAttach(Context inContext) {
        super.onAttach(inContext);

        try {
            // A host without Uppable fails here at attach time, so onResume can use uppable
            // without a null check.
            uppable = (Uppable) inContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(inContext.toString() + " must implement UppableActivity");
        }
    }
}
