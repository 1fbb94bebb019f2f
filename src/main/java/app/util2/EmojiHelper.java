/*
 * Both entry points return the given text itself, so callers can set the result directly; the view
 * argument does not change the result.
 */
package app.util2;

import android.widget.TextView;

/**
 * Text for a name or message view. Emoji are drawn by the system font at the view's text size,
 * so the text goes through unchanged; null becomes empty.
 */
public class EmojiHelper {

    public static CharSequence parse(String text, TextView view) {
        return text == null ? "" : text;
    }

    public static CharSequence format(String text, TextView view) {
        return parse(text, view);
    }
}
