/*
 * Floating reading-timer widget built on a FrameLayout. onDraw paints the ring, two child
 * TextViews show the amount and the note, and the view handles drag and tap itself. One
 * ValueAnimator at a time moves progress from its current degree to the pause position or 360,
 * taking that share of cycle seconds. runAnimator starts it, cancelAnimator stops it, and the
 * rotating flag records whether turning is wanted even when no animator exists.
 */
package com.obbevel.mygold.timer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.timer.ReadTimerListener;

/**
 * The floating reading timer: a ring that fills once per cycle while the user reads, with the
 * reward amount in its middle and a note bubble beside it. It can be dragged anywhere and snaps to
 * the nearer side edge when let go; a tap goes to the listener. Positions are in degrees (0-360)
 * and a cycle is the number of seconds one full turn takes.
 *
 * The listener hears onTimerStart when the ring starts turning, onTimerPause when it stops,
 * onRoundComplete at the end of every turn and onTimerClick on a tap.
 */
public class MoveableTimerView extends FrameLayout {
    /**
     * Fallback for a missing or non-positive cycle, under which a full turn takes 30 seconds.
     */
    private static final int DEFAULT_CYCLE = 30;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rewardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final TextView amountView;
    private final TextView noteView;
    /**
     * Ring diameter, 56 dp in pixels; it also sizes the amount label, places the note and sets the
     * margin used on attach.
     */
    private final int ringSize;
    private final int touchSlop;

    private ReadTimerListener listener;
    private ValueAnimator rotateAnimator;
    private float progress = 0f;
    private int cycle = DEFAULT_CYCLE;
    /**
     * Degree where a run stops early; 0 means none, because runAnimator uses it only when it lies
     * ahead of progress.
     */
    private int pausePos = 0;
    private int amount = 0;
    /**
     * Only stored and returned; nothing in this view reads it.
     */
    private int version = 0;
    /**
     * Whether the ring should turn. It stays true with no animator after detaching, which
     * onAttachedToWindow uses to resume.
     */
    private boolean rotating = false;
    private boolean rewardState = false;

