/*
 * Adds space between the cells of a RecyclerView grid and fills it with one colour. getItemOffsets
 * splits each gap across the cells on both sides of it, so every column ends up the same width.
 * onDraw paints each child's full decorated area before the children draw; as they draw over their
 * own area, only the spacing keeps the colour. Instances come from Builder, which resolves the
 * colour resource once, in the constructor.
 */
package com.obbevel.mygold.utils.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Coloured dividers between the cells of a grid: horizontalSpace between columns, verticalSpace
 * between rows, and the same around the outside with includeEdge. Built with its Builder.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder builder) {
        this.horizontalSpace = builder.horizontalSpace;
        this.verticalSpace = builder.verticalSpace;
        this.includeEdge = builder.includeEdge;
        // The colour resource is resolved once here; later changes to the resource are not picked
        // up.
        paint.setColor(ContextCompat.getColor(builder.context, builder.colorResource));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Items being removed or not yet bound have no position and get no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // The column is position modulo span count, which holds only when every item fills one
        // span.
        int column = position % spanCount;
        if (includeEdge) {
            // Span 3, space 30: columns get left/right 30/10, 20/20, 10/30; each cell gives up 40
            // px, and every inner gap is 10 + 20 = 30.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            if (position < spanCount) {
                // Only the first row gets top space; every row gets bottom space, so the outer
                // edges match the gaps.
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;
        } else {
            // Span 3, space 30: left/right 0/20, 10/10, 20/0, so no space at the outer sides and
            // 30 between columns.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            // Rows after the first get top space only, so nothing sits above the first row or
            // below the last.
            if (position >= spanCount) {
                outRect.top = verticalSpace;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The default colour is transparent, so with no colour set nothing is painted.
        if (paint.getAlpha() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            parent.getDecoratedBoundsWithMargins(child, offsets);
            // Paint the whole decorated cell, then the child draws over its own area.
            c.drawRect(offsets, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int horizontalSpace;
        private int verticalSpace;
        /**
         * Transparent unless setColorResource is called, which turns off onDraw's painting.
         */
        private int colorResource = android.R.color.transparent;
        private boolean includeEdge;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHorizontalSpace(int space) {
            this.horizontalSpace = space;
            return this;
        }

        public Builder setVerticalSpace(int space) {
            this.verticalSpace = space;
            return this;
        }

        public Builder setColorResource(int colorResource) {
            this.colorResource = colorResource;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
