/*
 * Searches forum topics, scoped by a category chosen in a toolbar spinner. The spinner's list is
 * the stored categories with an "All Categories" entry, id "-1", put at position 0. Picking a
 * spinner item swaps in a topic list for that category, or for the whole forum when "-1" is
 * picked. A submitted query of three or more characters swaps in a filtered list using the
 * category selected at that moment. Each swap replaces whatever fragment is in the content frame.
 */
package com.jaldelor.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldelor.R;
import com.jaldelor.api.forum.GetTopicsCall;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.forum.ui.ForumTopicListFragment;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;

public class ForumSearch extends AppCompatActivity {

	/**
	 * This name is also the tag that onPause cancels requests by.
	 */
	private final Logger logger = LoggerFactory.getLogger("ChatRoomSearch");
	
	/**
	 * Extra holding a category to preselect, set by createIntentWithCategory.
	 */
	private final static String ARG_CURRENT_CATEGORY = "sel_cat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_search);

		AnalyticsHelper.trackScreen(this, null);
		setTitle("");
		
		ToastUtil.init(this);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			this.setSupportActionBar(toolbar);

			ActionBar ab = this.getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setHomeButtonEnabled(true);
			}
			
		}
		
		// A Spinner also reports its initial selection, so the "All Categories" entry at position
		// 0 loads the full forum list when the screen opens. A preselected category then replaces
		// it.
		categorySpinner = (Spinner) findViewById(R.id.spinner);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public void onNothingSelected(AdapterView<?> arg0) { }

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				IGetCategories$Category category = categories.get(position);
				// "-1" is the id of the entry added at position 0, so this branch means no
				// category filter.
				if("-1".equals(category.categoryId)) { // All categories selected ====> Show all forums.
					showFragment(ForumTopicListFragment.newInstanceForum(getString(R.string.forum_WS_ID), GetTopicsCall.SortOrder.LATEST_REPLY));
				} else {
					showFragment(ForumTopicListFragment.newInstanceCategory(category));
				}
			}
			
		});

		categories = CategoryListFragment.readCategories(getApplicationContext());
		// Index 0 is reserved for this entry. The -1 passed as its third argument is the same
		// value createItemView checks to hide the icon.
		categories.add(0, new IGetCategories$Category("-1",  "All Categories", -1));
		
		categoryAdapter = new ArrayAdapter<IGetCategories$Category>(this, android.R.layout.simple_spinner_item, categories) {

			// Always inflates a new view and ignores the recycled one. getView and getDropDownView
			// both call it, so the closed spinner and its dropdown rows look the same.
			public View createItemView(int position, View recycledView, ViewGroup parent) {
				final IGetCategories$Category category = getItem(position);
				final View view = getLayoutInflater().inflate(R.layout.dropdown_item_forum_create_topic_category, parent, false);
				view.setBackgroundColor(ContextCompat.getColor(ForumSearch.this, R.color.color_primary));
				
				TextView textView = (TextView) view.findViewById(R.id.list_item_forum_category_title);
				textView.setTextColor(ContextCompat.getColor(ForumSearch.this, android.R.color.white));
				textView.setText(category.title);
				
		        ImageView imageView = (ImageView) view.findViewById(R.id.list_item_forum_category_image);
		        if(category.getResourceIconId() != -1) {
		        	imageView.setVisibility(View.VISIBLE);
		        	imageView.setImageResource(category.getResourceIconId());
		        	// Each colour channel becomes 0.33 × (R + G + B) + 255, and alpha is kept.
		        	// Because of the +255 offset every channel clamps to full. For example, a
		        	// pixel of (100, 50, 0) gives 49.5 + 255 = 304.5, clamped to 255, so the icon
		        	// shows as a white shape.
		        	ColorMatrix colorMatrix = new ColorMatrix(new float[] {
	                        0.33f,0.33f,0.33f,0,255,
	                        0.33f,0.33f,0.33f,0,255,
	                        0.33f,0.33f,0.33f,0,255,
	                        0f,0f,0f,1f,0 });
	                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		    		imageView.setColorFilter(filter);
		        }else {
		        	// INVISIBLE rather than GONE keeps the icon's space, so titles with and
		        	// without icons line up.
		        	imageView.setVisibility(View.INVISIBLE);
		        }	
		        return view;
			}
			
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return createItemView(position, convertView, parent); 
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return createItemView(position, convertView, parent);
			}
		};
		categorySpinner.setAdapter(categoryAdapter);
		
		final IGetCategories$Category editor_id = getIntent().getParcelableExtra(ARG_CURRENT_CATEGORY);
		if(null != editor_id) {
			// Finding the position uses the category's equals, and a category not in the list
			// leaves the spinner where it was.
			int pos = categories.indexOf(editor_id);
			if(pos != -1)
				categorySpinner.setSelection(pos);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.chat_room_search, menu);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_chat_rooms_search));
		// Only a submitted query triggers a search; typing alone does not refresh the list.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				search(query);
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// Reporting the change as handled stops any default suggestion handling while
				// typing.
				return true; // handled
			}
		});
		
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				logger.debug("close searchView");
				// Returning false lets the SearchView carry out its default clear and collapse.
				return false;
			}
		});

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels queued requests tagged with the logger's name when the screen is paused.
		RequestManager.getInstance(getApplicationContext()).cancelAll("ChatRoomSearch");
	}

	/** shows the given fragment in the content frame */
	private void showFragment(Fragment fragment) {
		FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
		// Replacing the fragment means each category pick or search discards the previous list.
		manager.replace(R.id.content_frame, fragment, "");
		manager.commit();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, ForumSearch.class);
	}
	
	public static Intent createIntentWithCategory(Context context, IGetCategories$Category category) {
		Intent i = new Intent(context, ForumSearch.class);
		i.putExtra(ARG_CURRENT_CATEGORY, category);
		return i;
	}

	// PRIVATE 
	
	private Toolbar toolbar;
	private ArrayList<IGetCategories$Category> categories;
	private Spinner categorySpinner;
	private ArrayAdapter<IGetCategories$Category> categoryAdapter;
	

	/** execute the actual user search */
	private void search(String query) {
		// A query must have at least three characters. For example, "ab" only shows the too-short
		// toast and logs its analytics event, while "abc" runs the search.
		final int minChars = 3;
		if(query.length() < minChars) {
			AnalyticsHelper.trackEvent(this, R.string.GA_ForumSearchStringTooShort);
			ToastUtil.showToast(getApplicationContext(), getString(R.string.forum_topic_search_error_min_character, minChars));
		}
		else {
			// The category is read from the spinner at submit time, so changing the category later
			// shows that category's unfiltered list until the user searches again.
			if("-1".equals(((IGetCategories$Category) categorySpinner.getSelectedItem()).categoryId)) {
				AnalyticsHelper.trackEvent(this, R.string.GA_ForumSearch);
				showFragment(ForumTopicListFragment.newInstanceFiltered(getString(R.string.forum_WS_ID), query));
			}
			else {
				AnalyticsHelper.trackEvent(this, R.string.GA_ForumSearch);
				showFragment(ForumTopicListFragment.newInstanceFilteredCategory(getString(R.string.forum_WS_ID), (IGetCategories$Category) categorySpinner.getSelectedItem(), query));
			}

		}
	}

}
