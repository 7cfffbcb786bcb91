package com.jaldelor.friends;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.jaldelor.R;

/**
 * Fills mPager from the view with id pager. Binding fails if that view is missing or is not a
 * ViewPager.
 */
public class Friends_ViewBinding implements Unbinder {
  public Friends_ViewBinding(Friends target, View source) {
    target.mPager = butterknife.internal.Utils.b(source, R.id.pager, "field 'mPager'", ViewPager.class);
  }
}
