/*
 * Abstraction over a RecyclerView's scroll orientation and whether its layout is reversed.
 */
package sticky.header.orientation;

import android.support.v7.widget.RecyclerView;

public interface OrientationProvider {
    boolean isReversed(RecyclerView recyclerView);

    int getOrientation(RecyclerView recyclerView);
}
