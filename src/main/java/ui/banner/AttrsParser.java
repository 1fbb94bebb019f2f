/*
 * Reads the BannerViewPager XML attributes from an AttributeSet into the BannerConfig passed to
 * the constructor, in two groups: page behaviour and indicator appearance. parse obtains the
 * TypedArray once, runs both groups on it and then recycles it, so the group methods cannot reuse
 * that array after parse returns. When attrs is null nothing is written and the config keeps its
 * own constructor defaults.
 */
package ui.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zhpan.bannerview.R;
import com.zhpan.bannerview.utils.BannerUtils;


public class AttrsParser {

    private final BannerConfig config;

    public AttrsParser(BannerConfig config) {
        this.config = config;
    }

    public void parse(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager);
            parseGeneral(ta);
            parseIndicator(ta);
            // Recycling must come last, because the array cannot be read once recycled.
            ta.recycle();
        }
    }

    public final void parseGeneral(TypedArray ta) {
        int interval = ta.getInteger(R.styleable.BannerViewPager_bvp_interval, 3000);
        boolean auto = ta.getBoolean(R.styleable.BannerViewPager_bvp_auto_play, true);
        boolean loop = ta.getBoolean(R.styleable.BannerViewPager_bvp_can_loop, true);
        // Dimensions are read in pixels and truncated to int.
        int margin = (int) ta.getDimension(R.styleable.BannerViewPager_bvp_page_margin, 0);
        int corner = (int) ta.getDimension(R.styleable.BannerViewPager_bvp_round_corner, 0);
        // -1000 matches BannerConfig's own default, and this one value is written to both
        // revealWidth and revealDistance.
        int reveal = (int) ta.getDimension(R.styleable.BannerViewPager_bvp_reveal_width, -1000);
        int pageStyle = ta.getInt(R.styleable.BannerViewPager_bvp_page_style, 0);
        int duration = ta.getInt(R.styleable.BannerViewPager_bvp_scroll_duration, 0);
        config.setInterval(interval);
        config.setAutoPlay(auto);
        config.setCanLoop(loop);
        config.setPageMargin(margin);
        config.setRoundCorner(corner);
        config.setRevealWidth(reveal);
        config.setRevealDistance(reveal);
        config.setPageStyle(pageStyle);
        config.setScrollDuration(duration);
    }

    public final void parseIndicator(TypedArray ta) {
        int selectedColor = ta.getColor(R.styleable.BannerViewPager_bvp_indicator_checked_color, Color.parseColor("#8C18171C"));
        int color = ta.getColor(R.styleable.BannerViewPager_bvp_indicator_normal_color, Color.parseColor("#8C6C6D72"));
        // The radius defaults to 8 dp in pixels. It is also used as the indicator width and height
        // and, halved by integer division, as the spacing; e.g. a 9 px radius gives 4 px spacing.
        int radius = (int) ta.getDimension(R.styleable.BannerViewPager_bvp_indicator_radius, BannerUtils.dp2px(8.0F));
        int gravity = ta.getInt(R.styleable.BannerViewPager_bvp_indicator_gravity, 0);
        int style = ta.getInt(R.styleable.BannerViewPager_bvp_indicator_style, 0);
        int slideMode = ta.getInt(R.styleable.BannerViewPager_bvp_indicator_slide_mode, 0);
        int visibility = ta.getInt(R.styleable.BannerViewPager_bvp_indicator_visibility, View.VISIBLE);
        // The normal color comes first and the checked color second, matching the parameter order
        // of setIndicatorColors.
        config.setIndicatorColors(color, selectedColor);
        config.setIndicatorSize(radius, radius);
        config.setIndicatorGravity(gravity);
        config.setIndicatorStyle(style);
        config.setSlideMode(slideMode);
        config.setIndicatorVisibility(visibility);
        config.setIndicatorRadius(radius);
        config.setIndicatorSpacing(radius / 2);
    }

}
