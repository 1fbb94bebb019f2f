/*
 * Spaces out a linear RecyclerView and colours the spaces. getItemOffsets gives each item space
 * after it, startMargin before the first item and endMargin after the last, on the axis chosen by
 * orientation. onDraw paints a strip space pixels deep after each child. The constructor takes a
 * colour value; setParam replaces it with a resolved resource and sets the margins, which are 0
 * until it is called.
 */
package com.obbevel.mygold.utils.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the items of a list, filled with a colour, plus a margin before the first and after
 * the last item. Orientation 0 is a horizontal list, 1 a vertical one.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    /**
     * Compared against LinearLayoutManager.HORIZONTAL; any other value is laid out and drawn as
     * vertical.
     */
    private final int orientation;
    private final Paint paint = new Paint();
    private int space;
    private int startMargin;
    private int endMargin;

    public SpacesItemDecoration(Context context, int orientation, int space, int color) {
        this.context = context;
        this.orientation = orientation;
        this.space = space;
        // A colour value, not a resource id, unlike the one setParam takes.
        paint.setColor(color);
    }

    /**
     * @param colorRes    colour resource of the gaps
     * @param space       gap between two items, in px
     * @param startMargin margin before the first item, in dp
     * @param endMargin   margin after the last item, in dp
     */
    public void setParam(int colorRes, int space, float startMargin, float endMargin) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        this.space = space;
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 12 dp at density 2 gives 24 px, and 12.3 dp at density 1.5
        // gives 18.45 + 0.5, cut to 18.
        this.startMargin = (int) (startMargin * density + 0.5f);
        this.endMargin = (int) (endMargin * density + 0.5f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With no adapter the count is 0, so no item counts as last, and every item gets space
        // after it.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int before = position == 0 ? startMargin : 0;
        // The last item gets endMargin in place of the gap; a single item gets both margins.
        int after = position == count - 1 ? endMargin : space;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Nothing is painted when the colour is transparent or there is no gap to fill.
        if (paint.getAlpha() == 0 || space <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The strip starts at the child's right edge and runs space pixels to the right,
                // over the child's full height.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
            } else {
                // The strip starts at the child's bottom and runs space pixels down, over the
                // child's full width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
            }
        }
    }
}
