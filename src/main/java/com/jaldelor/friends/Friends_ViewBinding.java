/*
 * Generated ButterKnife binding that assigns the view with id pager to Friends.mPager and clears
 * that field again on unbind().
 */
package com.jaldelor.friends;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.jaldelor.R;

public class Friends_ViewBinding implements Unbinder {
  private Friends target;

  public Friends_ViewBinding(Friends target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the view is missing or not a ViewPager.
    target.mPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    target.mPager = null;
    target = null;
  }
}
