/*
 * Draws a header view onto a RecyclerView canvas at given offsets, optionally clipping it to the
 * list's padded area first, using the helper's bounds and the orientation.
 */
package sticky.header.decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator;
import sticky.header.orientation.OrientationProvider;

public class StickyHeaderDecoration {
    private final DimensionCalculator boundsHelper;
    /**
     * Reused for every draw call, so no Rect is allocated per frame; its contents are overwritten
     * each time.
     */
    private final Rect headerRect = new Rect();
    private final OrientationProvider orientationProvider;

    public StickyHeaderDecoration(OrientationProvider orientationProvider) {
        this(orientationProvider, new DimensionCalculator());
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View itemView, Rect offsets) {
        // Save and restore bracket the clip and translation so they do not leak into later drawing
        // on the same canvas.
        canvas.save();
        // The clip is applied only when the layout manager's getClipToPadding() returns true; otherwise the
        // header is drawn unclipped.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            calculateHeaderBounds(headerRect, recyclerView, itemView);
            canvas.clipRect(headerRect);
        }

        canvas.translate(offsets.left, offsets.top);
        itemView.draw(canvas);
        canvas.restore();
    }

    private StickyHeaderDecoration(OrientationProvider orientationProvider, DimensionCalculator headerBoundsHelper) {
        this.orientationProvider = orientationProvider;
        this.boundsHelper = headerBoundsHelper;
    }

    /**
     * The helper's right value (vertical) or bottom value (horizontal) shortens the padded area on
     * its far edge; for example width 1080, right padding 16 and bounds.right 200 give a right
     * clip edge of 864.
     */
    private void calculateHeaderBounds(Rect bounds, RecyclerView recyclerView, View header) {
        boundsHelper.initMargins(bounds, header);
        if (orientationProvider.getOrientation(recyclerView) == RecyclerView.VERTICAL) {
            bounds.set(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight() - bounds.right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom()
            );
        } else {
            bounds.set(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom() - bounds.bottom
            );
        }
    }
}
