/*
 * Linear layout manager that sizes its RecyclerView to fit every item, so the list can sit inside
 * another scrolling parent. onMeasure() measures each item in turn through measureChild() and adds
 * up their sizes along the orientation. The cross-axis size comes from the first item only. An
 * EXACTLY spec from the parent takes priority over the summed size.
 */
package com.jaldelor.friends;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer reused for each child: index 0 holds measured width plus margins, index 1
     * height plus margins.
     */
    private int[] childSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // For a vertical list with items 40, 50 and 60 high, height becomes 150 and width is the
        // first item's width; a HORIZONTAL list sums widths instead.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            if (getOrientation() == HORIZONTAL) {
                width = width + childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height = height + childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }
        // A parent that fixes the size wins, e.g. an EXACTLY height of 120 overrides the summed
        // 150.
        width = widthMode == View.MeasureSpec.EXACTLY ? widthSize : width;
        height = heightMode == View.MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(width, height);
    }

    /**
     * Measures one item with specs derived from the given ones, the manager's padding and the
     * item's layout params, then writes its size plus margins into measuredDimension.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        try
        {
            View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            // The view was only borrowed for measuring, so it goes back to the recycler for the
            // real layout pass.
            recycler.recycleView(view);
        }
         }
        catch (Exception e)
        {
        }
    }

}
