/*
 * Shows search results as a paged list in a RecyclerView. loadResults asks for ten users at a time
 * with the current filter bundle, and the `loading` flag allows only one page request at a time.
 * Scrolling near the bottom fetches the next page. Picking the filter menu opens the SearchFilter
 * activity, and a successful result clears the list and searches again. onPause cancels the
 * pending request by its tag and onResume asks for that page again. A successful friend request
 * marks the matching user's row.
 */
package com.jaldelor.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.GetUsersResponse;
import com.jaldelor.api.account.SearchUserParams;
import com.jaldelor.api.account.SearchUserRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.common.ui.c.TitleChanger;
import com.jaldelor.search.activity.SearchFilter;
import com.jaldelor.online.adapter.OnlineNowAdapter;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.FriendRequestDialog;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Handles the list presentation of the discover module
 */
public class SearchListFragment extends Fragment implements FriendRequestDialog.FriendRequestCallback {
    /**
     * Supplied by the host in onAttach and used in onResume to set the screen title.
     */
    private TitleChanger titleChanger;

    // Recycler view variables
    protected RecyclerView recyclerView;
    /**
     * Built over resultList in onViewCreated. loadResults takes its paging offset from the size of
     * that same list.
     */
    protected OnlineNowAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected View emptyView;
    protected Button emptyButton;
    /**
     * Loaded from preferences in onCreateView and replaced by the filter activity's result. Every
     * page request sends it.
     */
    private Bundle filterBundle;

    LinkedList<HashMap<String, String>> resultList = new LinkedList<>();

    /**
     * Guards against overlapping page requests. It is reset when a response, an error or a
     * cancellation ends the pending request.
     */
    private boolean loading = false;

    /** Set when onPause cancelled a pending page; onResume asks for it again. */
    private boolean reloadOnResume = false;

    /**
     * Returns early when no request is pending, so the adapter is not told to stop loading twice.
     */
    private void resetLoading() {
        if (!loading) return;
        adapter.setLoading(false);
        loading = false;
    }

    /**
     * Captures isNewSearch so the response handler can tell whether the page belongs to a fresh
     * search or continues the current one.
     */
    private ResultCallback<GetUsersResponse> createSearchCallback(final boolean isNewSearch) {

        return new ResultCallback<GetUsersResponse>() {

            @Override
            public Activity getActivity() {
                return SearchListFragment.this.getActivity();
            }

            @Override
            public void onResult(GetUsersResponse result) {
                handleResponse(result, isNewSearch);
            }

            @Override
            public Fragment getFragment() {
                return SearchListFragment.this;
            }
        };
    }

    /**
     * Both paths clear the loading state so that a later scroll can retry. onError also shows a
     * toast, while onFailure only prints the stack trace.
     */
    private ErrorCallback createErrorCallback() {
        return new ErrorCallback() {
            @Override
            public void onError(VolleyError result, int operationType) {
                resetLoading();
                ToastUtil.showToast(getActivity(), SearchListFragment.this.getString(R.string.search_error));
            }

            @Override
            public void onFailure(VolleyError result, int operationType) {
                resetLoading();
                result.printStackTrace();
            }

            @Override
            public Activity getActivity() {
                return SearchListFragment.this.getActivity();
            }

            @Override
            public Fragment getFragment() {
                return SearchListFragment.this;
            }
        };
    }

