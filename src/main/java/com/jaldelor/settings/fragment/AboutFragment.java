/*
 * Shows the About screen inside the settings host. onAttach casts the host to the title and
 * up-navigation interfaces, and onResume uses both of them. onCreateView fills in the version text
 * and wires the terms and privacy links. A tap on either link asks the Settings activity to switch
 * to that section; if the host is not a Settings activity, the tap only logs a warning.
 */
package com.jaldelor.settings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.common.ui.c.Uppable;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.settings.activity.Settings;
import com.jaldelor.util.ToastUtil;

public class AboutFragment extends Fragment {
    /**
     * The logger is tagged with the simple class name and is used only by the link handlers when
     * the host cannot switch sections.
     */
    private final Logger log = LoggerFactory.getLogger(AboutFragment.class.getSimpleName());

    /**
     * Titles change as you browse through tabs in the base activity
     */
    private TitleChanger titleChanger;
    private Uppable uppable;

    public static Fragment newInstance() {
        Fragment f = new AboutFragment();
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

        // uppable and titleChanger are assigned in onAttach, which runs before onResume, so
        // neither is null here.
        uppable.enableUpNavigation();
        // Title
        titleChanger.changeTitle(getString(R.string.about));
    }

    @Override
    public void onAttach(Context inContext) {
        super.onAttach(inContext);

        // A host that lacks either interface fails at attach time with a message naming that host,
        // rather than failing later on resume.
        try {
            titleChanger = (TitleChanger) inContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(inContext.toString() + " must implement TitleChangerActivity");
        }

        try {
            uppable = (Uppable) inContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(inContext.toString() + " must implement UppableActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inLayoutInflator, ViewGroup inContainer, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned root to the container itself.
        ViewGroup root = (ViewGroup) inLayoutInflator.inflate(R.layout.fragment_about, inContainer, false);
        TextView about_version = (TextView) root.findViewById(R.id.about_version);
        about_version.setText(getString(
                R.string.about_version,
                new Object[]{}
        ));

        TextView about_terms = (TextView) root.findViewById(R.id.about_terms);
        TextView about_privacy = (TextView) root.findViewById(R.id.about_privacy);

        // ClickListener delivers taps through onThrottledClick instead of onClick.
        about_terms.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                FragmentActivity a = AboutFragment.this.getActivity();
                // getActivity() can return null once the fragment is detached, and only a Settings
                // host offers showSection, so any other case falls through to the warning.
                if (a != null && a instanceof Settings) {
                    Settings set = (Settings) a;
                    set.showSection(Settings.Section.TERMS_AND_CONDITIONS);
                } else {
                    AboutFragment.this.log.warn("activity null or not instance or Settings");
                }

            }
        });
        // Mirrors the terms handler but opens the privacy policy section.
        about_privacy.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View v) {
                FragmentActivity a = AboutFragment.this.getActivity();
                if (a != null && a instanceof Settings) {
                    Settings set = (Settings) a;
                    set.showSection(Settings.Section.PRIVACY_POLICY);
                } else {
                    AboutFragment.this.log.warn("activity null or not instance or Settings");
                }

            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ToastUtil is handed the host activity once the view exists.
        ToastUtil.init(getActivity());
    }
}
