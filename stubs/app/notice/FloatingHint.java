// Stand-in for the dialog library's top notification (DialogV3 Notification), written from the callers: a
// PopupWindow at the top of the activity with an icon, a title and a message, closed after its duration.
package app.notice;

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

import dialog.listener.OnNotificationClickListener;
import dialog.util.DialogSettings;

public class FloatingHint {
    public enum DisplayMode {
        FLOATING_WINDOW
    }

    public enum Duration {
        LONG(3500);

        final long millis;

        Duration(long millis) {
            this.millis = millis;
        }
    }

    public static DisplayMode mode = DisplayMode.FLOATING_WINDOW;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popup;
    private OnNotificationClickListener onClickListener;

    public static FloatingHint show(Activity activity, String title, String message, int icon,
                                    DialogSettings.STYLE style, Duration duration) {
        FloatingHint hint = new FloatingHint();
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

    public FloatingHint setOnClickListener(OnNotificationClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (popup != null && popup.isShowing()) popup.dismiss();
    }
}