    public static SearchListFragment newInstance() {
        SearchListFragment searchListFragment = new SearchListFragment();
        return searchListFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled requests get no callback, so the flag is recorded into reloadOnResume first
        // and only then reset, otherwise the page would never be requested again.
        RequestManager.getInstance(getActivity()).cancelAll("SearchList");
        reloadOnResume = loading;
        resetLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleChanger.changeTitle(getResources().getString(R.string.labelSearch));
        // Requests the next page as a continuation, not as a new search.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadResults(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_filter) {
            AnalyticsHelper.trackEvent(getActivity(), R.string.GA_OnlineNowOpenFilter);
            Intent filterActivityIntent = new Intent(getActivity(), SearchFilter.class);
            // Request code 1004 is the one onActivityResult matches to pick up new filters.
            getActivity().startActivityFromFragment(this, filterActivityIntent, 1004);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while a page is pending. Otherwise it marks the adapter as loading and queues a
     * request for ten users starting after the rows already shown.
     */
    protected void loadResults(final boolean isNewSearch) {
        if (loading) return;
        adapter.setLoading(true);
        loading = true;

        // The offset equals the number of rows already loaded (the list also holds the loading row
        // just added), for example 20 rows gives offset 20 and the next 10 follow.
        Request request = new SearchUserRequest(new SearchUserParams(true, resultList.size() - 1, 10, filterBundle),
                createSearchCallback(isNewSearch), createErrorCallback());
        // The tag is what onPause cancels by.
        request.setTag("SearchList");
        RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            titleChanger = (TitleChanger) activity;
        } catch (ClassCastException ce) {
            throw new ClassCastException(activity.toString() + " must implement TitleChangerActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_search_list, parent, false);

        getResources().getString(R.string.labelNotSet);
        // The bundle from loadFilters already carries a language id, as the request expects.
        filterBundle = SearchFilterFragment.loadFilters(getActivity());

        emptyView = root.findViewById(R.id.search_list_empty);
        // Hidden until the first response decides whether there are any results.
        emptyView.setVisibility(View.INVISIBLE);
        emptyButton = root.findViewById(R.id.search_list_empty_button);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the host activity.
                getActivity().finish();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed for onCreateOptionsMenu to add the filter item.
        setHasOptionsMenu(true);

        // region Basic Views
        recyclerView = view.findViewById(R.id.recyclerView);
        // endregion

        // region Layout Manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // endregion

        // region Adapter
        adapter = new OnlineNowAdapter(resultList, getActivity(), this, this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int currentListSize = layoutManager.getItemCount();
                int visibleBuffer = layoutManager.getChildCount();

                // Example: first visible row 12, 8 rows on screen and 20 items in total gives 20
                // >= 20, so a downward scroll loads the next page. The `loading` check here also
                // avoids sending the analytics event while a page is pending.
                if (!loading && (firstVisible + visibleBuffer >= currentListSize) && dy > 0) { // getting near the bottom && moving down
                    loadResults(false);
                    AnalyticsHelper.trackEvent(getActivity(), R.string.GA_ForumConversationRefresh);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // endregion

        ToastUtil.init(getActivity());

        // Requests the first page as soon as the list is ready.
        loadResults(false);
    }

    /**
     * On success it clears the loading state before adding the users, then shows the empty view
     * only if the adapter has no items. On failure it resets loading and shows the search error
     * toast.
     */
    private void handleResponse(GetUsersResponse result, final boolean isNewSearch) {

        if (result.success) {
            adapter.setLoading(false);
            loading = false;
            adapter.addItems(result.users);
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            resetLoading();
            ToastUtil.showToast(getActivity(), getString(R.string.search_error));
        }

    }

    // Handle result from filter activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1004 is handled, and only with RESULT_OK; any other result leaves the
        // list and filters as they were.
        switch (requestCode) {
            case 1004: // search criteria update
                Activity activity = getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    // Clearing resets the paging offset to zero; the first page of the new search is loaded.
                    filterBundle = data.getExtras();
                    // Clearing the adapter also resets the offset that loadResults sends, so the
                    // new search starts from the top.
                    adapter.clearItems();
                    loadResults(true);

                    HashMap<String, String> groupsLBparams = new HashMap<>();
                    groupsLBparams.put("type", "filter");
                    AnalyticsHelper.trackEventWithParams(getActivity(), R.string.GA_OnlineNowSaveFilter, groupsLBparams);
                }
        }
    }

    // region FriendRequestCallback
    @Override
    public void onSuccess(HashMap<String, String> sentMessageHashMap) {
        // Sets invite_indicator to "true" on each row whose userName matches case-insensitively,
        // and refreshes the adapter for each match. It returns without changes when the callback
        // carries no name.
        String name = sentMessageHashMap.get("userName");
        if (name == null) return;
        if (resultList == null) return;
        for (HashMap<String, String> item : resultList) {
            if (item == null) continue;
            String iName = item.get("userName");
            if (name.equalsIgnoreCase(iName)) {
                item.put("invite_indicator", String.valueOf(true));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A failed friend request leaves the list as it is.
     */
    @Override
    public void onFailure(HashMap<String, String> sentMessageHashMap, int state) {
    }
    // endregion
}
