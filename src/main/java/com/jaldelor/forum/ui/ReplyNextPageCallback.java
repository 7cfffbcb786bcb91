/*
 * Handles loadAround responses. It appends the page, moves totalReplies past it, switches between
 * the empty view and the list, and asks the activity to update. If the update interface is
 * missing, the cast failure is logged rather than thrown. Error code 1000 finishes the activity.
 */
package com.jaldelor.forum.ui;

import android.view.View;

import com.jaldelor.R;
import com.jaldelor.api.forum.GetRepliesResponse;
import com.jaldelor.util.ToastUtil;

import com.jaldelor.common.ui.c.UpdatableFragmentActivity;

/**
 * Handles loadAround jumps, including the initial load from reply 1 and refreshes past the end.
 * After a reload it scrolls to the last row.
 */
class ReplyNextPageCallback extends ForumReplyListFragment.ReplyRequestCallback
{
  final ForumReplyListFragment fragment;

  final int start;

  ReplyNextPageCallback(final ForumReplyListFragment fragment, final int start)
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
      int count = fragment.adapter.appendReplies(response.replies);
      // Example: loadAround(21, 20) asked from index 20; if appendReplies reports 20, totalReplies
      // becomes 41, and the next scroll-to-end asks from index 40.
      fragment.totalReplies = start+count;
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
        if (fragment.scrollAfterReload)
          fragment.scrollToLastDelayed();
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
    // Both are cleared on success and on error, so another loadAround can run and later plain
    // loads do not scroll to the end.
    fragment.loading = false;
    fragment.scrollAfterReload = false;
  }
}
