/*
 * SpannableString with chainable setters, each adding one span over the whole text. Every setter
 * goes through addSpansRange and returns this, so calls can be chained and pieces handed to
 * StyledTextBuilder.
 */
package app.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class StyledText extends SpannableString {

    public StyledText(CharSequence source) {
        super(source);
    }

    /**
     * The size is in dp and the colour is an ARGB int; both are applied to the full text.
     */
    public StyledText(CharSequence source, int textSize, int color) {
        super(source);
        setSize(textSize);
        setColor(color);
    }

    public StyledText() {
        super("");
    }

    /**
     * 设置点击事件
     */
    public StyledText setClickSpan(TextView widget, ClickableSpan clickSpan) {
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the press colour; with a null widget, only the span is added.
        if (widget != null) {
            widget.setMovementMethod(LinkMovementMethod.getInstance());
            widget.setHighlightColor(Color.TRANSPARENT);
        }
        return this.addSpans(clickSpan);
    }


    public StyledText addSpans(Object... spans) {
        return this.addSpansRange(0, this.length(), spans);
    }


    public StyledText addSpansRange(int start, int end, Object... spans) {
        // An inverted range or an empty or null span list returns this unchanged; null entries
        // among the spans are skipped.
        if (start > end) {
            return this;
        }
        if (spans == null || spans.length == 0) {
            return this;
        }
        for (Object span : spans) {
            if (span == null) {
                continue;
            }
            // SPAN_POINT_MARK is exclusive at both ends, so text inserted later at either edge
            // does not take on the span.
            super.setSpan(span, start, end, Spanned.SPAN_POINT_MARK);
        }
        return this;
    }

    /**
     * 设置文字颜色
     */
    public StyledText setColor(int color) {
        return this.addSpans(new ForegroundColorSpan(color));
    }

    /**
     * 设置文字大小
     */
    public StyledText setSize(int bitsize) {
        // true marks the size as dip, so for example 14 renders as 14dp scaled by screen density.
        return this.addSpans(
                new AbsoluteSizeSpan(bitsize, true)
        );
    }

    /**
     * 设置字体样式
     */
    @Deprecated
    public StyledText setStyle(int fontStyle) {
        return this.addSpans(new StyleSpan(fontStyle));
    }

    /**
     * 设置字体
     */
    public StyledText setTypeface(Typeface typeface) {
        return this.addSpans(new CustomTypefaceSpan(typeface));
    }


    /**
     * 下划线
     */
    public StyledText setUnderline() {
        return this.addSpans(new UnderlineSpan());
    }


}
