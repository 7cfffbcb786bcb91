/*
 * Builds, measures and lays out sticky header views from the adapter, reusing one view for every
 * position that shares a header id. The orientation provider decides which axis is measured
 * exactly, and clearCache drops every stored view so the next request rebuilds it.
 */
package sticky.header.cache;

import android.support.v4.util.LongSparseArray;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import sticky.header.orientation.OrientationProvider;

public class CachingHeaderProvider implements HeaderProvider {

    private final LongSparseArray<View> headerCache;
    private final StickyRecyclerHeadersAdapter adapter;
    private final OrientationProvider orientation;

    public CachingHeaderProvider(StickyRecyclerHeadersAdapter adapter, OrientationProvider orientation) {
        this.headerCache = new LongSparseArray<View>();
        this.adapter = adapter;
        this.orientation = orientation;
    }

    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        // The header id is the lookup key, so positions sharing an id get the same view; a null
        // lookup result means the view must be built here.
        long id = adapter.getHeaderId(position);
        View header = headerCache.get(id);
        if (header == null) {
            RecyclerView.ViewHolder viewHolder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(viewHolder, position);
            header = viewHolder.itemView;
            // A view with no layout params gets wrap-content on both axes, because
            // getChildMeasureSpec below reads their width and height.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int widthSpec;
            int heightSpec;

            // Vertical lists fix the width to the parent's and leave the height free; horizontal
            // lists do the reverse.
            if (orientation.getOrientation(parent) == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin with its measured size, so it has bounds before it is stored
            // and drawn.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(id, header);
        }

        return header;
    }

    @Override
    public void clearCache() {
        headerCache.clear();
    }
}
