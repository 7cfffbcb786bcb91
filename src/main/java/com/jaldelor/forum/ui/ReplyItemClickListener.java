package com.jaldelor.forum.ui;

import android.view.View;

import c.g.a.d_2;

/**
 * Item click handler attached through the header touch listener.
 */
class ReplyItemClickListener implements d_2.b_2
{
  final ForumReplyListFragment fragment;

  ReplyItemClickListener(ForumReplyListFragment fragment)
  {
    this.fragment = fragment;
  }

  // scrolls to the skipped position shortly after a header click
  @Override
  public void a(final View view, final int position, final long id)
  {
    // Delayed so the click is processed before scrolling.
    fragment.handler.postDelayed(fragment.scrollToLatestRunnable, 150);
  }
}
