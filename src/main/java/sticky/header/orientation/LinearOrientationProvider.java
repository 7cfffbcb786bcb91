/*
 * Answers orientation and reversal questions by reading the RecyclerView's LinearLayoutManager,
 * refusing any other layout manager.
 */
package sticky.header.orientation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearOrientationProvider implements OrientationProvider {

    @Override
    public boolean isReversed(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The check runs before the cast, so a wrong or null layout manager raises
        // IllegalStateException instead of ClassCastException or NullPointerException.
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    /**
     * Both public methods call this first.
     */
    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a " +
                    "LinearLayoutManager.");
        }
    }
}
