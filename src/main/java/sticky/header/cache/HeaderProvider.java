/*
 * Contract for supplying a header view per adapter position, with cache clearing.
 */
package sticky.header.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderProvider {
    View getHeaderView(RecyclerView recyclerView, int position);

    void clearCache();
}
