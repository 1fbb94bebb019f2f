/*
 * Collects background settings for a view and turns them into one GradientDrawable only when
 * apply() is called; nothing changes on screen before that. Every colour passes through resolve,
 * which looks up a value in the app resource-id range (top byte 0x7f) as a colour resource and
 * otherwise uses it as an ARGB value.
 */
package app.widget.shape;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Background of a shape view: corners, a solid or gradient fill and a stroke. Setters only
 * record; apply() renders the background once for all of them. Colours may be given as colour
 * values or as colour resource ids.
 */
public class ShapeHelper {
    private final View view;
    /**
     * GradientDrawable takes eight values, an x and a y radius for each corner. setRadii writes
     * both of each pair the same, so every corner is circular.
     */
    private final float[] radii = new float[8];
    private int solidColor;
    private int[] gradientColors;
    private int strokeColor;
    private int strokeWidth;

    public ShapeHelper(View view) {
        this.view = view;
    }

    public ShapeHelper setRadius(int radius) {
        return setRadii(radius, radius, radius, radius);
    }

    /**
     * Corners in the order top left, top right, bottom right, bottom left.
     */
    public ShapeHelper setRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        return this;
    }

    public ShapeHelper setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        return setRadii(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * Left to right gradient; a single colour fills solid.
     */
    public ShapeHelper setGradient(int... colors) {
        // solidColor is kept. An empty array later falls back to solidColor in apply.
        gradientColors = colors;
        return this;
    }

    public ShapeHelper setSolidColor(int color) {
        solidColor = color;
        // Clearing the gradient makes whichever of setSolidColor and setGradient was called last
        // decide the fill.
        gradientColors = null;
        return this;
    }

    public ShapeHelper setBgColor(int color) {
        return setSolidColor(color);
    }

    public ShapeHelper setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public ShapeHelper setStrokeWidth(int width) {
        strokeWidth = width;
        return this;
    }

    public void apply() {
        GradientDrawable drawable = new GradientDrawable();
        // The clone gives the drawable its own array, unaffected by later setRadii calls on this
        // helper.
        drawable.setCornerRadii(radii.clone());
        if (gradientColors != null && gradientColors.length > 1) {
            int[] colors = new int[gradientColors.length];
            // Each stop is resolved on its own, so resource ids and raw colours can be mixed in
            // one gradient.
            for (int i = 0; i < colors.length; i++) colors[i] = resolve(gradientColors[i]);
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(colors);
        } else if (gradientColors != null && gradientColors.length == 1) {
            drawable.setColor(resolve(gradientColors[0]));
        } else {
            // With nothing set, solidColor is 0, which is a fully transparent fill.
            drawable.setColor(resolve(solidColor));
        }
        // No stroke is drawn unless a positive width was set. An unset strokeColor is 0, which is
        // transparent.
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, resolve(strokeColor));
        view.setBackground(drawable);
    }

    private int resolve(int color) {
        // A raw colour with alpha 0x7f, such as 0x7FFF0000, is also tried as an id. Unless it
        // names a colour resource it is returned unchanged, either through NotFoundException or
        // the type check.
        if ((color >>> 24) == 0x7f) {
            try {
                // Only colour resources are looked up. An id of any other resource type is
                // returned as the raw int.
                if ("color".equals(view.getResources().getResourceTypeName(color))) {
                    return ContextCompat.getColor(view.getContext(), color);
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return color;
    }
}
