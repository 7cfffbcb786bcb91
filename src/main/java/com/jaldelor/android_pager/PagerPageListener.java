/*
 * Declares an empty listener interface in the pager package.
 */
package com.jaldelor.android_pager;

public interface PagerPageListener {
}
