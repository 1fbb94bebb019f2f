/*
 * Single-line text view that scrolls an overlong notice as a marquee, repeating without limit (a
 * repeat limit of -1).
 */
package com.obbevel.mygold.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line notice strip: a notice longer than the screen scrolls by as a marquee.
 */
public class NoticeBannerView extends AppCompatTextView {

    public NoticeBannerView(Context context) {
        this(context, null);
    }

    public NoticeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        // Marquee scrolling runs only while the view is selected or focused, so selecting it here
        // starts the scroll without taking focus.
        setSelected(true);
    }
}
