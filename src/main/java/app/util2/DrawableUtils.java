/*
 * Produces a recoloured drawable from a drawable id and a colour id.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * A tinted copy of the drawable resource in the colour resource; the shared resource drawable
     * keeps its colour.
     */
    public static Drawable tintDrawable(Context context, int drawableId, int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) return null;
        // mutate gives the drawable its own state, so the tint does not spread to other users of
        // the same resource; wrap lets the tint apply on older platform versions.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorId));
        return wrapped;
    }
}
