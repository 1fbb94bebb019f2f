/*
 * Adjusts the padding, margins, size, corner radius and status bar spacing of views, writing the
 * layout params back so the change is laid out. The margin setters act only when the view holds
 * MarginLayoutParams and otherwise do nothing. The size setters create plain params when the view
 * has none. fitStatusBar pairs with StatusBarUtils.setTranslucent, which lets the content draw
 * under the status bar.
 */
package app.util2;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes, margins and paddings of views, in pixels.
 */
public class ViewUtils {

    public static void setTopPadding(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setBottomPadding(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    public static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp != null) {
            lp.topMargin = top;
            // Changing the params object alone does not start a layout pass; setLayoutParams
            // requests one.
            view.setLayoutParams(lp);
        }
    }

    public static void setStartMargin(View view, int start) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp != null) {
            // Both the relative start margin and leftMargin are set, so the value applies whether
            // the parent resolves start margins or reads leftMargin directly.
            lp.setMarginStart(start);
            lp.leftMargin = start;
            view.setLayoutParams(lp);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = marginParams(view);
        if (lp != null) {
            lp.setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Width and height in pixels, or the LayoutParams constants MATCH_PARENT / WRAP_CONTENT.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // A view that has no params yet, for example one not yet added to a parent, gets new
            // plain LayoutParams.
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return;
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Without existing params, the width defaults to MATCH_PARENT.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return;
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Rounds the corners of the view's background to the given radius in pixels; 0 gives
     * square corners. The background keeps its colour.
     */
    public static void setBackground(View view, int radius) {
        Drawable background = view.getBackground();
        GradientDrawable shape;
        if (background instanceof GradientDrawable) {
            // mutate gives this view its own shape state, so other views that share the same
            // drawable keep their corners.
            shape = (GradientDrawable) background.mutate();
        } else {
            shape = new GradientDrawable();
            // A ColorDrawable's colour is copied into the new shape; any other background,
            // including none, becomes a shape with no fill.
            if (background instanceof ColorDrawable) {
                shape.setColor(((ColorDrawable) background).getColor());
            }
        }
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }

    public static int statusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight(activity);
    }

    /**
     * Makes room for the status bar above a view at the top of a page that draws behind it:
     * the view gets the status bar's height as top padding, and a view of fixed height grows by
     * as much, so a placeholder of height 0 becomes exactly as tall as the status bar.
     */
    public static void fitStatusBar(View view) {
        if (view == null) {
            return;
        }
        int height = StatusBarUtils.getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed pixel height (zero or more) is adjusted. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) are left alone, and wrap content grows with the padding anyway.
        if (lp != null && lp.height >= 0) {
            // Subtracting the old top padding keeps repeated calls stable. With height 0, padding
            // 0 and a 72 px status bar, the height becomes 72; a second call adds 72 − 72 = 0.
            lp.height += height - view.getPaddingTop();
            view.setLayoutParams(lp);
        }
        // The new top padding replaces the old one rather than adding to it, which keeps the
        // height step above consistent.
        view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), view.getPaddingBottom());
    }

    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Params without margin support, such as plain ViewGroup.LayoutParams, give null, and the
        // margin setters then skip.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        return null;
    }
}
