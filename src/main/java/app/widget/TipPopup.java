/*
 * Builds a rounded, semi-transparent dark text bubble in code and shows it in a non-focusable
 * PopupWindow near the anchor once the anchor is laid out. It then schedules its own dismissal on
 * the anchor. Every show call, including showTip on the shared instance, creates and returns a new
 * TipPopup. The window field links open, the posted show and dismiss: null means nothing is shown
 * or the bubble is already closed.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small text bubble next to an anchor view that closes by itself.
 * position: 0 above the anchor, 1 below it, 2 above and aligned to its end, 3 below and aligned
 * to its end. seconds: how long it stays; 0 means a short 1.5 s.
 */
public class TipPopup {
    /**
     * Lazily created under the class lock by getInstance.
     */
    private static TipPopup manager;

    /**
     * Set by unwrapping the context. It is null when no activity is found, and then the finishing
     * check in open is skipped.
     */
    public Activity activity;
    private PopupWindow window;
    private View anchor;

    public static TipPopup show(Context context, View anchor, String text, int position, int seconds) {
        TipPopup tip = new TipPopup();
        tip.activity = findActivity(context);
        tip.open(context, anchor, text, position, seconds);
        return tip;
    }

    public static TipPopup showTip(Activity activity, View anchor, String text, int position, int seconds) {
        return show(activity, anchor, text, position, seconds);
    }

    /**
     * Shared instance for callers that show tips through it.
     */
    public static synchronized TipPopup getInstance() {
        if (manager == null) manager = new TipPopup();
        return manager;
    }

    public TipPopup showTip(Context context, View anchor, String text, int position) {
        return show(context, anchor, text, position, 0);
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            try {
                window.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The window's activity is already gone.
            }
        }
        window = null;
    }

    private void open(Context context, View anchor, String text, int position, int seconds) {
        // Returns without creating a window for a null context or anchor, or for empty text. The
        // returned TipPopup then has nothing to dismiss.
        if (context == null || anchor == null || TextUtils.isEmpty(text)) return;
        // A popup on a finishing or destroyed activity would have no valid window to attach to.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
        this.anchor = anchor;

        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padH = (int) (10 * density), padV = (int) (6 * density);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(12 * density);
        textView.setBackground(bg);
        // An unspecified measure gives the bubble's natural size, which the offsets need before
        // the window is shown.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that setOutsideTouchable can dismiss the bubble on an
        // outside tap.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);

        final int w = textView.getMeasuredWidth(), h = textView.getMeasuredHeight();
        final int gap = (int) (4 * density);
        // Posting waits until the anchor has been laid out, so its width and height are known. The
        // window may be dismissed before this runs, and the anchor may have been detached; both
        // cases are checked.
        anchor.post(() -> {
            if (window == null || anchor.getWindowToken() == null) return;
            boolean above = position == 0 || position == 2;
            boolean alignEnd = position == 2 || position == 3;
            // The offset is from the anchor's left edge. With an anchor 200 wide and a bubble 80
            // wide, it is 60 when centred and 120 when end-aligned. It goes negative when the
            // bubble is wider than the anchor.
            int x = alignEnd ? anchor.getWidth() - w : (anchor.getWidth() - w) / 2;
            // showAsDropDown measures from the anchor's bottom edge, so showing above must rise by
            // the anchor's height, the bubble's height and the gap. An anchor of 100 with a bubble
            // of 40 and a gap of 8 gives -148.
            int y = above ? -(anchor.getHeight() + h + gap) : gap;
            try {
                window.showAsDropDown(anchor, x, y, Gravity.START);
            } catch (RuntimeException e) {
                window = null;
                return;
            }
            // Multiplying by 1000L keeps the product in long, so a large seconds value cannot
            // overflow int.
            long duration = seconds > 0 ? seconds * 1000L : 1500L;
            // The delayed dismiss is harmless if the bubble was already closed, because dismiss
            // checks window and isShowing.
            anchor.postDelayed(this::dismiss, duration);
        });
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of wrapped contexts until it finds an Activity, and returns null when
        // the chain ends at a context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
