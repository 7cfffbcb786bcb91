/*
 * Sticky header tap listener for the reply list; it only reaches the fragment's handler and scroll
 * runnable.
 */
package com.jaldelor.forum.ui;

import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

class ReplyItemClickListener implements StickyRecyclerHeadersTouchListener.OnHeaderClickListener
{
  final ForumReplyListFragment fragment;

  ReplyItemClickListener(ForumReplyListFragment fragment)
  {
    this.fragment = fragment;
  }

  // scrolls to the skipped position shortly after a header click
  @Override
  public void onHeaderClick(final View view, final int position, final long id)
  {
    // The clicked view, position and id are not used.
    fragment.handler.postDelayed(fragment.scrollToLatestRunnable, 150);
  }
}
