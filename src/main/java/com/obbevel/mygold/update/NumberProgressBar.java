/*
 * Draws a thin horizontal bar split into a reached part, the "NN%" label and an unreached part.
 * setMax and setProgress keep progress within 0..max and redraw. onDraw keeps room for the label
 * and its two gaps, shares the rest of the width by progress / max, and places the label just
 * after the reached part.
 */
package com.obbevel.mygold.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the head of the reached part: the
 * reached bar, the "NN%" text, then the unreached bar.
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;
    /**
     * Stays positive, since setMax ignores 0 and below; onDraw divides by it.
     */
    private int max = 100;
    private int progress = 0;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(0xFFFF4C01);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFFFF4C01);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            // Lowering max pulls a larger progress down to it, so the bar never goes past full.
            if (progress > max) {
                progress = max;
            }
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the taller of the bar and the text line, plus padding; the width takes
        // whatever the parent gives.
        int wanted = (int) Math.ceil(Math.max(barHeight, textPaint.descent() - textPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Integer division: 37 of 200 gives 18%.
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        // Width 300, no padding, label 24 px, gaps 3 px: usable 270; at 50 of 100 the reached part
        // ends at 135, the label runs 138 to 162 and the unreached part 165 to 300.
        float usable = right - left - textWidth - 2 * textOffset;
        float reachedEnd = left + usable * progress / max;
        // At 0 the reached part has no length and is skipped, and the label starts near the left
        // edge.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Moves the baseline so the text's middle sits on the bar's centre line.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At full progress the label ends at the right edge, and no unreached part is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
