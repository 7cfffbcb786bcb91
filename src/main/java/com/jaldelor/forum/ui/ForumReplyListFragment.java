/*
 * Shows the replies of one forum topic in a RecyclerView with sticky headers, fetching pages of
 * pageSize replies through Volley requests tagged with TAG. Three loaders share the loading flag,
 * which stops a second request until a callback clears it. loadAround appends from a given index
 * and drives both the first load and the scroll-to-end refreshes. loadPreviousPage fetches the
 * last page once and marks a skipped gap, and loadNextPage prepends the page before startIndex.
 * Callbacks in sibling classes write back into this fragment's package-private fields and adapter,
 * and delayed runnables on one handler do the scrolling.
 */
package com.jaldelor.forum.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import com.jaldelor.ClickListener;
import com.jaldelor.R;
import com.jaldelor.api.forum.GetRepliesCall;
import com.jaldelor.api.forum.GetRepliesRequest;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.api.forum.IGetReplies;
import com.jaldelor.api.forum.IGetTopics;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.forum.adapter.ReplyAdapter;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.LinkedList;

public class ForumReplyListFragment extends Fragment
{
  private static final String TAG = ForumReplyListFragment.class.getSimpleName();
  /**
   * Package-private so the reply callbacks can log through fragment.log.
   */
  final Logger log = LoggerFactory.getLogger(TAG);

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  protected ReplyAdapter adapter;
  protected View emptyView;

  /**
   * Handed to ReplyAdapter when the view is created; the fragment itself never adds to it.
   */
  private LinkedList<IGetReplies.Reply> replies = new LinkedList<IGetReplies.Reply>();

  /**
   * Each loader sets this before it queues a request. Only the result callbacks or the error
   * callback's onFailure clear it, so a loader cannot queue a second request while one is pending;
   * reload and the scroll listener also check it.
   */
  boolean loading = false;
  //the total number of replies
  protected int totalReplies = 0;
  //the index we want to load as first item
  protected int startIndex = 0;
  //the count for the starting index
  protected int pageSize = 20;
  //indicate we have reached the end of the conversation
  boolean initialLoaded = false;
  //set by reload, so its appended replies get scrolled to
  boolean scrollAfterReload = false;

  /**
   * Handler() binds to the looper of the thread that constructs the fragment. Every scroll
   * runnable and hideProgressRunnable is posted here with a short delay, so it runs on a later
   * turn of that looper rather than inside the current callback.
   */
  Handler handler = new Handler();

