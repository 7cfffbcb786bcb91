/*
 * Clips the inherited network image to the largest circle centred in the view, so a rectangular
 * image shows as a round avatar.
 */
package com.jaldelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside the circle that fits its bounds (round avatars).
 */
public class CircleImageView extends NetworkImageView {

    private final Path clip = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float w = getWidth(), h = getHeight();
        // The same Path object is reused on every draw, so it must be reset first; addCircle
        // appends, and without the reset the old circles would pile up.
        clip.reset();
        // The radius is half the shorter side, so a 100×60 view clips to a circle centred at (50,
        // 30) with radius 30.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Saving and then restoring to this count keeps the clip from reaching whatever the canvas
        // draws after this view.
        final int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
