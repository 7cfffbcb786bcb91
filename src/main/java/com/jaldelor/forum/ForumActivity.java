/*
 * Hosts the forum home screen: a three-tab ViewPager with the category list, topics by latest
 * reply and topics by most replies, plus a toolbar, a new-topic button and search. The pager
 * adapter builds each tab's fragment and title. getTitleForPosition also names the screen sent to
 * analytics, once for the first tab at start and again on each page change. Requests tagged Forum
 * are cancelled whenever the activity pauses.
 */
package com.jaldelor.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.forum.GetTopicsCall;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.forum.ui.ForumTopicListFragment;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

public class ForumActivity extends AppCompatActivity {

    /**
     * Supplies a fixed set of three pages; FragmentPagerAdapter calls getItem only when a page's
     * fragment is first needed.
     */
    private class ForumPagerAdapter extends FragmentPagerAdapter {

        public ForumPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(final int position) {
            // getCount is 3, so positions run 0 to 2 and the modulo leaves them as they are; e.g.
            // position 2 yields a topic list sorted by most replies. Both topic tabs pass the
            // forum_WS_ID string resource as the forum to list.
            switch(position % 3) {

                case 0:
                    return CategoryListFragment.newInstance();

                case 1:
                    return ForumTopicListFragment.newInstanceForum(getString(R.string.forum_WS_ID), GetTopicsCall.SortOrder.LATEST_REPLY);

                case 2:
                    return ForumTopicListFragment.newInstanceForum(getString(R.string.forum_WS_ID), GetTopicsCall.SortOrder.MOST_REPLY);
            }

            // Reached only for a position whose remainder falls outside 0 to 2, such as a negative
            // one.
            return null;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getTitleForPosition(position);
        }
    }

    /**
     * Shared by the tab labels and by analytics, so the tracked screen name matches the visible
     * tab; any other remainder falls back to the general forums title.
     */
    private String getTitleForPosition(final int position) {
        switch(position % 3) {
            case 0: return getString(R.string.forum_tab_title_category);
            case 1: return getString(R.string.forum_tab_title_recent);
            case 2: return getString(R.string.forum_tab_title_trending);
        }
        return getString(R.string.forums);
    }

    protected FloatingActionButton fab;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_forum);
        com.jaldelor.util.AnalyticsHelper.trackScreen(this, null);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(final View v) {
                startActivity(ManageTopic.createIntent(ForumActivity.this));
            }
        });

        setTitle(getString(R.string.activityForumTitle));
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached before setupWithViewPager so the tab layout can take its tab
        // count and titles from it.
        viewPager.setAdapter(new ForumPagerAdapter(getSupportFragmentManager()));
        ToastUtil.configureTabLayout(this, tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        ToastUtil.addToolbarShadow(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar and its action bar are null-checked, so a layout without a toolbar still
        // loads, only without the up button.
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            final android.support.v7.app.ActionBar ab = getSupportActionBar();

            if(ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayUseLogoEnabled(false);
                ab.setHomeButtonEnabled(true);
            }
        }

        // ViewPager reports only page changes through onPageSelected, so the first tab's screen is
        // tracked here by hand.
        AnalyticsHelper.trackScreen(this, getTitleForPosition(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                AnalyticsHelper.trackScreen(ForumActivity.this, getTitleForPosition(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.forum, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {

            case android.R.id.home:
                //finish instead of going 'up' the hierarchy.
                finish();
                return true;

            case R.id.menu_item_forum_search:
                startActivity(ForumSearch.createIntent(getApplicationContext()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops queued or running requests tagged Forum on every pause, so their replies are not
        // delivered to a screen that is no longer in front.
        RequestManager.getInstance(getApplicationContext()).cancelAll("Forum");
    }

    public static Intent createIntent(final Activity activity) {
        return new Intent(activity, ForumActivity.class);
    }
}
