/*
 * Copies the CircleFillView attribute array and its four index constants from the generated
 * R.styleable into static fields of a class that cannot be instantiated.
 */
package com.jaldelor.imaging;

import com.jaldelor.R;

/**
 * The R.styleable entries that CircleFillView reads, under the names it uses.
 */
public final class StyleableIds {
    /**
     * The array to pass to obtainStyledAttributes; the four ints below index the TypedArray it
     * returns.
     */
    public static final int[] CircleFillView = R.styleable.CircleFillView;
    public static final int CircleFillView_fillColor = R.styleable.CircleFillView_fillColor;
    public static final int CircleFillView_strokeColor = R.styleable.CircleFillView_strokeColor;
    public static final int CircleFillView_strokeWidth = R.styleable.CircleFillView_strokeWidth;
    public static final int CircleFillView_value = R.styleable.CircleFillView_value;

    private StyleableIds() {
    }
}
