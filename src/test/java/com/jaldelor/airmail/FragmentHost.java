/*
 * A minimal activity that hosts one airmail or notifications fragment in a tests-only setup. It
 * gives the fragment a single_fragment container and a no-op UpdatableFragmentActivity. The static
 * host method builds the activity and adds the fragment.
 */
package com.jaldelor.airmail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import com.jaldelor.R;
import com.jaldelor.common.ui.c.UpdatableFragmentActivity;
import org.robolectric.Robolectric;

/** Test host for the airmail and notifications fragments (the main screen's part). */
public class FragmentHost extends AppCompatActivity implements UpdatableFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the AppCompat activity and the fragment's
        // views are created with the app theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame takes the single_fragment id, the container the fragments are added to.
        frame.setId(R.id.single_fragment);
        setContentView(frame);
    }

    /**
     * Title changes from the hosted fragment are ignored; no test here checks them.
     */
    @Override
    public void update(CharSequence title) {
    }

    public static <F extends Fragment> F host(F fragment) {
        FragmentHost host = Robolectric.buildActivity(FragmentHost.class).setup().get();
        // commitNow runs the transaction at once, so the returned fragment already has its view.
        host.getSupportFragmentManager().beginTransaction().add(R.id.single_fragment, fragment, "tag").commitNow();
        return fragment;
    }
}
