/*
 * Shows the topic list of one forum category, passed in as a parcelable intent extra. createIntent
 * stores the category, and the title, the first list from createFragment, the new-topic button,
 * the sort options and the category search each read it back from the intent. Picking a sort
 * option swaps in a new ForumTopicListFragment for the same category in that order.
 */
package com.jaldelor.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.activity.BaseActivity;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.api.forum.GetTopicsCall;
import com.jaldelor.forum.ui.ForumTopicListFragment;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;

public class CategoryActivity extends BaseActivity {
    /**
     * Intent extra key used both by createIntent and by every read of the category, so writer and
     * readers match as long as both go through this constant.
     */
    static final String EXTRA_CATEGORY_NAME = "";

    public CategoryActivity() {
        LoggerFactory.getLogger(CategoryActivity.class.getSimpleName());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.trackScreen(this, null);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Reads the category from the launching intent for the title; the button below fetches it
        // again at click time rather than keeping this local.
        final IGetCategories$Category category = createSaveFailureCallback();
        setTitle(category.title);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(final View v) {
                startActivity(ManageTopic.createCreateIntent(CategoryActivity.this, createSaveFailureCallback()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.forum_category, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Marks the chosen item checked before dispatch, so a selected sort option shows as
        // active; items not handled below are still marked, then passed to the superclass.
        item.setChecked(true);

        switch(item.getItemId()) {
            case R.id.menu_item_forum_cat_sortby_latest_reply:
                // Each sort option builds a fresh list fragment for the same category with the
                // chosen order, replaces the current one and returns true to consume the event.
                replaceFragment(
                        ForumTopicListFragment.newInstanceCategorySorted(
                                createSaveFailureCallback(),
                                GetTopicsCall.SortOrder.LATEST_REPLY));
                return true;

            case R.id.menu_item_forum_cat_sortby_most_reply:
                replaceFragment(
                        ForumTopicListFragment.newInstanceCategorySorted(
                                createSaveFailureCallback(),
                                GetTopicsCall.SortOrder.MOST_REPLY
                        ));
                return true;

            case R.id.menu_item_forum_cat_sortby_newest_topic:
                replaceFragment(
                        ForumTopicListFragment.newInstanceCategorySorted(
                                createSaveFailureCallback(),
                                GetTopicsCall.SortOrder.NEWEST_TOPIC
                        ));
                return true;

            case R.id.menu_item_forum_search:
                // Search opens scoped to this category; the search intent is built with the
                // application context.
                startActivity(ForumSearch.createIntentWithCategory(getApplicationContext(), createSaveFailureCallback()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forum_category;
    }

    @Override
    protected Fragment createFragment() {
        // Gives the list shown before any sort option is chosen, reading the same extra as
        // createSaveFailureCallback.
        return ForumTopicListFragment.newInstanceCategory((IGetCategories$Category) getIntent().getParcelableExtra(EXTRA_CATEGORY_NAME));
    }

    /**
     * Returns the category parcelable on each call, or null when the intent carries no such extra.
     */
    private IGetCategories$Category createSaveFailureCallback() {
        return (IGetCategories$Category) getIntent().getParcelableExtra(EXTRA_CATEGORY_NAME);
    }

    public static Intent createIntent(final Context activity, final IGetCategories$Category category) {
        final Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra(EXTRA_CATEGORY_NAME, category);
        return intent;
    }
}
