/*
 * Base for screens that host one fragment: onCreate inflates the layout and installs the toolbar,
 * then asks the subclass for its fragment and places it in the single_fragment container. If the
 * subclass returns null, the failure is reported to analytics, an error toast is shown and the
 * activity finishes. The home button always finishes the activity.
 */
package com.jaldelor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jaldelor.R;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements TitleChanger {
    /**
     * Subclasses may set this before the first fragment is placed, even inside createFragment,
     * since it is read after that call; otherwise the fragment's toString becomes the tag.
     */
    protected String fragmentTag;

    protected abstract Fragment createFragment();

    protected int getLayoutId() {
        return R.layout.activity_single_fragment;
    }

    /**
     * Creates and places the initial fragment; a null fragment throws IllegalStateException, which
     * onCreate catches.
     */
    private void createSaveFailureCallback() {
        Fragment fragment = createFragment();
        if (fragment == null) {
            throw new IllegalStateException("SingleFragmentActivity is missing its Fragment!");
        }

        //Take as fragmentTag if not present or use the provided tag
        String fragmentTagTmp = fragment.toString();
        if (fragmentTag == null)
            fragmentTag = fragmentTagTmp;

        //Use the specified tag with getSupportFragmentManager.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.single_fragment, fragment, fragmentTag);
        fragmentTransaction.commit();
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    @Override
    public void changeTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        try {
            // On that exception the event is tracked with the activity's local class name as the
            // "activity" parameter before finishing.
            Fragment restored = getCurrentFragment();
            if (restored == null) {
                createSaveFailureCallback();
            } else if (fragmentTag == null) {
                fragmentTag = restored.getTag();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            HashMap<String, String> temp = new HashMap<>();
            temp.put("activity", getLocalClassName());
            AnalyticsHelper.trackEventWithParams(this, R.string.GA_SingleFragmentActivityNoFragment, temp);
            ToastUtil.showToast(this, R.string.error);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.single_fragment);
    }

    /**
     * Uses the current fragmentTag, so a replacement fragment shares the tag of the initial one.
     */
    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.single_fragment, fragment, fragmentTag);
        fragmentTransaction.commit();
    }
}
