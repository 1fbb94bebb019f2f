// Stand-in for BannerViewPager's OverlapPageTransformer (com.zhpan.bannerview.transform), written from the callers:
// side pages shrink, rotate, fade and move towards the middle one.
package com.zhpan.bannerview.transform;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class OverlapPageTransformer implements ViewPager2.PageTransformer {
    private final int orientation;
    private final float minScale;
    private final float unselectedRotation;
    private final float unselectedAlpha;
    private final float itemGap;

    public OverlapPageTransformer(int orientation, float minScale, float unselectedRotation, float unselectedAlpha,
                                  float itemGap) {
        this.orientation = orientation;
        this.minScale = minScale;
        this.unselectedRotation = unselectedRotation;
        this.unselectedAlpha = unselectedAlpha;
        this.itemGap = itemGap;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - unselectedAlpha) * distance);
        page.setRotationY(-unselectedRotation * Math.max(-1f, Math.min(1f, position)));
        float shift = -position * itemGap;
        if (orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
            page.setTranslationX(shift);
        } else {
            page.setTranslationY(shift);
        }
        page.setTranslationZ(-distance);
    }
}
