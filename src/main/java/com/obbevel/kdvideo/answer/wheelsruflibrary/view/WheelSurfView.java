/*
 * Draws a prize wheel of equal segments and spins it to a chosen one. Builder holds the colours,
 * labels, icons and count, and setConfig swaps the whole Builder and redraws. startRotate animates
 * the angle field for four seconds with deceleration; each frame redraws and is forwarded to the
 * listener. onDraw rotates the canvas by angle, paints each segment with its label and icon, then
 * draws the fixed pointer on top. A spin cut short by a new spin or by detaching reports no stop.
 */
package com.obbevel.kdvideo.answer.wheelsruflibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import app.answer.callback.AnimationCallback;

/**
 * A prize wheel: count segments in the given colours, each with its icon and label, and a pointer
 * at the top. startRotate(n) spins the wheel a few turns and stops with segment n (1-based) under
 * the pointer; the listener hears every frame (onAnimationUpdate) and the stop (onLoadPage with
 * the segment).
 */
public class WheelSurfView extends View {
    /**
     * Longest side in pixels after processIcons. Half of it also caps the icon's drawn half-size.
     */
    private static final int ICON_SIZE = 96;
    /**
     * Full turns added before landing, so every spin goes around visibly.
     */
    private static final int TURNS = 5;

    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final Rect iconRect = new Rect();
    private Builder config = new Builder();
    private AnimationCallback rotateListener;
    private ValueAnimator animator;
    private float angle = 0f;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelSurfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled density makes the label size follow the user's font-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        pointerPaint.setColor(0xFFFF4C01);
    }

    /**
     * Brings the icons to one size, so that they sit alike on their segments.
     */
    public static List<Bitmap> processIcons(List<Bitmap> icons) {
        List<Bitmap> result = new ArrayList<>();
        if (icons == null) {
            return result;
        }
        for (Bitmap icon : icons) {
            // Null or empty icons are kept in place, so icon indices still line up with segment
            // indices.
            if (icon == null || icon.getWidth() <= 0 || icon.getHeight() <= 0) {
                result.add(icon);
                continue;
            }
            // Scales the longer side to ICON_SIZE. A 200x100 icon gets a scale of 0.48 and becomes
            // 96x48.
            float scale = (float) ICON_SIZE / Math.max(icon.getWidth(), icon.getHeight());
            int width = Math.max(1, Math.round(icon.getWidth() * scale));
            int height = Math.max(1, Math.round(icon.getHeight() * scale));
            result.add(Bitmap.createScaledBitmap(icon, width, height, true));
        }
        return result;
    }

    public void setConfig(Builder config) {
        // A null config resets to an empty Builder with count 0, which is drawn as a single
        // segment.
        this.config = config == null ? new Builder() : config;
        invalidate();
    }

    public void setRotateListener(AnimationCallback listener) {
        this.rotateListener = listener;
    }

    public void startRotate(int position) {
        // At least 1 avoids dividing by zero. Without build having set count, the wheel spins as a
        // single segment.
        int count = Math.max(1, config.count);
        if (animator != null) {
            animator.cancel();
        }
        float sweep = 360f / count;
        // Clamps the 1-based position into 1..count and makes it 0-based. With 8 segments, 0
        // becomes 0 and 9 becomes 7.
        int index = Math.max(1, Math.min(position, count)) - 1;
        // Segment index sits from index*sweep to (index+1)*sweep, clockwise from the pointer.
        float target = 360f - (index * sweep + sweep / 2f);
        // Starting from the current angle modulo 360 keeps the wheel from jumping. angle is never
        // negative, so start is below 360 and end is 1800 plus the target, a spin of at least four
        // full turns.
        float start = angle % 360f;
        float end = TURNS * 360f + target;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame stores the angle for onDraw and triggers a redraw before passing the frame
        // on.
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
            if (rotateListener != null) {
                rotateListener.onAnimationUpdate(a);
            }
        });
        // Captured per spin, so each animator reports its own segment.
        final int stoppedAt = index + 1;
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd. Without this flag, a cancelled spin
            // would report a stop at a segment it never reached.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && rotateListener != null) {
                    // The second argument is always empty.
                    rotateListener.onLoadPage(stoppedAt, "");
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.max(1, config.count);
        // The wheel is the largest square that fits inside the padding. Before layout the size is
        // 0 or less and nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / count;

        canvas.save();
        // Only the segments turn. The pointer is drawn after the matching restore, so it stays at
        // the top.
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < count; i++) {
            // A missing or null colour falls back to alternating pale yellow and white by index.
            int color = config.colors != null && i < config.colors.length && config.colors[i] != null
                    ? config.colors[i] : (i % 2 == 0 ? 0xFFFFF8AA : Color.WHITE);
            segmentPaint.setColor(color);
            // -90 puts segment 0 right of the pointer at the top.
            canvas.drawArc(wheelRect, -90f + i * sweep, sweep, true, segmentPaint);

            canvas.save();
            // Turning to the segment's centre line lets the label and icon be drawn straight above
            // the centre. The restore below undoes the turn for the next segment.
            canvas.rotate(i * sweep + sweep / 2f, cx, cy);
            if (config.labels != null && i < config.labels.length && config.labels[i] != null) {
                // The label's baseline sits 78% of the radius out from the centre, centred by
                // textPaint's alignment.
                canvas.drawText(config.labels[i], cx, cy - radius * 0.78f, textPaint);
            }
            if (config.icons != null && i < config.icons.size() && config.icons.get(i) != null) {
                Bitmap icon = config.icons.get(i);
                // The icon is drawn into a square whose half-side is the smaller of 18% of the
                // radius and 48 px, centred 55% of the radius out from the centre.
                int half = (int) Math.min(radius * 0.18f, ICON_SIZE / 2f);
                int iconCy = (int) (cy - radius * 0.55f);
                iconRect.set((int) cx - half, iconCy - half, (int) cx + half, iconCy + half);
                canvas.drawBitmap(icon, null, iconRect, null);
            }
            canvas.restore();
        }
        canvas.restore();

        // The pointer at the top.
        float pointer = radius * 0.12f;
        android.graphics.Path path = new android.graphics.Path();
        // A downward triangle hanging from the top of the rim, with base width and depth both 12%
        // of the radius.
        path.moveTo(cx - pointer / 2f, cy - radius);
        path.lineTo(cx + pointer / 2f, cy - radius);
        path.lineTo(cx, cy - radius + pointer);
        path.close();
        canvas.drawPath(path, pointerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops redraws of a detached view. Because of the cancelled flag, the listener
        // hears no stop.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The wheel's segments: colours, labels, icons, kind and number.
     */
    public static class Builder {
        /**
         * Integer rather than int lets single entries be null, which onDraw replaces with the
         * default colours.
         */
        private Integer[] colors;
        private String[] labels;
        private List<Bitmap> icons;
        private int type = 1;
        private int count = 0;

        public Builder setColors(Integer[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setLabels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Builder setIcons(List<Bitmap> icons) {
            this.icons = icons;
            return this;
        }

        /** 1: segments drawn from colours and icons (the only kind this wheel draws). */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Must be called after the setters and before setConfig, because setConfig does not call
         * it. When count was not set, it takes the number of colours, or else of labels; icons are
         * not counted.
         */
        public Builder build() {
            if (count <= 0) {
                count = colors != null ? colors.length : (labels != null ? labels.length : 0);
            }
            return this;
        }
    }
}
