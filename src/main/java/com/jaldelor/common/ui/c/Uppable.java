package com.jaldelor.common.ui.c;

/**
 * Implemented by activities that handle the Up action themselves via enableUpNavigation().
 */
public interface Uppable {
    /**
     * Interface definition for any Activity that needs to handle Navigation "Up"
     * actions (the top-left back-arrow).
     */
    public void enableUpNavigation();
}
