/*
 * Keeps one CompositePageTransformer for a ViewPager2 and swaps its margin and page-effect members
 * in place. Each add or set method first removes the previous instance, so the composite never
 * holds two of either kind. The manager owns the BannerConfig and an AttrsParser bound to it, so
 * initAttrs fills the same object that getConfig returns and that addMarginTransformer reads.
 */
package ui.banner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.transform.OverlapPageTransformer;
import com.zhpan.bannerview.transform.ScaleInTransformer;

public class TransformerManager {
    public MarginPageTransformer marginTransformer;
    public ViewPager2.PageTransformer pageTransformer;
    public BannerConfig config = new BannerConfig();
    public final AttrsParser attrsParser;
    public final CompositePageTransformer compositeTransformer;

    public TransformerManager() {
        attrsParser = new AttrsParser(config);
        compositeTransformer = new CompositePageTransformer();
    }

    public void addMarginTransformer() {
        removeMarginTransformer();
        // The margin is read at call time, so a new margin applies only when this is called after
        // initAttrs or a setPageMargin.
        marginTransformer = new MarginPageTransformer(config.getPageMargin());
        compositeTransformer.addTransformer(marginTransformer);
    }

    public BannerConfig getConfig() {
        if (config == null) {
            config = new BannerConfig();
        }
        return config;
    }

    public CompositePageTransformer getCompositeTransformer() {
        return compositeTransformer;
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        attrsParser.parse(context, attrs);
    }

    public void removePageTransformer() {
        if (pageTransformer != null) {
            compositeTransformer.removeTransformer(pageTransformer);
        }
    }

    public void removeMarginTransformer() {
        if (marginTransformer != null) {
            compositeTransformer.removeTransformer(marginTransformer);
        }
    }

    public void setPageTransformer(boolean canSee, float itemWidth) {
        // Removing the old transformer first keeps exactly one page transformer in the composite
        // across repeated calls.
        removePageTransformer();
        // The overlap effect is used only when canSee is set and the API level is 21 or higher;
        // otherwise ScaleInTransformer is used, so canSee on older devices quietly falls back to
        // scaling.
        if (canSee && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageTransformer = new OverlapPageTransformer(
                    config.getTransformType(), itemWidth, 0, 1.0f, 0);
        } else {
            pageTransformer = new ScaleInTransformer(itemWidth);
        }
        compositeTransformer.addTransformer(pageTransformer);
    }
}
