package com.jaldelor.forum.ui;

import android.view.View;

import com.jaldelor.R;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.util.ToastUtil;

import com.jaldelor.common.ui.c.UpdatableFragmentActivity;

/**
 * Handles the last-page request from loadPreviousPage. It marks the initial load as done and
 * scrolls to the bottom.
 */
class ReplyInitialLoadCallback extends ForumReplyListFragment.ReplyRequestCallback
{
  final int start;

  final ForumReplyListFragment fragment;

  ReplyInitialLoadCallback(final ForumReplyListFragment fragment, final int start)
  {
    fragment.super();
    this.fragment = fragment;
    this.start = start;
  }

  @Override
  public void onResult(final GetRepliesResponse response)
  {
    if (response.success)
    {
      // Taken before appending, so the skipped indicator sits at the boundary between the old
      // items and the new page. Replies were skipped only when the page starts past the loaded
      // ones (the head row, then the replies from the first on).
      int beforeCount = fragment.adapter.getItemCount();
      if (fragment.adapter.appendReplies(response.replies) > 0)
      {
        if (start > beforeCount - 1)
          fragment.adapter.addSkippedIndicator(beforeCount);
        // Only a non-empty result records start as the earliest loaded index that loadNextPage
        // steps back from.
        fragment.startIndex = start;
      }
      fragment.totalReplies = Integer.parseInt(fragment.getFromTopic().replyCount);
      fragment.adapter.setLoading(false);
      // From here on loadPreviousPage only scrolls. The flag is set even when the page came back
      // empty.
      fragment.initialLoaded = true;

      // Runs before the visibility switch, and its 150 ms delay lets the list become visible
      // first.
      fragment.scrollToLastDelayed();

      if (fragment.adapter.getItemCount() == 0)
      {
        fragment.emptyView.setVisibility(View.VISIBLE);
        fragment.recyclerView.setVisibility(View.GONE);
      }
      else
      {
        fragment.emptyView.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
      }

      try
      {
        ((UpdatableFragmentActivity) fragment.getActivity()).update(fragment.getTag());
      } catch (ClassCastException e)
      {
        fragment.log.e("Activity parent doesn't implement UpdatableFragmentActivity");
      }
    }
    else
    {
      if (response.errorCode == 1000) //topic like this doesn't exist
      {
        ToastUtil.showToast(fragment.getActivity(), fragment.getString(R.string.forum_topic_error_not_found));
        // Null-checked because the host may already be gone when the response arrives.
        if (fragment.getActivity() != null)
          fragment.getActivity().finish();
      }
      else
      {
        ToastUtil.showToast(fragment.getActivity(), fragment.getString(R.string.error));
      }
    }

    fragment.loading = false;
  }
}