    /**
     * Raw screen coordinates, which stay steady while the view moves under the finger.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragging = false;

    public MoveableTimerView(Context context) {
        this(context, null);
    }

    public MoveableTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveableTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringSize = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // FrameLayout skips onDraw by default, so without this the ring is never painted.
        setWillNotDraw(false);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0x33FF4C01);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF4C01);
        rewardPaint.setColor(0xFFFF4C01);

        amountView = new TextView(context);
        amountView.setGravity(Gravity.CENTER);
        amountView.setTextColor(0xFFFF4C01);
        amountView.setTextSize(12);
        LayoutParams amountParams = new LayoutParams(ringSize, ringSize);
        amountParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(amountView, amountParams);

        noteView = new TextView(context);
        noteView.setGravity(Gravity.CENTER);
        noteView.setTextColor(Color.WHITE);
        noteView.setTextSize(10);
        noteView.setBackgroundColor(0xCC000000);
        noteView.setPadding((int) (4 * density), (int) (2 * density), (int) (4 * density), (int) (2 * density));
        noteView.setVisibility(GONE);
        LayoutParams noteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noteParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A top margin of one ring height puts the bubble just under the ring.
        noteParams.topMargin = ringSize;
        addView(noteView, noteParams);
        refresh();
    }

    public void setListener(ReadTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the timer onto the given container of the activity, at its lower right.
     */
    public void attachToActivity(Activity activity, ViewGroup container) {
        ViewParent parent = getParent();
        if (parent == container) {
            return;
        }
        // A view can have only one parent, so addView would throw if the view were not removed
        // first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (container != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.bottomMargin = ringSize * 2;
            container.addView(this, params);
        }
    }

    // ---- the ring ----

    /** The ring turns once every cycle seconds, from 0 degrees. */
    public void setCycle(int cycle) {
        setCycleAt(cycle, 0);
    }

    /** The ring turns once every cycle seconds, from pos degrees. */
    public void setCycleAt(int cycle, int pos) {
        // Kept because cancelAnimator drops the animator; afterwards the ring restarts with the
        // new timing and no listener calls.
        boolean wasRotating = rotating;
        cancelAnimator();
        this.cycle = cycle > 0 ? cycle : DEFAULT_CYCLE;
        // Example: setCycleAt(60, 90) while turning restarts at 90 degrees, and the remaining 270
        // degrees take 45 seconds.
        this.progress = Math.max(0, Math.min(pos, 360));
        invalidate();
        if (wasRotating) {
            runAnimator();
        }
    }

    /** Sets the ring to the given position in degrees. */
    public void setProcess(int degrees) {
        // The running animator would overwrite progress on its next frame, so it is replaced by
        // one starting from the new degree.
        progress = Math.max(0, Math.min(degrees, 360));
        if (rotating) {
            cancelAnimator();
            runAnimator();
        }
        invalidate();
    }

    /** The ring stops by itself on reaching this position (degrees); 0 lets it run on. */
    public void setPausePos(int pos) {
        // Read only when runAnimator begins a run, so a change made mid-run applies from the next
        // run.
        this.pausePos = Math.max(0, Math.min(pos, 360));
    }

    /** Seconds done in the current turn. */
    public long getCurrentProgressTime() {
        // Truncated share of the cycle: for example, 180 degrees with a 30-second cycle gives 15.
        return (long) (progress / 360f * cycle);
    }

    public void startRotate() {
        if (rotating) {
            return;
        }
        rotating = true;
        runAnimator();
        if (listener != null) {
            listener.onTimerStart();
        }
    }

    public void stopRotate() {
        if (!rotating) {
            return;
        }
        rotating = false;
        cancelAnimator();
        if (listener != null) {
            listener.onTimerPause();
        }
    }

    /** Turns on again after a stop, unless the reward face covers the ring. */
    public void resumeRotate() {
        // The reward face blocks resuming, though showRewardState itself never stops a ring that
        // is already turning.
        if (!rewardState) {
            startRotate();
        }
    }

    private void runAnimator() {
        if (progress >= 360f) {
            progress = 0f;
        }
        // Stops at pausePos only if it lies ahead. Example with cycle 30: from 90 with pausePos
        // 270, the run ends at 270 after 15000 ms; with pausePos 60, it goes on to 360 in 22500
        // ms.
        final float end = pausePos > progress ? pausePos : 360f;
        long duration = (long) ((end - progress) / 360f * cycle * 1000L);
        rotateAnimator = ValueAnimator.ofFloat(progress, end);
        // At least 1 ms, because a very short sweep can truncate to 0.
        rotateAnimator.setDuration(Math.max(duration, 1L));
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            // On Android, cancel() also calls onAnimationEnd, and this per-animator flag tells
            // such an end apart from a natural finish.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || !rotating) {
                    return;
                }
                rotateAnimator = null;
                // The next turn starts before onRoundComplete, so a listener that calls stopRotate
                // cancels the new animator rather than being undone by it.
                if (end >= 360f) {
                    progress = 0f;
                    invalidate();
                    runAnimator();
                    if (listener != null) {
                        listener.onRoundComplete();
                    }
                } else {
                    // Reached the pause position: wait for new content.
                    pausePos = 0;
                    // Reports onTimerPause; since pausePos was cleared, the next start runs to
                    // 360.
                    stopRotate();
                }
            }
        });
        rotateAnimator.start();
    }

    private void cancelAnimator() {
        if (rotateAnimator != null) {
            // Cleared before cancel() so the callbacks that cancel() triggers never see a
            // cancelled animator as current.
            ValueAnimator animator = rotateAnimator;
            rotateAnimator = null;
            animator.cancel();
        }
    }

    /** Stops the ring and puts it back to the start, showing the normal face. */
    public void reset() {
        // The flag is cleared directly rather than through stopRotate, so no onTimerPause is sent.
        rotating = false;
        cancelAnimator();
        progress = 0f;
        pausePos = 0;
        rewardState = false;
        refresh();
    }

    // ---- faces and texts ----

    public void showNormalState() {
        rewardState = false;
        refresh();
    }

    /** The reward is ready to be claimed: the ring is covered by the reward face. */
    public void showRewardState() {
        rewardState = true;
        refresh();
    }

    public boolean isCovered() {
        return rewardState;
    }

    public void showAmount(int amount) {
        this.amount = amount;
        refresh();
    }

    public void addAmount(int amount) {
        showAmount(this.amount + amount);
    }

    /** The note in the bubble under the ring; empty hides the bubble. */
    public void setText(String note) {
        noteView.setText(note);
        noteView.setVisibility(TextUtils.isEmpty(note) ? GONE : VISIBLE);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void refresh() {
        amountView.setTextColor(rewardState ? Color.WHITE : 0xFFFF4C01);
        // The reward face shows a fixed claim label. Otherwise a positive amount gets a plus sign,
        // and zero or less shows nothing.
        amountView.setText(rewardState ? "领取" : (amount > 0 ? "+" + amount : ""));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles the oval's edge, so insetting by its width keeps the whole stroke
        // inside the square.
        float inset = progressPaint.getStrokeWidth();
        // Centres the ring, because the frame can be wider than the ring when the note bubble is.
        float left = (getWidth() - ringSize) / 2f;
        ringRect.set(left + inset, inset, left + ringSize - inset, ringSize - inset);
        if (rewardState) {
            canvas.drawOval(ringRect, rewardPaint);
            return;
        }
        canvas.drawOval(ringRect, trackPaint);
        // Starts at the top, -90 degrees, and sweeps progress degrees clockwise.
        canvas.drawArc(ringRect, -90f, progress, false, progressPaint);
    }

    // ---- dragging and tapping ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch keeps the child TextViews from consuming presses meant for dragging
        // or tapping.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The new position is the press position plus the finger's offset, clamped so
                    // the view stays inside its parent.
                    setX(clamp(downX + dx, 0, parentWidth() - getWidth()));
                    setY(clamp(downY + dy, 0, parentHeight() - getHeight()));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Snap to the nearer side.
                    float target = getX() + getWidth() / 2f < parentWidth() / 2f ? 0 : parentWidth() - getWidth();
                    // Example: in a 1080-pixel parent, a 168-pixel view centred at 400 lies left
                    // of 540 and slides to x 0; otherwise it slides to 912.
                    animate().x(target).setDuration(200).start();
                } else {
                    // A press that never became a drag counts as a tap.
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onTimerClick();
        }
        return true;
    }

    private int parentWidth() {
        return getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getWidth() : getWidth();
    }

    private int parentHeight() {
        return getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getHeight() : getHeight();
    }

    private static float clamp(float value, float min, float max) {
        // The inner Math.max handles a parent smaller than the view: the upper bound then drops to
        // min, so the value pins there.
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled the animator but left rotating set, so the ring resumes here from
        // its saved progress.
        if (rotating && rotateAnimator == null) {
            runAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }
}
