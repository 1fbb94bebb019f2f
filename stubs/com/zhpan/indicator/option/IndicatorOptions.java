// Stand-in for ViewPagerIndicator's IndicatorOptions (com.zhpan.indicator.option), written from the callers.
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public int slideMode;
    public int indicatorStyle;
    public int normalColor = 0x8C6C6D72;
    public int checkedColor = 0x8C18171C;
    public float normalSliderWidth;
    public float checkedSliderWidth;

    public IndicatorOptions setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        return this;
    }

    public IndicatorOptions setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    public IndicatorOptions setSliderWidth(float normalSliderWidth, float checkedSliderWidth) {
        this.normalSliderWidth = normalSliderWidth;
        this.checkedSliderWidth = checkedSliderWidth;
        return this;
    }

    public IndicatorOptions setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }
}
