/*
 * Sets even gaps between the cells of a RecyclerView grid, with outer edge widths that can be
 * chosen apart from the gap. getItemOffsets works out how much of each row's total spacing one
 * cell takes, then gives each column a left and right inset that add up to that share.
 * setEdgeSpacing changes the outer widths for offsets worked out after the call.
 */
package com.obbevel.mygold.utils.ItemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid. With includeEdge the outer cells get the same gap on
 * their outer sides; setEdgeSpacing sets the space left of the first column and right of the last.
 */
public class GridSpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean includeEdge;
    private int startEdge;
    private int endEdge;

    public GridSpaceItemDecoration2(int space, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
        // With includeEdge the outer sides get the same width as the gaps, until setEdgeSpacing
        // sets them.
        this.startEdge = includeEdge ? space : 0;
        this.endEdge = includeEdge ? space : 0;
    }

    public void setEdgeSpacing(int start, int end) {
        this.startEdge = start;
        this.endEdge = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // As with the span count, each item is taken to fill exactly one span.
        int column = position % spanCount;
        // The row's width left after the two edges and the gaps is shared evenly by its cells.
        int total = startEdge + endEdge + space * (spanCount - 1);
        // Span 3, space 30, edges 30: total 120, so each cell gives up 40 px.
        int perCell = total / spanCount;
        // Same example: left/right are 30/10, 20/20, 10/30; each neighbouring pair adds up to 30,
        // and the outer sides to 30.
        outRect.left = startEdge + column * (space - perCell);
        outRect.right = perCell - outRect.left;
        // Without includeEdge only rows after the first get top space; with it, the first row gets
        // top space and every row gets bottom space.
        if (position >= spanCount && !includeEdge) {
            outRect.top = space;
        } else if (includeEdge && position < spanCount) {
            outRect.top = space;
        }
        if (includeEdge) {
            outRect.bottom = space;
        }
    }
}
