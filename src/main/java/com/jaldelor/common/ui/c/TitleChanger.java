/*
 * Declares a single callback that receives a new title to show.
 */
package com.jaldelor.common.ui.c;

public interface TitleChanger {
    public void changeTitle(CharSequence title);
}
