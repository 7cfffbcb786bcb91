/*
 * Builds the home screen: two swipeable tabs, a friend list and a search filter, shown in a
 * ViewPager with a TabLayout strip. The tab list is filled in onCreate, before onViewCreated
 * builds the pager adapter that reads it by position. The same list supplies the analytics screen
 * names, which are the first tab's title when the view is created and then the title of each
 * selected page.
 */
package com.jaldelor.navigation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelor.R;
import com.jaldelor.friends.FriendListFragment;
import com.jaldelor.search.ui.SearchFilterFragment;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationHomeFragment extends Fragment {
	
	/**
	 * List order defines page positions, and index 0 is the page shown first.
	 */
	private List<TabEntry> tabs = new ArrayList<TabEntry>();
	private ViewPager viewPager;

	public NavigationHomeFragment() {
		super();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled in onCreate, which runs before onViewCreated, so the adapter sees both entries
		// (count 2) when it is set.
		tabs.add(new TabEntry(getString(R.string.fragment_navigation_home_title_tab1), 
				getResources().getColor(R.color.tab_underline), "tag1", null, FriendListFragment.newInstance("home_page")));
		tabs.add(new TabEntry(getString(R.string.fragment_navigation_home_title_tab2), 
				getResources().getColor(R.color.tab_underline), "tag2", null, new SearchFilterFragment()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation_home, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ToastUtil.showTabs(getActivity());
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// Setting the adapter does not fire onPageSelected for the initial page, so the first tab
		// is tracked here.
		AnalyticsHelper.trackScreen(getActivity(), tabs.get(0).getTitle().toString());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position indexes tabs directly, so it stays valid because the adapter count
				// equals tabs.size().
				AnalyticsHelper.trackScreen(getActivity(), tabs.get(position).getTitle().toString());
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		TabLayout slidingTabs = (TabLayout) view.findViewById(R.id.sliding_tabs);
		ToastUtil.configureTabLayout(getActivity(), slidingTabs);
		// The tab labels come from the adapter's getPageTitle.
		slidingTabs.setupWithViewPager(viewPager);
	}
	
	/**
	 * Stores only the label, as the title, and the fragment. The other constructor values are not
	 * kept.
	 */
	private class TabEntry {
		private Fragment fragment;
		private final CharSequence title;
		
		TabEntry(String label, int color, String topActivityTag, Bundle arguments, Fragment fragment){
			this.title = label;
			this.fragment = fragment;
		}
		 
		Fragment getFragment() {
			return fragment;
		}
		 
		CharSequence getTitle() {
		    return title;
		}
	}

	
    /**
     * getItem returns the same fragment instance held in tabs for a position. FragmentPagerAdapter
     * calls it only when the child manager holds no fragment for that page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public int getCount() {
            return tabs.size();
        }
 
        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).getFragment();
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }
}
