/*
 * Measures what share of a view's height or width is currently on screen, as a whole percentage.
 */
package app.util2;

import android.graphics.Rect;
import android.view.View;

/**
 * Share of a view that is on screen, 0..100; 100 means fully visible.
 */
public class ViewVisibility {

    public static int getVisibleHeightPercent(View view) {
        // A zero size, a hidden view or a view with a hidden ancestor gives 0, which also avoids
        // dividing by zero.
        if (view == null || view.getHeight() <= 0 || !view.isShown()) return 0;
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) return 0;
        // Integer division truncates: 150 of 200 px visible gives 75 and 199 of 200 gives 99, so
        // 100 needs the whole height visible.
        return rect.height() * 100 / view.getHeight();
    }

    public static int getVisibleWidthPercent(View view) {
        if (view == null || view.getWidth() <= 0 || !view.isShown()) return 0;
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) return 0;
        return rect.width() * 100 / view.getWidth();
    }
}
