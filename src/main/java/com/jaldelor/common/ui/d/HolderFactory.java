/*
 * Creates a new ViewHolder whenever an adapter inflates a fresh row view.
 */
package com.jaldelor.common.ui.d;

public interface HolderFactory
{
    ViewHolder createHolder();
}
