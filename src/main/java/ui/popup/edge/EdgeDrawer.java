/*
 * Base for strategies that describe a bubble's edge: subclasses supply a placement point, paints
 * and an outline path for given dimensions. findPoint defaults to createPoint, and drawShape draws
 * nothing unless a subclass overrides it.
 */
package ui.popup.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class EdgeDrawer {
    public Context context;

    public EdgeDrawer(Context context) {
        this.context = context;
    }

    public abstract Point createPoint(int width, int height, int bubbleSize);

    public abstract Paint createFillPaint();

    public abstract Paint createStrokePaint();

    public abstract Path createPath(int width, int height);

    public Point findPoint(int width, int height, int bubbleSize) {
        return createPoint(width, height, bubbleSize);
    }

    public Context getContext() {
        return this.context;
    }

    public void drawShape(Canvas canvas, Path bubblePath, boolean showAccessibilityPermission) {

    }
}
