package com.jaldelor.common.ui.d;

/**
 * Types of the rows that the list helpers show.
 */
public interface ListModel {

    /** Marks a class whose instances are rows of a list. */
    interface ListItem {
    }
}
