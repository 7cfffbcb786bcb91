/*
 * Lists forum topics in pages of 10, appending each page to a TopicAdapter as the user scrolls to
 * the end. The arguments pick the source: a forum_filter key makes loadTopics run a topic search,
 * optionally narrowed on the client to one category. Without that key it requests a forum or
 * category listing ordered by sortOrder. A loading flag stops new requests while one is pending;
 * the result callback or onFailure clears it. Requests are tagged with buildCacheKey so onStop can
 * cancel them, and onStart reissues a load that was cancelled that way.
 */
package com.jaldelor.forum.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.forum.GetTopicsCall;
import com.jaldelor.api.forum.GetTopicsRequest;
import com.jaldelor.api.forum.GetTopicsResponse;
import com.jaldelor.api.forum.IGetCategories$Category;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.forum.SearchTopicCall;
import com.jaldelor.api.forum.SearchTopicRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.forum.adapter.TopicAdapter;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class ForumTopicListFragment extends Fragment
{
  private final Logger log = LoggerFactory.getLogger("ForumTopicsList");
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  protected TopicAdapter adapter;

  /**
   * Shared with TopicAdapter; its size sets where the next page starts.
   */
  private LinkedList<IGetTopics.Topic> topics = new LinkedList<>();

  private boolean loading = false;
  /**
   * Set in onStop when a load was cancelled mid-flight, so that onStart requests that page again.
   */
  private boolean reloadOnStart = false;

  /**
   * The sorted factories set this directly on the instance. It is sent with listing requests and
   * forms part of the cache key.
   */
  GetTopicsCall.SortOrder sortOrder = GetTopicsCall.SortOrder.LATEST_REPLY;

  /**
   * Result handler shared by search and listing requests: it clears the loading state, appends the
   * page, and shows the list only when the adapter has rows.
   */
  private ResultCallback<GetTopicsResponse> createTopicsCallback(final boolean wipe)
  {
    return new ResultCallback<GetTopicsResponse>() {
      @Override
      public Activity getActivity()
      {
        return ForumTopicListFragment.this.getActivity();
      }

      @Override
      public void onResult(final GetTopicsResponse response)
      {
        // Cleared before the success check, so a failed response still lets the next scroll retry.
        loading = false;
        adapter.setLoading(false);
        if (response.success)
        {
          final ArrayList<IGetTopics.Topic> list = new ArrayList<IGetTopics.Topic>();

          for (IGetTopics.Topic topic : response.topics)
          {
            IGetCategories$Category catFilter= getArguments().getParcelable("cat_filter");
            // A search with a category filter other than "-1" keeps only topics of that category,
            // while a null filter or the id "-1" keeps every topic. Example: filter 12 keeps a
            // topic with categoryId 12 and drops one with 7.
            if (hasFilter() && catFilter != null && !catFilter.categoryId.equals("-1"))
            {
              if (topic.categoryId.equals(catFilter.categoryId))
              {
                list.add(topic);
              }
            }
            else
            {
              list.add(topic);
            }
          }

          // Filtering happens per page, so a page may add fewer than 10 rows or none.
          adapter.appendTopics(list);
          if (adapter.getItemCount() == 0)
            recyclerView.setVisibility(View.GONE);
          else
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
          ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
      }

      @Override
      public Fragment getFragment()
      {
        return ForumTopicListFragment.this;
      }
    };
  }

  /**
   * either forum or category depending on argument
   */
  private String buildCacheKey()
  {
    // Example: forum_filter "7" and string_filter "abc" give "ForumTopicsList7abc". A listing with
    // from_id "12" gets "ForumTopicsList12" followed by the sort order's value. A missing argument
    // is appended as "null".
    return new StringBuilder("ForumTopicsList").append(hasFilter() ? (getArguments().getString("forum_filter") + getArguments().getString("string_filter")) : (getArguments().getString("from_id") + sortOrder.getValue())).toString();
  }

  private boolean hasFilter()
  {
    // Only the two newInstanceFiltered factories put forum_filter, so only their fragments take
    // the search path.
    return (getArguments() != null && getArguments().containsKey("forum_filter"));
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Cancels by the same key loadTopics tagged with, so the arguments and sortOrder have to be
    // unchanged between the two calls.
    RequestManager.getInstance(getActivity()).cancelAll(buildCacheKey());
    // loading is cleared together with the spinner so the guard in loadTopics lets onStart reissue
    // the cancelled page.
    reloadOnStart = loading;
    if (loading) { loading = false; adapter.setLoading(false); }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    if (reloadOnStart) { reloadOnStart = false; loadTopics(false); }
  }

  /**
   * load the next topics
   */
  protected void loadTopics(boolean refreshCache)
  {
    if (!loading)
    {
      adapter.setLoading(true);
      loading = true;

      // Pages of 10, so with 30 topics loaded the next request starts at 30 (the last item is the
      // loading row).
      int start = topics.size() - 1;

      Request request;
      // Searches pass the forum filter, the start, a page size of 10 and the search text; their
      // responses go through the same callback as listings.
      if (hasFilter())
      {
        request = new SearchTopicRequest(
          new SearchTopicCall(
            getArguments().getString("forum_filter"),
            start,
            10,
            getArguments().getString("string_filter")
          ),
          createTopicsCallback(refreshCache),
          createRequestCallback()
        );
      }
      else
      {
        String id = getArguments().getString("from_id");
        GetTopicsCall.ParentType parentType;

        // from_forum and from_cat pick the parent type. Any other value is logged and falls back
        // to the forum whose id is the forum_WS_ID resource.
        if ("from_forum".equals(getArguments().getString("from")))
          parentType = GetTopicsCall.ParentType.FORUM;
        else if ("from_cat".equals(getArguments().getString("from")))
          parentType = GetTopicsCall.ParentType.CATEGORY;
        else
        {
          log.e("get the default list Topic");
          parentType = GetTopicsCall.ParentType.FORUM;
          id = getString(R.string.forum_WS_ID);
        }
        request = new GetTopicsRequest(
          new GetTopicsCall(
            parentType,
            id,
            start,
            10,
            sortOrder
          ),
          createTopicsCallback(refreshCache),
          createRequestCallback()
        );
      }
      // This is the key that onStop cancels by.
      request.setTag(buildCacheKey());
      RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
    }
  }

  protected ErrorCallback createRequestCallback()
  {
    return new ErrorCallback() {
      @Override
      public void onError(final VolleyError error, final int errorCode)
      {
        // Only shows a toast; onFailure is what clears the loading state.
        ToastUtil.showToast(getActivity(), getString(R.string.unblock_error));
      }

      @Override
      public void onFailure(final VolleyError error, final int errorCode)
      {
        loading = false;
        adapter.setLoading(false);
      }

      @Override
      public Activity getActivity()
      {
        return ForumTopicListFragment.this.getActivity();
      }

      @Override
      public Fragment getFragment()
      {
        return ForumTopicListFragment.this;
      }
    };
  }

  /**
   * Android needs a public no-argument constructor to re-create fragments; all state comes from
   * the arguments Bundle or the factories.
   */
  public ForumTopicListFragment()
  {
  }

  /**
   * Forum listing: from_id holds the forum id and sortOrder holds the order.
   */
  public static ForumTopicListFragment newInstanceForum(final String id, GetTopicsCall.SortOrder sortOrder)
  {
    ForumTopicListFragment pft = new ForumTopicListFragment();
    pft.sortOrder = sortOrder;
    Bundle args = new Bundle();
    args.putString("from", "from_forum");
    args.putString("from_id", id);
    pft.setArguments(args);
    return pft;
  }

  /**
   * Category listing that keeps the default LATEST_REPLY order.
   */
  public static ForumTopicListFragment newInstanceCategory(final IGetCategories$Category categoryId)
  {
    ForumTopicListFragment pft = new ForumTopicListFragment();
    Bundle args = new Bundle();
    args.putString("from", "from_cat");
    args.putString("from_id", categoryId.categoryId);
    pft.setArguments(args);
    return pft;
  }

  public static ForumTopicListFragment newInstanceCategorySorted(final IGetCategories$Category categoryId, GetTopicsCall.SortOrder sortOrder)
  {
    ForumTopicListFragment pft = new ForumTopicListFragment();
    pft.sortOrder = sortOrder;
    Bundle args = new Bundle();
    args.putString("from", "from_cat");
    args.putString("from_id", categoryId.categoryId);
    pft.setArguments(args);
    return pft;
  }

  /**
   * Searches filterId for details; categoryFilter narrows the results inside the result callback.
   */
  public static ForumTopicListFragment newInstanceFilteredCategory(final String filterId, final IGetCategories$Category categoryFilter, final String details)
  {
    ForumTopicListFragment pft = new ForumTopicListFragment();
    Bundle args = new Bundle();
    args.putString("forum_filter", filterId);
    args.putParcelable("cat_filter", categoryFilter);
    args.putString("string_filter", details);
    pft.setArguments(args);
    return pft;
  }

  /**
   * Search with no category narrowing, since cat_filter is absent and reads back as null.
   */
  public static ForumTopicListFragment newInstanceFiltered(final String filterId, final String details)
  {
    ForumTopicListFragment pft = new ForumTopicListFragment();
    Bundle args = new Bundle();
    args.putString("forum_filter", filterId);
    args.putString("string_filter", details);
    pft.setArguments(args);
    return pft;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_forum_topic_list, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    layoutManager = new LinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    adapter = new TopicAdapter(getActivity(), topics);
    // Requests the next page when a downward scroll makes the last row visible and no load is
    // pending. The listener and adapter are both in place before the first load.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (!loading && visibleItemCount + firstVisibleItem >= totalItemCount && dy > 0)
        {
          loadTopics(false);
          AnalyticsHelper.trackEvent(getActivity(), R.string.GA_ForumConversationRefresh);
        }
      }
    });
    recyclerView.setAdapter(adapter);

    ToastUtil.init(getActivity());
    // Loads the first page; its start comes from the size of the still-empty topics list.
    loadTopics(false);
  }
}