  /**
   * Clears the skipped-row progress that loadNextPage turns on; ReplyPreviousPageCallback posts it
   * 250 ms after each response.
   */
  Runnable hideProgressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      adapter.setSkippedLoading(false);
    }
  };

  /**
   * Reads the topic that newInstance stored under "from_topic"; its topicId goes into every
   * request and its replyCount string is parsed for totals.
   */
  final IGetTopics.Topic getFromTopic()
  {
    return getArguments().getParcelable("from_topic");
  }

  private Runnable scrollToLastRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // The size check keeps an empty adapter from being scrolled to position -1.
      if (adapter.getItemCount() > 0)
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
  };

  private void scrollToTopDelayed()
  {
    handler.postDelayed(scrollToTopRunnable, 150);
  }

  private Runnable scrollToTopRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (adapter.getItemCount() > 0)
        recyclerView.scrollToPosition(0);
    }
  };

  /**
   * Package-visible so the callbacks can scroll to the last row once their page has landed.
   */
  final void scrollToLastDelayed()
  {
    handler.postDelayed(scrollToLastRunnable, 150);
  }

  Runnable scrollToLatestRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // Targets the row the adapter reports as its skipped position; it runs after a sticky header
      // tap.
      if (adapter.getItemCount() > 0)
        recyclerView.scrollToPosition(adapter.getSkippedPosition());
    }
  };

  @Override
  public void onStop()
  {
    super.onStop();
    // Drops every pending request this fragment tagged with TAG.
    RequestManager.getInstance(getActivity()).cancelAll(TAG);
  }

  /**
   * Base for the reply result callbacks in this package, reporting this fragment and its activity
   * to ResultCallback. Because it is an inner class, subclasses in other files build it with
   * fragment.super().
   */
  abstract class ReplyRequestCallback extends ResultCallback<GetRepliesResponse>
  {
    @Override
    public Activity getActivity()
    {
      return ForumReplyListFragment.this.getActivity();
    }

    @Override
    public Fragment getFragment()
    {
      return ForumReplyListFragment.this;
    }
  }

  protected ErrorCallback createReplyCallback()
  {
    return new ErrorCallback() {
      @Override
      public void onError(final VolleyError error, final int errorCode)
      {
        if (errorCode == 1000) //topic like this doesn't exist
          ToastUtil.showToast(getActivity(), getString(R.string.forum_topic_error_not_found));
        else
          ToastUtil.showToast(getActivity(), getString(R.string.error));
      }

      @Override
      public void onFailure(final VolleyError error, final int errorCode)
      {
        // onFailure closes the hosting activity and clears loading; onError only shows a toast.
        getActivity().finish();

        loading = false;
      }

      @Override
      public Activity getActivity()
      {
        return ForumReplyListFragment.this.getActivity();
      }

      @Override
      public Fragment getFragment()
      {
        return ForumReplyListFragment.this;
      }
    };
  }

  /**
   * this actually should only be called once
   * when we open the replies
   */
  public void loadPreviousPage()
  {
    // Only the first call fetches. Once ReplyInitialLoadCallback has set initialLoaded, the
    // go-to-bottom button just scrolls to the last row.
    if (!initialLoaded)
    {
      if (!loading)
      {
        loading = true;
        // parseInt throws NumberFormatException if replyCount is not a decimal integer.
        totalReplies = Integer.parseInt(getFromTopic().replyCount);
        // Example: replyCount 57 gives start 37, so replies 37 to 56 are requested; with 12
        // replies start is clamped to 0.
        int start = Math.max(0, totalReplies - pageSize);
        // ReplyInitialLoadCallback appends this page and adds a skipped indicator when start lies
        // past the rows already shown.
        Request request = new GetRepliesRequest(
          new GetRepliesCall(getFromTopic().topicId, start, pageSize),
          createPreviousPageCallback(start, pageSize),
          createReplyCallback()
        );
        request.setTag(TAG);
        RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
      }
    }
    else
    {
      scrollToLastDelayed();
    }
  }

  public void loadNextPage()
  {
    if (!loading)
    {
      loading = true;
      // Shows the skipped-row progress; ReplyPreviousPageCallback later schedules
      // hideProgressRunnable to hide it.
      adapter.setSkippedLoading(true);

      // Example: startIndex 37 with pageSize 20 requests replies 17 to 36, which are then
      // prepended.
      int start = startIndex - pageSize;
      Request request = new GetRepliesRequest(
        new GetRepliesCall(getFromTopic().topicId, start, pageSize),
        createNextPageCallback(start, pageSize),
        createReplyCallback()
      );
      request.setTag(TAG);
      RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
    }
  }

  /**
   * A reload fetches the replies after the current total, so newly posted ones get appended and
   * scrolled to.
   */
  public void reload()
  {
    // Setting the flag only when idle means a reload that loadAround ignores leaves no flag for
    // the pending response to act on.
    if (!loading)
      scrollAfterReload = true;
    loadAround(totalReplies, pageSize);
  }

  /**
   * Loaders and callbacks are paired across names: loadPreviousPage gets ReplyInitialLoadCallback,
   * loadNextPage gets ReplyPreviousPageCallback (prepends), and loadAround gets
   * ReplyNextPageCallback (appends). The count argument is not passed on.
   */
  private ResultCallback<GetRepliesResponse> createPreviousPageCallback(int thisStart, int count)
  {
    return new ReplyInitialLoadCallback(ForumReplyListFragment.this, thisStart);
  }

  private ResultCallback<GetRepliesResponse> createNextPageCallback(int thisStart, int count)
  {
    return new ReplyPreviousPageCallback(ForumReplyListFragment.this, thisStart);
  }

  private ResultCallback<GetRepliesResponse> createJumpCallback(int thisStart)
  {
    return new ReplyNextPageCallback(ForumReplyListFragment.this, thisStart);
  }

  public static ForumReplyListFragment newInstance(final IGetTopics.Topic from)
  {
    ForumReplyListFragment pft = new ForumReplyListFragment();
    Bundle args = new Bundle();
    args.putParcelable("from_topic", from);
    pft.setArguments(args);
    return pft;
  }

  /**
   * The request starts one before discussionIndex, and the callback receives discussionIndex so it
   * can set totalReplies to discussionIndex plus the appended count. Example: loadAround(1, 20)
   * asks for index 0 and, with 20 replies back, leaves totalReplies at 21, so the next call asks
   * from index 20.
   */
  public void loadAround(int discussionIndex, int count)
  {
    if (!loading)
    {
      loading = true;
      adapter.setLoading(true);

      Request request = new GetRepliesRequest(
        new GetRepliesCall(getFromTopic().topicId, discussionIndex-1, count),
        createJumpCallback(discussionIndex),
        createReplyCallback()
      );
      request.setTag(TAG);
      RequestManager.getInstance(getActivity().getApplicationContext()).add(request);
    }
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // Kept for the callbacks, which show it instead of the list when the adapter has no rows.
    View v = inflater.inflate(R.layout.fragment_forum_reply_list, container, false);
    emptyView = v.findViewById(R.id.forum_reply_list_empty);
    return v;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    layoutManager = new LinearLayoutManager(getActivity());

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    adapter = new ReplyAdapter(getActivity(), replies, getFromTopic());
    // Headers are drawn from the adapter, and taps on them go to ReplyItemClickListener.
    final StickyRecyclerHeadersDecoration headerItemDecoration = new StickyRecyclerHeadersDecoration(adapter);
    recyclerView.addItemDecoration(headerItemDecoration);
    StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headerItemDecoration);
    touchListener.setOnHeaderClickListener(new ReplyItemClickListener(this));
    recyclerView.addOnItemTouchListener(touchListener);
    // The decoration caches header positions, so they are invalidated on every full change or
    // range insertion.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged()
      {
        headerItemDecoration.invalidateHeaders();
      }

      @Override
      public void onItemRangeInserted(int i, int i1)
      {
        super.onItemRangeInserted(i, i1);
        headerItemDecoration.invalidateHeaders();
      }
    });
    recyclerView.setAdapter(adapter);

    // Stays hidden until a successful callback finds rows to show.
    recyclerView.setVisibility(View.GONE);

    final View goToBottom = view.findViewById(R.id.forum_topic_action_go_to_bottom);
    final View goToTop = view.findViewById(R.id.forum_topic_action_go_to_top);
    final View buttonGroup = view.findViewById(R.id.forum_reply_list_button_group);
    goToBottom.setOnClickListener(new ClickListener()
    {
      @Override
      public void onThrottledClick(final View view)
      {
        loadPreviousPage();
      }
    });
    goToTop.setOnClickListener(new ClickListener()
    {
      @Override
      public void onThrottledClick(final View view)
      {
        scrollToTopDelayed();
      }
    });
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Near the top (first visible row below 5), only go-to-bottom shows at half alpha; in the
        // middle both buttons show.
        if (firstVisibleItem < 5) {
          goToTop.setVisibility(View.GONE);
          goToBottom.setVisibility(View.VISIBLE);
          buttonGroup.animate().alpha(0.5f);
        } else if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 5)) {
          goToTop.setVisibility(View.VISIBLE);
          goToBottom.setVisibility(View.GONE);

          // Example with 40 rows: 6 rows visible from row 33 reach 39, which is not above 39 but
          // is above 37, so the alpha is 0.5. Starting from row 34 they reach 40 and the group
          // fades out. Otherwise the alpha stays as it was.
          if ( (firstVisibleItem + visibleItemCount) > (totalItemCount - 1) )
            buttonGroup.animate().alpha(0.0f);
          else if ( (firstVisibleItem + visibleItemCount) > (totalItemCount - 3) )
            buttonGroup.animate().alpha(0.5f);
        } else {
          goToTop.setVisibility(View.VISIBLE);
          goToBottom.setVisibility(View.VISIBLE);
          buttonGroup.animate().alpha(0.5f);
        }

        // Loads more only on a downward scroll whose visible rows reach the last one, continuing
        // from where the last appended page ended.
        if (!loading && visibleItemCount + firstVisibleItem >= totalItemCount && dy > 0)
        {
          loadAround(totalReplies, pageSize);
          AnalyticsHelper.trackEvent(getActivity(), R.string.GA_ForumConversationRefresh);
        }
      }
    });

    ToastUtil.init(getActivity());
    // The first load asks from index 0 and is handled by ReplyNextPageCallback, which appends the
    // page and sets totalReplies.
    loadAround(1, pageSize);
  }
}
