// Stand-in for the toast helper the code calls under an obfuscated name (it looks like com.hjq.toast.ToastUtils),
// written from the callers: a Toast with the layout given by setView, its first TextView holding the text.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    private static int layoutId;
    private static int gravity = -1;
    private static Toast toast;

    public static void setView(int layoutId) {
        ToastUtils.layoutId = layoutId;
    }

    public static void setGravity(int gravity) {
        ToastUtils.gravity = gravity;
    }

    public static void show(CharSequence text) {
        Application app = application();
        if (app == null) return;
        Runnable show = () -> {
            if (toast != null) toast.cancel();
            if (layoutId != 0) {
                View view = LayoutInflater.from(app).inflate(layoutId, null);
                TextView textView = firstTextView(view);
                if (textView != null) textView.setText(text);
                toast = new Toast(app);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            }
            if (gravity != -1) toast.setGravity(gravity, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The callers pass no Context: the running application is looked up. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
