/*
 * Paints a filled rounded box with a small triangle on top, behind its children. The constructor
 * adds the arrow height to the top padding, so children sit inside the box, and turns drawing on
 * for this ViewGroup. onDraw rebuilds one path from the current size each frame, fills it, then
 * lets the normal drawing run on top.
 */
package com.obbevel.mygold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tip bubble: its children sit on a rounded box with a small arrow at the top pointing to what
 * the tip is about. The bubble colour is set with setBubbleColor.
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float radius;
    private final float arrow;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        // Both are 6 dp; at density 3 the corner radius and the arrow height are each 18 px.
        arrow = 6 * density;
        paint.setColor(0xFFFFFFFF);
        // ViewGroups skip onDraw by default; without this the bubble would never be painted.
        setWillNotDraw(false);
        // Applied once here. A later setPadding call replaces it, and children can then overlap
        // the arrow strip.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrow, getPaddingRight(), getPaddingBottom());
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The box starts arrow px below the top; the strip above it holds only the triangle.
        box.set(0, arrow, w, h);
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        float cx = w / 2f;
        // The triangle is 2×arrow wide and arrow high, centred horizontally. Example: width 300 px
        // and arrow 18 give points (132,18), (150,0) and (168,18).
        path.moveTo(cx - arrow, arrow);
        path.lineTo(cx, 0);
        path.lineTo(cx + arrow, arrow);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
