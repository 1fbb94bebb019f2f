/*
 * Shows a slider picture check. When the size is known, a square gap is placed at random in the
 * right half and the piece is put at the left edge on the gap's row. The slider drives moveBlock
 * with pixel moves; onRelease compares the piece's left edge with the gap's and reports success
 * with the slide time, or failure; reset puts the piece back. Until onSizeChanged has run, laidOut
 * is false, and moves, releases and drawing are ignored.
 */
package com.obbevel.mygold.ui.verify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.util.Random;

/**
 * A slide-to-fit picture check: a square gap is cut into the picture and the matching piece sits
 * at the left edge. The slider moves the piece (moveBlock); on release (onRelease) the piece must
 * lie over the gap, within a few pixels, for the check to pass.
 */
public class PictureVerifyView extends AppCompatImageView {

    public interface Callback {
        /** Centre of the piece at its start position, for placing the hint animation. */
        void onBlockPosition(int centerX, int centerY);

        /** The picture is ready: the slide guide may be shown. */
        void onShowGuide();

        /** The piece was dropped on the gap; value is the time the slide took, in ms. */
        void onSuccess(long value);

        /** Show (piece at rest at its start) or hide (piece moved) the hint animation. */
        void onShowVerifyAnimate(boolean show);

        /** The piece was dropped away from the gap. */
        void onFailed();
    }

    /**
     * A moveBlock value with this exact amount is taken as a return to the start, not as a move.
     */
    private static final int BACK_TO_START = 10086;
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF gapRect = new RectF();
    private final RectF blockRect = new RectF();
    private final Random random = new Random();
    /**
     * 6 dp; at density 3 the piece may land up to 18 px either side of the gap.
     */
    private final float tolerance;
    private Callback callback;
    private int blockSize;
    private float gapLeft;
    private float gapTop;
    /**
     * Left edge of the piece, in pixels; the piece's top is always gapTop.
     */
    private float blockOffset = 0f;
    /**
     * Time of the first move since the last reset; 0 means no move yet.
     */
    private long moveStart = 0L;
    private boolean laidOut = false;

    public PictureVerifyView(Context context) {
        this(context, null);
    }

    public PictureVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        tolerance = 6 * getResources().getDisplayMetrics().density;
        gapPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setImage(String url) {
        // Until the picture has loaded, getDrawable is null and onDraw draws neither gap nor
        // piece.
        Glide.with(this).load(url).into(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A quarter of the shorter side: 800 by 400 gives 100 px.
        blockSize = Math.min(w, h) / 4;
        placeGap();
        laidOut = true;
        if (callback != null) {
            // Centre of the piece at rest, at x 0 on the gap's row.
            callback.onBlockPosition(blockSize / 2, (int) (gapTop + blockSize / 2f));
            callback.onShowGuide();
            callback.onShowVerifyAnimate(true);
        }
    }

    /**
     * The gap goes somewhere in the right half, so the piece always has to travel, and stays a piece's width clear of
     * the right edge: the slider under the picture moves the piece only as far as its handle travels along the track,
     * which is the track's width less the handle's own.
     */
    private void placeGap() {
        int w = getWidth();
        int h = getHeight();
        int minLeft = w / 2;
        int maxLeft = Math.max(minLeft, w - 2 * blockSize);
        // 800 px wide with a 100 px piece: minLeft 400, maxLeft 600, so gapLeft is 400 to 600; the
        // Math.max keeps the bound for nextInt at 1 or more, as it must be positive.
        gapLeft = minLeft + random.nextInt(Math.max(1, maxLeft - minLeft + 1));
        // The gap fits fully inside the height: 400 tall gives a top of 0 to 300.
        gapTop = random.nextInt(Math.max(1, h - blockSize + 1));
    }

    /**
     * Moves the piece by the slider's move, in pixels; BACK_TO_START, sent as the handle snaps back to its start, puts
     * the piece back at its start too.
     */
    public void moveBlock(int diff) {
        if (!laidOut) {
            return;
        }
        if (diff == BACK_TO_START) {
            reset();
            return;
        }
        if (moveStart == 0L) {
            moveStart = SystemClock.elapsedRealtime();
        }
        // The moves add up, and the total is clamped so the piece never leaves the view on either
        // side.
        blockOffset = Math.max(0f, Math.min(blockOffset + diff, getWidth() - blockSize));
        if (callback != null) {
            // The hint shows only while the piece is back at 0.
            callback.onShowVerifyAnimate(blockOffset == 0f);
        }
        invalidate();
    }

    public void onRelease() {
        if (!laidOut || callback == null) {
            return;
        }
        // Only the horizontal distance counts, since the piece always moves along the gap's row.
        if (Math.abs(blockOffset - gapLeft) <= tolerance) {
            // A release with no move since the last reset gives a time of 0.
            long took = moveStart == 0L ? 0L : SystemClock.elapsedRealtime() - moveStart;
            callback.onSuccess(took);
        } else {
            callback.onFailed();
        }
    }

    /**
     * The piece goes back to the start and the hint is shown again.
     */
    public void reset() {
        blockOffset = 0f;
        moveStart = 0L;
        if (callback != null) {
            callback.onShowVerifyAnimate(true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!laidOut || getDrawable() == null) {
            return;
        }
        gapRect.set(gapLeft, gapTop, gapLeft + blockSize, gapTop + blockSize);
        // The gap is the picture darkened by a half-transparent black square.
        canvas.drawRect(gapRect, gapPaint);
        // The piece is the picture under the gap, drawn again at the piece's position.
        blockRect.set(blockOffset, gapTop, blockOffset + blockSize, gapTop + blockSize);
        int save = canvas.save();
        canvas.clipRect(blockRect);
        // Shifting by blockOffset - gapLeft lines the picture under the gap up with the piece's
        // rectangle, and the clip keeps the second image drawing inside the piece.
        canvas.translate(blockOffset - gapLeft, 0);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        canvas.drawRect(blockRect, borderPaint);
    }
}
