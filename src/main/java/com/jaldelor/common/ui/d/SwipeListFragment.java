/*
 * Wraps the list view built by ListWrapperFragment in a SwipeRefreshLayout subclass created in
 * code. The subclass reports that its child can scroll up only while the ListView is visible and
 * not at its top. This way a downward pull starts a refresh only from the top of the list, or
 * whenever the list is hidden.
 */
package com.jaldelor.common.ui.d;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListFragment extends ListWrapperFragment
{
    private SwipeRefreshLayout swipeRefresh;

    public SwipeListFragment()
    {
        super();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout()
    {
        return swipeRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View content = super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from container, so a null container throws a NullPointerException
        // here.
        swipeRefresh = new ChildScrollRefreshLayout(container.getContext());
        swipeRefresh.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        swipeRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeRefresh;
    }

    /**
     * @return true if you can scroll up, false if not
     */
    private static boolean canScrollUp(ListView listView)
    {
        // API 14 and up return ViewCompat.canScrollVertically(listView, -1). Older versions compute the answer from
        // the first visible child below.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(listView, -1);
        }

        // Example: if the first visible position is 0, the padding top is 8 and the first child's
        // top is 3, that row is partly scrolled off and the method returns true; a child top of 8
        // would return false.
        final int childCount = listView.getChildCount();

        if (childCount > 0) {
            final int firstPosition = listView.getFirstVisiblePosition();
            final int paddingTop = listView.getPaddingTop();
            final int childTop = listView.getChildAt(0).getTop();

            if (firstPosition > 0 || childTop < paddingTop) {
                return true;
            }

            return false;
        }

        // A list with no children has nothing to scroll back to.
        return false;
    }

    /**
     * SwipeRefreshLayout whose canChildScrollUp() answers from the ListView returned by
     * getListView(). It gives canScrollUp while that list is visible and false otherwise.
     */
    private class ChildScrollRefreshLayout extends SwipeRefreshLayout
    {

        public ChildScrollRefreshLayout(Context context)
        {
            super(context);
        }

        @Override
        public boolean canChildScrollUp()
        {
            final ListView listView = getListView();
            // While the list is hidden, returning false lets a pull start a refresh from whatever
            // is shown instead.
            if (listView.getVisibility() == View.VISIBLE) {
                return canScrollUp(listView);
            }
            return false;
        }
    }
}
