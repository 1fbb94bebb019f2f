/*
 * Builds one SpannableStringBuilder from consecutive styled pieces. A Builder keeps the piece
 * being styled in current; each text() or appendIcon() call first flushes the previous piece into
 * result and then starts a new one, so style calls apply to the latest piece. build() flushes the
 * last piece and returns the accumulated result. The overridden append methods return this type
 * for chaining, and the three-argument CharSequence form is repurposed to append a sized, coloured
 * piece.
 */
package app.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.obbevel.mygold.Application;

public class StyledTextBuilder extends SpannableStringBuilder {

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public StyledTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Override
    public StyledTextBuilder append(char text) {
        super.append(text);
        return this;
    }

    @Override
    public StyledTextBuilder append(CharSequence text, Object what, int flags) {
        super.append(text, what, flags);
        return this;
    }

    // 第二、三个参数作为文字大小和颜色使用
    @Override
    public StyledTextBuilder append(CharSequence text, int start, int end) {
        // Null text is appended as an empty piece rather than passed on.
        if (text == null) {
            text = "";
        }
        // start becomes the dp size and end the colour; for example, append("Hi", 14, Color.RED)
        // appends red 14dp text.
        super.append(new StyledText(text, start, end));
        return this;
    }

    public static class Builder {
        // 当前正在设置样式的一段文字
        private StyledText current;
        // 拼接结果
        private StyledTextBuilder result;

        public Builder() {
            // current starts as an empty piece, and flush never appends an empty piece.
            this.current = new StyledText();
            this.result = new StyledTextBuilder();
        }

        /**
         * 将当前的 SpannableString 拼接到最终结果中
         */
        private void flush() {
            if (this.current.length() != 0) {
                // 拼接的时候，会保持span信息
                result.append(this.current);
            }
        }

        /**
         * 获取最终对象
         */
        public StyledTextBuilder build() {
            // 最后需要将剩余的 spannableString 拼接到结果中
            this.flush();
            // Returns the builder's own result object, not a copy.
            return result;
        }


        /**
         * 设置点击事件
         */
        public Builder clickable(TextView widget, ClickableSpan clickSpan) {
            // The click covers the whole current piece; StyledText.setClickSpan does the widget
            // setup.
            this.current.setClickSpan(widget, clickSpan);
            return this;
        }


        /**
         * 设置文字颜色
         *
         * @param colorHex #ffffff 样式
         */
        public Builder colorHex(String colorHex) {
            // Expects a parseable colour string such as #ffffff; Color.parseColor throws
            // IllegalArgumentException otherwise.
            this.current.setColor(Color.parseColor(colorHex));
            return this;
        }

        /**
         * 设置文字颜色
         */
        public Builder color(@ColorRes int res) {
            // Resolves the colour resource through the application context's resources.
            this.current.setColor(Application.get().getResources().getColor(res));
            return this;
        }

        /**
         * 设置文字大小
         */
        public Builder size(int bitsize) {
            // Size in dp, applied to the current piece only.
            this.current.setSize(bitsize);
            return this;
        }


        /**
         * 设置字体样式
         */
        public Builder style(TextStyle style) {
            // The ordinal is passed as the Typeface style: NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC
            // 3.
            this.current.setStyle(style.ordinal());
            return this;
        }

        /**
         * 设置文字，开始新的一段
         */
        public Builder text(CharSequence text) {
            // 检测是否需要添加 spannableString 到拼接结果当中
            this.flush();
            // 创建新的 current
            if (text == null) {
                text = "";
            }
            // The new piece starts unstyled; styles from the previous piece do not carry over.
            this.current = new StyledText(text);
            return this;
        }

        /**
         * 设置字体
         */
        public Builder typeface(Typeface typeface) {
            this.current.setTypeface(typeface);
            return this;
        }


        /**
         * Appends an icon after the last piece: a dot of 8dp in the given colour, as a piece of
         * its own (styles set next apply to the icon).
         */
        public Builder appendIcon(@ColorInt int color) {
            this.flush();
            // 8dp converted to pixels and rounded; for example, density 2.75 gives 22px.
            int size = Math.round(8 * Application.get().getResources().getDisplayMetrics().density);
            ShapeDrawable icon = new ShapeDrawable(new OvalShape());
            icon.getPaint().setColor(color);
            icon.setBounds(0, 0, size, size);
            // A single space carries the ImageSpan, which draws the dot in its place on the text
            // baseline.
            this.current = new StyledText(" ");
            this.current.addSpans(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE));
            return this;
        }


        /**
         * 下划线
         */
        public Builder underline() {
            this.current.setUnderline();
            return this;
        }


    }
}
