// Stand-in for ViewPagerIndicator's IndicatorOptions (com.zhpan.indicator.option), written from the callers.
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public int slideMode;
    public int indicatorStyle;
    public int normalColor = 0x8C6C6D72;
    public int checkedColor = 0x8C18171C;
    public float normalSliderWidth;
    public float checkedSliderWidth;
    public float sliderRadius;
    public float sliderSpacing;
    public int currentPosition;
    public float slideProgress;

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

    public IndicatorOptions setSliderRadius(float sliderRadius) {
        this.sliderRadius = sliderRadius;
        return this;
    }

    public IndicatorOptions setSliderSpacing(float sliderSpacing) {
        this.sliderSpacing = sliderSpacing;
        return this;
    }

    public IndicatorOptions setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    /** How far the slider has moved towards the next page, 0 to 1. */
    public IndicatorOptions setSlideProgress(float slideProgress) {
        this.slideProgress = slideProgress;
        return this;
    }
}
