/*
 * A scratch card: a grey bitmap the size of the view is drawn over the image, and finger strokes
 * erase it with a clearing paint. onSizeChanged creates the cover, onTouchEvent wipes the strokes
 * into it, and on each lift checkRevealed samples how much is transparent. Past half, revealed
 * turns true: the cover is no longer drawn, touches go to the normal image view handling, and the
 * listener is told. release drops the listener and frees the cover.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A scratch card: a silver layer covers the image (and whatever lies under the view); the finger
 * rubs the layer away. Once enough of it is gone the rest is cleared and the reveal listener is
 * told, once.
 */
public class ScratchImageView extends AppCompatImageView {

    /**
     * Told when the card has been scratched open.
     */
    public interface OnRevealListener {
        void onRevealed(ScratchImageView view);
    }

    /**
     * Share of sampled points that must be transparent before the card opens.
     */
    private static final float REVEAL_AT = 0.5f;

    private Bitmap coverBitmap;
    private Canvas coverCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    private boolean revealed = false;
    private OnRevealListener revealListener;

    public ScratchImageView(Context context) {
        this(context, null);
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CLEAR sets every pixel under a stroke to fully transparent, which is what checkRevealed
        // counts.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // 24 dp wide strokes; at density 3 that is 72 px.
        erasePaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    public void setRevealListener(OnRevealListener listener) {
        this.revealListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once revealed, a resize builds no new cover, so the card stays open.
        if (w <= 0 || h <= 0 || revealed) {
            return;
        }
        if (coverBitmap != null) {
            // Any old cover is thrown away, so a resize before the reveal brings back a full grey
            // layer and loses the scratching done so far.
            coverBitmap.recycle();
        }
        coverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(coverBitmap);
        coverCanvas.drawColor(Color.rgb(0xC0, 0xC0, 0xC0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before onSizeChanged has run, and after reveal or release, touches get the normal image
        // view handling.
        if (revealed || coverCanvas == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture as a scroll while the card is
                // being rubbed.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the midpoint between the last and the new point, so fast moves
                // give a smooth line and not a jagged one.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                // The path holds the whole stroke since the finger went down and is drawn again on
                // every move; erasing the same pixels twice does no harm.
                coverCanvas.drawPath(path, erasePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                coverCanvas.drawPath(path, erasePaint);
                path.reset();
                invalidate();
                // The reveal check runs only when the finger lifts or the gesture is cancelled,
                // not while it moves.
                checkRevealed();
                break;
            default:
                break;
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }

    /**
     * Samples the cover on a grid; when at least half of it is scratched away the card opens.
     */
    private void checkRevealed() {
        if (revealed || coverBitmap == null) {
            return;
        }
        int width = coverBitmap.getWidth();
        int height = coverBitmap.getHeight();
        // About 20 by 20 points: width 400 gives step 20 and x = 10, 30, ..., 390; for 400 points
        // in all, 200 cleared are needed. Below 20 px the step is 1, so every column is sampled.
        int stepX = Math.max(1, width / 20);
        int stepY = Math.max(1, height / 20);
        int total = 0;
        int cleared = 0;
        for (int x = stepX / 2; x < width; x += stepX) {
            for (int y = stepY / 2; y < height; y += stepY) {
                total++;
                if (Color.alpha(coverBitmap.getPixel(x, y)) == 0) {
                    cleared++;
                }
            }
        }
        if (total > 0 && cleared >= total * REVEAL_AT) {
            // Set before the listener is called, so a call that arrives during the listener
            // returns at the guard and the listener fires only once.
            revealed = true;
            invalidate();
            if (revealListener != null) {
                revealListener.onRevealed(this);
            }
        }
    }

    /**
     * Frees the cover; the card shows its image from then on.
     */
    public void release() {
        revealListener = null;
        // With coverCanvas null, touches go to the normal image view handling; with coverBitmap
        // null, onDraw draws no cover.
        coverCanvas = null;
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }
}
