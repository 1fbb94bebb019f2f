// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup.impl), written from the callers: the given layout (or a
// ProgressBar) with an optional title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private final View content;

    public LoadingPopupView(Context context, CharSequence title, int layoutId) {
        super(context);
        if (layoutId != 0) {
            // With a custom layout the title is dropped, whereas XPopup puts it into the layout's
            // tv_title view.
            content = LayoutInflater.from(context).inflate(layoutId, this, false);
        } else {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.addView(new ProgressBar(context));
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                box.addView(titleView);
            }
            content = box;
        }
    }

    @Override
    public View getPopupImplView() {
        return content;
    }
}
