/*
 * Handles loadNextPage responses by prepending an earlier page, updating startIndex, refreshing
 * totalReplies from the topic, and toggling the empty view. On error code 1000 it finishes the
 * activity.
 */
package com.jaldelor.forum.ui;

import android.view.View;

import com.jaldelor.R;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.util.ToastUtil;

import com.jaldelor.common.ui.c.UpdatableFragmentActivity;

class ReplyPreviousPageCallback extends ForumReplyListFragment.ReplyRequestCallback
{
  final int start;

  final ForumReplyListFragment fragment;

  ReplyPreviousPageCallback(final ForumReplyListFragment fragment, final int start)
  {
    fragment.super();
    this.fragment = fragment;
    this.start = start;
  }

  @Override
  public void onResult(final GetRepliesResponse response)
  {
    // Posted before the success check, so the skipped-row progress clears 250 ms after any
    // response.
    fragment.handler.postDelayed(fragment.hideProgressRunnable, 250);
    if (response.success)
    {
      // A non-empty page moves startIndex back to this page's start, so the next loadNextPage asks
      // for the page before it; an empty page removes the skipped indicator.
      if (fragment.adapter.prependReplies(response.replies) > 0)
      {
        fragment.startIndex = start;
      }
      else
      {
        fragment.adapter.removeSkippedIndicator();
      }
      // Taken from the topic's replyCount string rather than counted from this page.
      fragment.totalReplies = Integer.parseInt(fragment.getFromTopic().replyCount);
      fragment.adapter.setLoading(false);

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
        ((UpdatableFragmentActivity)fragment.getActivity()).update(fragment.getTag());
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
        if (fragment.getActivity() != null)
          fragment.getActivity().finish();
      }
      else
        ToastUtil.showToast(fragment.getActivity(), fragment.getString(R.string.error));
    }
    fragment.loading = false;
  }
}
