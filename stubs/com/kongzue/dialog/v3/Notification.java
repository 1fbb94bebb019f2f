// Stand-in for Kongzue DialogV3's Notification (com.kongzue.dialog; top notification), written from the callers: a
// PopupWindow at the top of the activity with an icon, a title and a message, closed after its duration.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnNotificationClickListener;
import com.kongzue.dialog.util.DialogSettings;

public class Notification {
    public enum Mode {
        FLOATING_WINDOW
    }

    public enum DURATION_TIME {
        LONG(3500);

        final long millis;

        DURATION_TIME(long millis) {
            this.millis = millis;
        }
    }

    public static Mode mode = Mode.FLOATING_WINDOW;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popup;
    private OnNotificationClickListener onClickListener;

    public static Notification show(Activity activity, String title, String message, int icon,
                                    DialogSettings.STYLE style, DURATION_TIME duration) {
        Notification hint = new Notification();
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad);
        box.setBackground(bg);
        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(icon);
        box.addView(iconView, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        texts.addView(titleView);
        texts.addView(messageView);
        box.addView(texts);
        box.setOnClickListener(v -> {
            if (hint.onClickListener != null) hint.onClickListener.onClick();
            hint.dismiss();
        });
        hint.popup = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View anchor = activity.getWindow().getDecorView();
        anchor.post(() -> {
            if (!activity.isFinishing()) hint.popup.showAtLocation(anchor, Gravity.TOP, 0, pad * 2);
        });
        hint.handler.postDelayed(hint::dismiss, duration.millis);
        return hint;
    }

    public Notification setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (popup != null && popup.isShowing()) popup.dismiss();
    }
}
