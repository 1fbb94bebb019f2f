/*
 * Collects the fill colours, stroke colours, percentage stops, stroke width, corner radius,
 * gradient type and orientation; build turns them into a drawable. The drawable rebuilds its
 * shaders whenever its bounds change, because gradient coordinates depend on the size. It draws
 * the fill first and then the stroke, inset by half the stroke width. A single colour is painted
 * as a plain colour, while two or more become a gradient.
 */
package app.util2.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Builds a rounded background: a fill in the gradient of colors and, when stroke colors are set,
 * a border of strokeWidth in their gradient. Orientation (also set through setStyle) uses the
 * order of GradientDrawable.Orientation: 0 top to bottom, 2 right to left, 4 bottom to top,
 * 6 left to right, odd values the diagonals. Gradient type 1 is radial, any other value linear.
 * Positions are percentages 0..100 of the colour stops; all zeros space them evenly.
 */
public class GradientBuilder {
    private int[] colors;
    private int[] positions;
    private int[] strokeColors;
    private int strokeWidth;
    private int cornerRadius;
    /**
     * The default 2 is not 1, so the gradient is linear unless setGradientType(1) is called.
     */
    private int gradientType = 2;
    /**
     * The default 0 draws from top to bottom.
     */
    private int orientation;

    public GradientBuilder setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public GradientBuilder setPositions(int[] positions) {
        this.positions = positions;
        return this;
    }

    public GradientBuilder setStrokeColors(int[] strokeColors) {
        this.strokeColors = strokeColors;
        return this;
    }

    public GradientBuilder setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public GradientBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public GradientBuilder setGradientType(int gradientType) {
        this.gradientType = gradientType;
        return this;
    }

    public GradientBuilder setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public GradientBuilder setStyle(int style) {
        // Style is another name for orientation here.
        return setOrientation(style);
    }

    public Drawable build() {
        // One positions array serves both fill and stroke, so each gets stops only when its colour
        // count equals the length of positions. The corner radius is clamped to at least 0.
        return new GradientShapeDrawable(colors, stops(colors), strokeColors, stops(strokeColors),
                strokeWidth, Math.max(0, cornerRadius), gradientType, orientation);
    }

    private float[] stops(int[] forColors) {
        // The gradient shaders throw when the stop count differs from the colour count, so a
        // mismatch gives null stops, which spaces the colours evenly.
        if (forColors == null || positions == null || positions.length != forColors.length) return null;
        float[] result = new float[positions.length];
        boolean any = false;
        for (int i = 0; i < positions.length; i++) {
            // Percentages are scaled and clamped: {0, 40, 150} becomes 0, 0.4 and 1.
            result[i] = Math.min(1f, Math.max(0f, positions[i] / 100f));
            any |= positions[i] != 0;
        }
        // All-zero positions return null, so the shader spaces the colours evenly; three colours
        // then sit at 0, 0.5 and 1.
        return any ? result : null;
    }

    /**
     * Owns its paints and a reusable rect; all its settings are final, so a built drawable never
     * changes its shape or colours.
     */
    private static class GradientShapeDrawable extends Drawable {
        private final int[] colors;
        private final float[] colorStops;
        private final int[] strokeColors;
        private final float[] strokeStops;
        private final int strokeWidth;
        private final int radius;
        private final int gradientType;
        private final int orientation;
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        GradientShapeDrawable(int[] colors, float[] colorStops, int[] strokeColors, float[] strokeStops,
                              int strokeWidth, int radius, int gradientType, int orientation) {
            this.colors = colors;
            this.colorStops = colorStops;
            this.strokeColors = strokeColors;
            this.strokeStops = strokeStops;
            this.strokeWidth = strokeWidth;
            this.radius = radius;
            this.gradientType = gradientType;
            this.orientation = orientation;
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke width is set once here; draw insets the rect by half of it so the whole
            // border lies inside the bounds.
            strokePaint.setStrokeWidth(strokeWidth);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Runs when setBounds changes the size; shaders built for the old size would put the
            // gradient in the wrong place.
            super.onBoundsChange(bounds);
            fillPaint.setShader(shader(bounds, colors, colorStops));
            strokePaint.setShader(shader(bounds, strokeColors, strokeStops));
        }

        private Shader shader(Rect b, int[] c, float[] stops) {
            // Fewer than two colours give no shader, and draw paints the single colour instead.
            // Empty bounds give no shader until a real size arrives.
            if (c == null || c.length < 2 || b.isEmpty()) return null;
            if (gradientType == 1) {
                // The radius reaches the middle of the longer side. A 200×100 box gets 100, so the
                // corners, about 112 from the centre, lie beyond the ramp and take the last
                // colour.
                float r = Math.max(b.width(), b.height()) / 2f;
                return new RadialGradient(b.exactCenterX(), b.exactCenterY(), r, c, stops, Shader.TileMode.CLAMP);
            }
            // All points start at the top left, and each case moves only the coordinates it needs.
            float x0 = b.left, y0 = b.top, x1 = b.left, y1 = b.top;
            // & 7 keeps the value in 0..7, so 8 acts like 0 and -1 like 7.
            switch (orientation & 7) {
                case 0: y1 = b.bottom; break;                                   // top to bottom
                case 1: x0 = b.right; x1 = b.left; y1 = b.bottom; break;        // top right to bottom left
                case 2: x0 = b.right; break;                                    // right to left
                case 3: x0 = b.right; y0 = b.bottom; break;                     // bottom right to top left
                case 4: y0 = b.bottom; break;                                   // bottom to top
                case 5: y0 = b.bottom; x1 = b.right; break;                     // bottom left to top right
                case 6: x1 = b.right; break;                                    // left to right
                default: x1 = b.right; y1 = b.bottom; break;                    // top left to bottom right
            }
            // CLAMP extends the first and last colours beyond the stops instead of repeating the
            // gradient.
            return new LinearGradient(x0, y0, x1, y1, c, stops, Shader.TileMode.CLAMP);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // rect is reused to avoid allocating while drawing; it is reset from the bounds on
            // each draw because the stroke step insets it.
            rect.set(b);
            if (colors != null && colors.length > 0) {
                // With one colour, shader returned null, so this plain colour fills the shape.
                if (colors.length == 1) fillPaint.setColor(colors[0]);
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
            }
            if (strokeWidth > 0 && strokeColors != null && strokeColors.length > 0) {
                if (strokeColors.length == 1) strokePaint.setColor(strokeColors[0]);
                float half = strokeWidth / 2f;
                // A stroke is centred on its path, so insetting by half keeps it inside the
                // bounds: width 4 on a 100 px box is drawn along 2 to 98, covering 0 to 100.
                rect.inset(half, half);
                // The inner path's radius shrinks by the same half, so the border follows the
                // fill's outer curve: radius 10 and width 4 give 8.
                float r = Math.max(0, radius - half);
                canvas.drawRoundRect(rect, r, r, strokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            // Alpha also applies to a paint with a shader, so fades affect gradients too.
            strokePaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Rounded corners leave transparent pixels, so the drawable always reports
            // TRANSLUCENT.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
