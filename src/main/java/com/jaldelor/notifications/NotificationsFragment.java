/*
 * Loads the friend feed events and lists them in a RecyclerView with pull-to-refresh, an
 * empty-state view and a loading indicator. onCreateView builds the views and shows only the
 * loading indicator. onResume sets the action bar title and queues a Volley request tagged
 * "Notifications", and onPause cancels requests with that tag. A successful result replaces the
 * contents of the items list that the adapter was given, then updateView switches from loading to
 * the list or the empty view.
 */
package com.jaldelor.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.FeedEvent;
import com.jaldelor.api.account.FriendFeedsCall;
import com.jaldelor.api.account.FriendFeedsResponse;
import com.jaldelor.api.account.GetFriendFeedsApi;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.feed.FriendFeedAdapter;
import com.jaldelor.util.ToastUtil;
import com.jaldelor.views.ACCProgress;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

  private FriendFeedAdapter adapter;
  /**
   * The same list instance is handed to the adapter, so it is refilled in place and never
   * reassigned.
   */
  private ArrayList<FeedEvent> items = new ArrayList<FeedEvent>();
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private View emptyView;
  private ACCProgress loadingView;
  private SwipeRefreshLayout swipeRefresh;

  /**
   * onError does nothing. onFailure calls updateView so the loading state ends and the current
   * items, or the empty view, are shown.
   */
  private ErrorCallback createCallback() {
    return new ErrorCallback() {
      @Override
      public void onError(final VolleyError error, final int statusCode) {
      }

      @Override
      public void onFailure(final VolleyError error, final int statusCode) {
        updateView();
      }

      @Override
      public Fragment getFragment() {
        return NotificationsFragment.this;
      }

      @Override
      public Activity getActivity() {
        return NotificationsFragment.this.getActivity();
      }
    };
  }

  private ResultCallback<FriendFeedsResponse> createFeedCallback() {
    return new ResultCallback<FriendFeedsResponse>() {
      @Override
      public Activity getActivity() {
        return NotificationsFragment.this.getActivity();
      }

      @Override
      public void onResult(final FriendFeedsResponse response) {
        // Clearing first makes each load replace the list instead of appending. For example, two
        // refreshes that each return 5 events leave 5 items, not 10.
        items.clear();
        items.addAll(response.feeds);
        updateView();
      }

      @Override
      public Fragment getFragment() {
        return NotificationsFragment.this;
      }
    };
  }

  public static NotificationsFragment newInstance() {
    final NotificationsFragment fragment = new NotificationsFragment();
    return fragment;
  }

  public NotificationsFragment() {
  }

  /**
   * Shows the empty view only when there are 0 items. Whatever the result, the list container
   * becomes visible, the pull-to-refresh spinner stops and the loading view is hidden.
   */
  private void updateView() {
    if (items.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    }
    else {
      emptyView.setVisibility(View.GONE);
    }
    swipeRefresh.setVisibility(View.VISIBLE);
    swipeRefresh.setRefreshing(false);
    loadingView.setVisibility(View.GONE);
  }

  /**
   * Leaves only the loading view visible.
   */
  private void showLoading() {
    swipeRefresh.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Uses the same tag as loadNotifications, so pending requests are cancelled and their
    // callbacks are not delivered after pause.
    RequestManager.getInstance(getActivity().getApplicationContext()).cancelAll("Notifications");
  }

  @Override
  public void onResume() {
    super.onResume();
    // The host must be an AppCompatActivity with a support action bar.
    final ActionBar actions = ((AppCompatActivity)getActivity()).getSupportActionBar();

    actions.setTitle(getString(R.string.feed_title));
    loadNotifications();
  }

  /**
   * Called from onResume and from pull-to-refresh. Each call queues a new request with fresh
   * callbacks.
   */
  protected void loadNotifications() {
    final Request request = new FriendFeedsCall(
        new GetFriendFeedsApi(),
        createFeedCallback(),
        createCallback()
    );

    request.setTag("Notifications");
    RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ToastUtil.hideTabs(getActivity());
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_notifications, container, false);

    loadingView = (ACCProgress)rootView.findViewById(R.id.loading_view_repeat);
    // Started here, and then hidden by updateView once a result or failure arrives.
    loadingView.startLoading();
    emptyView = rootView.findViewById(R.id.notifications_empty);
    swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
    recyclerView.setBackgroundColor(getResources().getColor(android.R.color.background_light));

    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    adapter = new FriendFeedAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The spinner started by the gesture is stopped in updateView when the reload finishes or
        // fails.
        loadNotifications();
      }
    });

    // The first load begins later in onResume, so the loading view is shown until the first
    // result or error arrives.
    showLoading();
    return rootView;
  }

}
