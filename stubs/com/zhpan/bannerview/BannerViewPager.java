// Stand-in for BannerViewPager (com.zhpan.bannerview), written from the callers: a ViewPager2 over a
// BaseBannerAdapter that turns the page every few seconds, side pages revealed and scaled, with an IndicatorView
// that follows the current page.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.transform.ScaleInTransformer;
import com.zhpan.indicator.IndicatorView;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {
    private static final long INTERVAL = 3000;

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> a = viewPager.getAdapter();
            if (a != null && a.getItemCount() > 1) {
                // Wraps by modulo, so after the last page it scrolls back through all pages to 0;
                // by default the library loops endlessly forward instead.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % a.getItemCount());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };
    private BaseBannerAdapter<T> adapter;
    private IndicatorView indicatorView;
    private int pageMargin;
    private float pageScale = 1f;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) indicatorView.onPageSelected(position);
            }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        return this;
    }

    /** Shows this much of the previous and the next page at the sides (px). */
    public BannerViewPager<T> setRevealWidth(int leftRevealWidth, int rightRevealWidth) {
        RecyclerView inner = (RecyclerView) viewPager.getChildAt(0);
        // The margin is read at this call, so setPageMargin must come first here; the library
        // stores both values and applies them on create.
        inner.setPadding(leftRevealWidth + pageMargin, 0, rightRevealWidth + pageMargin, 0);
        inner.setClipToPadding(false);
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    /** pageScale: the size of the side pages against the middle one. */
    public BannerViewPager<T> setPageStyle(int pageStyle, float pageScale) {
        // pageStyle is ignored and only a scale below 1 has an effect, while the library picks its
        // transformer, such as overlap, from pageStyle.
        this.pageScale = pageScale;
        return this;
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    /** Shows the list and starts turning the pages. */
    public void create(List<? extends T> list) {
        CompositePageTransformer transformer = new CompositePageTransformer();
        if (pageMargin > 0) transformer.addTransformer(new MarginPageTransformer(pageMargin));
        if (pageScale < 1f) transformer.addTransformer(new ScaleInTransformer(pageScale));
        viewPager.setPageTransformer(transformer);
        viewPager.setOffscreenPageLimit(1);
        if (adapter != null) {
            adapter.setData(list);
            viewPager.setAdapter(adapter);
        }
        if (indicatorView != null) {
            int size = list == null ? 0 : list.size();
            indicatorView.setPageSize(size);
            indicatorView.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
            indicatorView.onPageSelected(0);
        }
        startLoop();
    }

    private void startLoop() {
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, INTERVAL);
    }

    public void stopLoop() {
        handler.removeCallbacks(loop);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
