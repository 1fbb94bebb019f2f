/*
 * Sets the text, measures it with the view's own paint and puts a clamped linear gradient from x 0
 * to the text's width on that paint.
 */
package app.lib.core.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Sets a text drawn in a left to right gradient across the text's own width.
 */
public class GradientTextUtils {

    public static void apply(TextView view, String text, int startColor, int endColor) {
        if (view == null) return;
        view.setText(text);
        float width = view.getPaint().measureText(text == null ? "" : text);
        // The shader stays on the paint, so later text keeps it. The minimum of 1 keeps the
        // gradient valid for empty or null text.
        view.getPaint().setShader(new LinearGradient(0, 0, Math.max(1f, width), 0,
                startColor, endColor, Shader.TileMode.CLAMP));
        view.invalidate();
    }
}
