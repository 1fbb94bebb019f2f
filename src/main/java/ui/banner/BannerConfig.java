/*
 * Holds the settings of a banner pager. Paging, looping, reveal and transform options are kept in
 * plain fields. Indicator setters write straight into one IndicatorOptions object instead of
 * keeping their own copies. AttrsParser fills the values and getters read them back; the fields
 * are public, so code can also change them directly. The constructor sets the page margin to 20 dp
 * converted by BannerUtils.dp2px and both reveal values to -1000.
 */
package ui.banner;

import android.view.View;
import com.zhpan.bannerview.utils.BannerUtils;
import com.zhpan.indicator.option.IndicatorOptions;


public class BannerConfig {
    /**
     * Defaults to false here, while AttrsParser writes true when attributes are present but
     * bvp_auto_play is absent.
     */
    public boolean autoPlay = false;
    public boolean canLoop;
    public int interval;
    public int roundCorner;
    public int pageMargin;
    public int revealWidth;
    public int revealDistance;
    public int pageStyle = 0;
    public float scaleFactor = 0.85f;
    public int indicatorVisibility = View.VISIBLE;
    public Indicator indicator;
    public int indicatorGravity;
    /**
     * Starts at -1, and no method in this class changes it.
     */
    public int currentPosition = -1;
    public boolean clipChildren = true;
    public boolean revealEnabled;
    public int transformType = 0;
    /**
     * Null until assigned directly, because no setter writes it.
     */
    public float[] pageScales;
    public boolean scrollable = true;
    public int scrollDuration;
    /**
     * Separate from canLoop: no setter here writes it, so it stays true unless assigned directly.
     */
    public boolean loopable = true;
    /**
     * Final, so setters change this one instance and any holder of getIndicatorConfig sees later
     * changes.
     */
    public final IndicatorOptions indicatorConfig = new IndicatorOptions();

    public BannerConfig() {
        pageMargin = BannerUtils.dp2px(20f);
        revealWidth = -1000;
        revealDistance = -1000;
    }

    public void setSlideMode(int slideMode) {
        indicatorConfig.setSlideMode(slideMode);
    }

    public void setIndicatorColors(int normalColor, int checkedColor) {
        indicatorConfig.setSliderColor(normalColor, checkedColor);
    }

    /**
     * Both values go to setSliderWidth; AttrsParser passes the radius for each.
     */
    public void setIndicatorSize(int w, int h) {
        indicatorConfig.setSliderWidth(w, h);
    }

    public void setIndicatorStyle(int style) {
        indicatorConfig.setIndicatorStyle(style);
    }

    /**
     * Stored in a field here, unlike style, colors and slide mode, which go into indicatorConfig.
     */
    public void setIndicatorVisibility(int indicatorVisibility) {
        this.indicatorVisibility = indicatorVisibility;
    }

    public void setInterval(int mInterval) {
        this.interval = mInterval;
    }

    public void setRevealDistance(int revealDistance) {
        this.revealDistance = revealDistance;
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public void setRevealWidth(int revealWidth) {
        this.revealWidth = revealWidth;
    }

    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public void setScrollDuration(int duration) {
        this.scrollDuration = duration;
    }

    public int getIndicatorGravity() {
        return indicatorGravity;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public IndicatorOptions getIndicatorConfig() {
        return indicatorConfig;
    }

    public int getIndicatorVisibility() {
        return indicatorVisibility;
    }

    public int getInterval() {
        return interval;
    }

    public int getRevealDistance() {
        return revealDistance;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getTransformType() {
        return transformType;
    }

    public int getPageMargin() {
        return pageMargin;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getPageStyle() {
        return pageStyle;
    }

    public int getRevealWidth() {
        return revealWidth;
    }

    public int getRoundCorner() {
        return roundCorner;
    }

    public float[] getPageScales() {
        return pageScales;
    }

    public int getScrollDuration() {
        return scrollDuration;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isLoopable() {
        return loopable;
    }

    public boolean isCanLoop() {
        return canLoop;
    }

    public boolean isRevealEnabled() {
        return revealEnabled;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void resetIndicator() {
        // Returns the indicator to the first page with no partial slide progress.
        indicatorConfig.setCurrentPosition(0);
        indicatorConfig.setSlideProgress(0.0F);
    }

    /**
     * Start scrolling automatically.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Enable looping.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /**
     * Set indicator radius.
     */
    public void setIndicatorRadius(float radius) {
        // Takes a float, while the size and spacing setters take ints.
        indicatorConfig.setSliderRadius(radius);
    }

    /**
     * Set indicator gravity.
     */
    public void setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
    }

    /**
     * Set indicator spacing.
     */
    public void setIndicatorSpacing(int spacing) {
        indicatorConfig.setSliderSpacing(spacing);
    }

    public static class Indicator {

    }
}
