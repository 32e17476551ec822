/*
 * RecyclerView decoration that leaves a fixed gap of the given pixel height below every item, the
 * last included.
 */
package leo.daily.horoscopes.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVerticalSpaceHeight;

    public SimpleDividerItemDecoration(int verticalSpaceHeight) {
        this.mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so items get no gap above or beside them.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
