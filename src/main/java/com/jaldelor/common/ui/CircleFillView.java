/*
 * Draws a circle outline with a solid fill rising from the bottom in proportion to a value clamped
 * to 0–100. Colors, stroke width and value come from XML attributes or from setters. onSizeChanged
 * fixes the center, a radius inset by the stroke width and the arc bounds; updateArc then rebuilds
 * the filled segment as a closed path, which onDraw paints under the outline.
 */
package com.jaldelor.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldelor.imaging.StyleableIds;

/**
 * A View which displays an empty circle with a monochrome fill defined inside.
 */
public class CircleFillView extends View {

    private PointF center = new PointF();
    private RectF bounds = new RectF();
    private Path path = new Path();
    private int radius;

    private int fillColor;
    private Paint fillPaint = new Paint();

    private int strokeColor;
    private float strokeWidth;
    private Paint strokePaint = new Paint();

    private int value;

    public CircleFillView(Context context) {
        this(context, null);
    }

    public CircleFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableIds.CircleFillView,
                0, 0
        );

        try {
            fillColor = a.getColor(StyleableIds.CircleFillView_fillColor, Color.WHITE);
            strokeColor = a.getColor(StyleableIds.CircleFillView_strokeColor, Color.BLACK);
            strokeWidth = a.getFloat(StyleableIds.CircleFillView_strokeWidth, 1);
            value = a.getInteger(StyleableIds.CircleFillView_value, 0);
            // Clamps the attribute value, so an XML value of 150 becomes 100.
            setValueInternal(value);
        } finally {
            a.recycle();
        }

        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void setValueInternal(int value) {
        this.value = Math.min(100, Math.max(0, value));
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, fillPaint);
        canvas.drawCircle(center.x, center.y, radius, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        center.x = getWidth() / 2;
        center.y = getHeight() / 2;
        // Subtracting the stroke width keeps the outline inside the view; example: a 100x100 view
        // with stroke width 2 gives radius 48.
        radius = Math.min(getWidth(), getHeight()) / 2 - (int) strokeWidth;

        bounds.set(
                center.x - radius, center.y - radius,
                center.x + radius, center.y + radius
        );

        updateArc();
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        // Reruns the size computation with the current size, because the radius and the arc depend
        // on the stroke width.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setValue(int value) {
        setValueInternal(value);
        updateArc();
        invalidate();
    }

    private void updateArc() {
        float degrees;
        // The fill line's y is measured up from the circle's bottom in integer math and lifted by
        // one pixel. Example: radius 50, center (50,50) and value 50 give y = 100 - (50 - 1) = 51.
        float y = center.y + radius - (((2 * radius) * value / 100) - 1);
        // At or below the bottom there is nothing to fill, as with values 0 and 1 at radius 50, so
        // the path is emptied.
        if (y >= center.y + radius) {
            path.rewind();
            return;
        }
        // Left end of the chord where the fill line meets the circle.
        float x = center.x - (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(y - center.y, 2));

        // Angle of the fill line's end point, converted from radians to degrees
        degrees = (float) Math.toDegrees(Math.atan((center.y - y) / (x - center.x)));

        path.rewind();
        // Starts at the chord's left end and sweeps counterclockwise through the bottom to its
        // right end; close() adds the chord. In the example above, degrees is about 1.15, so the
        // arc starts near 178.9 and sweeps about -177.7.
        path.addArc(bounds, 180 - degrees, (degrees * 2) - 180);
        path.close();
    }

}
