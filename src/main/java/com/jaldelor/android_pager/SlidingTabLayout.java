package com.jaldelor.android_pager;

/**
 * Tab strip names: the colours of each tab's indicator and divider come from a TabColorizer.
 */
public class SlidingTabLayout {

    /** Gives the indicator and divider colour of the tab at a position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
