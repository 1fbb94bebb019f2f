/*
 * Hands out typefaces and the theme's accent colour for one context. Each get or of call creates a
 * new resolver that holds that context.
 */
package app.util2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Fonts and the accent colour of a context's theme, for money, countdown and number texts.
 */
public class ThemeResolver {
    private final Context context;

    private ThemeResolver(Context context) {
        this.context = context;
    }

    public static ThemeResolver get(Context context) {
        return new ThemeResolver(context);
    }

    public static ThemeResolver of(Context context) {
        return get(context);
    }

    public Typeface getTypeface() {
        // Typeface.create with a family name falls back to the default family when the device
        // lacks the condensed one.
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    /**
     * Digits of equal width, so a ticking countdown does not jitter.
     */
    public Typeface getTimeTypeface() {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }

    public Typeface getNumberTypeface() {
        // Numbers share the money typeface, so changing getTypeface changes both.
        return getTypeface();
    }

    /**
     * The theme's colorAccent, or 0 when the theme has none.
     */
    public int accent() {
        // The attribute is resolved against the context's theme, so an activity context and the
        // application context can give different colours.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, 0);
        } finally {
            // The TypedArray is recycled in finally, even when getColor throws for a value that is
            // not a colour.
            a.recycle();
        }
    }
}
