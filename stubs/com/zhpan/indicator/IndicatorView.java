// Stand-in for ViewPagerIndicator's IndicatorView (com.zhpan.indicator), written from the callers: one dot per page,
// the current one in the checked color; BannerViewPager moves it.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final IndicatorOptions options = new IndicatorOptions();
    private int pageSize;
    private int current;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by BannerViewPager when its pages change. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        invalidate();
    }

    /** Called by BannerViewPager when a page is selected. */
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    /** Wrapped, the row of dots is a dot's height (and as wide as it is given). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (12 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws plain circles only, ignoring the options' style, slide mode, checked width and slide
     * progress, which the library uses for dash, round-rect and sliding indicators.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageSize <= 1) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = options.sliderRadius > 0 ? options.sliderRadius
                : options.normalSliderWidth > 0 ? options.normalSliderWidth / 2 : 3 * density;
        float gap = options.sliderSpacing > 0 ? options.sliderSpacing : radius * 2;
        float total = pageSize * radius * 2 + (pageSize - 1) * gap;
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            paint.setColor(i == current ? options.checkedColor : options.normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
