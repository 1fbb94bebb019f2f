/*
 * Binds a list of drama items in one of two card layouts, single rows or a two-column grid, chosen
 * once for the whole adapter, with load-more support from the base adapter library. The
 * constructor fixes the layout through the multi-type delegate and precomputes margins, configure
 * supplies the reward rate and close options, and convert routes each row to bindOneItem or
 * bindTwoItem. Both binders round corners by list position and load the cover with a listener that
 * calls report on failure. They also derive a reward label from episode count and rate and cache
 * it on the item.
 */
package com.obbevel.mygold.drama;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;

import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import app.util2.ViewUtils;
import app.widget.shape.ShapeHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramaLikeAdapter extends BaseDelegateMultiAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {

    /**
     * Supplies the load-more module for this adapter by wrapping the adapter passed in.
     */
    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }


    /**
     * Pixel margins converted from dp in the constructor (large 13dp, small 4dp, medium 7dp, extra
     * large 12dp); bindTwoItem places grid cards with large, small and medium.
     */
    public int spacingLarge;
    public int spacingSmall;
    public int spacingMedium;
    public int spacingXLarge;

    /**
     * The delegate captures layoutStyle: 1 makes every row type 1 and any other value makes every
     * row type 2, without looking at the item. The tracker is kept for the report calls made on
     * "ks" items.
     */
    public DramaLikeAdapter(DramaDetailLoader tracker, int layoutStyle) {
        super();
        setMultiTypeDelegate(new BaseMultiTypeDelegate<DramaItem>() {
            @Override
            public int getItemType(@NonNull List<? extends DramaItem> list, int i) {
                DramaItem item = list.get(i);
                if (layoutStyle == 1)
                    return 1;

                return 2;
            }
        });
        // These type ids must match the values returned by getItemType and the branches in
        // convert.
        getMultiTypeDelegate().addItemType(1, R.layout.item_drama_like_one)
                .addItemType(2, R.layout.item_drama_like_two);

        this.actionTracker = tracker;
        // This raw value goes straight to ShapeHelper and is not converted from dp like the
        // spacings.
        cornerRadius = 8;

        spacingLarge = ScreenUtils.dp2px(13);
        spacingSmall = ScreenUtils.dp2px(4);

        spacingMedium = ScreenUtils.dp2px(7);
        spacingXLarge = ScreenUtils.dp2px(12);

    }

    /**
     * Returns this so it can be chained after construction. It only stores values, so rows already
     * bound keep their old reward and close-control state until they are bound again.
     */
    public DramaLikeAdapter configure(int rewardRate, List<CloseOptionModel> options) {
        this.rewardRate = rewardRate;
        closeOptions = options;


        return this;
    }

    /**
     * Multiplied by an item's episode count to give its reward. A value of zero or below skips the
     * derivation and leaves whatever reward the item already carries.
     */
    public int rewardRate;
    public int cornerRadius;
    public String reward;
    /**
     * The leaderboard type whose dramas the adapter holds.
     */
    public String imageTag;
    public DramaDetailLoader actionTracker;

    /**
     * Makes the three close controls visible only when closeOptions is non-empty, then dispatches
     * by view type. bindTwoItem may override that visibility for filler items.
     */
    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, DramaItem dramaItem) {
        int position = baseViewHolder.getBindingAdapterPosition();
        int itemType = baseViewHolder.getItemViewType();

        if (closeOptions == null || closeOptions.size() == 0) {
            baseViewHolder.setVisible(R.id.tv_item_close, false);
            baseViewHolder.setVisible(R.id.tv_item_close_2, false);
            baseViewHolder.setVisible(R.id.img_close, false);
        } else {
            baseViewHolder.setVisible(R.id.tv_item_close, true);
            baseViewHolder.setVisible(R.id.tv_item_close_2, true);
            baseViewHolder.setVisible(R.id.img_close, true);
        }

        if (itemType == 1) {
            bindOneItem(baseViewHolder, dramaItem, position);
        } else if (itemType == 2) {
            bindTwoItem(baseViewHolder, dramaItem, position);
        }
    }


    public final void bindOneItem(BaseViewHolder baseViewHolder, DramaItem item, int position) {

        ShapeConstraintLayout linearLayout = (ShapeConstraintLayout) baseViewHolder.getView(R.id.cl_content);
        ShapeHelper shapeHelper = linearLayout.getHelper();

        int count = getData().size();

        // The first data row after any headers keeps its current corners. The row whose adapter
        // position equals the data size gets radii on the last two arguments: with one header and
        // five items, the last item sits at position 5, equal to count, so it is rounded. Every
        // other row is squared.
        if (position - getHeaderLayoutCount() == 0) {
            // the first item keeps its current corners
        } else if (position == count) {
            shapeHelper.setCornerRadii(0, 0, cornerRadius, cornerRadius);
        } else {
            shapeHelper.setCornerRadii(0, 0, 0, 0);
        }
        shapeHelper.apply();

        // Items whose src is "ks" are reported on every bind, so a row scrolled away and back
        // reports again.
        if ("ks".equals(item.src)) {
            DramaNavigator.reportTubeLog(actionTracker, item, 2);
        }

        String title = item.title;
        TextView titleView = (TextView) baseViewHolder.getView(R.id.tv_item_title);
        TextView descView = (TextView) baseViewHolder.getView(R.id.tv_item_desc);

        titleView.setText(title);
        // Line count is only known after layout, so the check is posted. A wrapping title leaves
        // the description one line, and a single-line title allows two.
        titleView.post(() -> {
            if (titleView.getLineCount() > 1) {
                descView.setMaxLines(1);
            } else {
                descView.setMaxLines(2);
            }
        });

        descView.setText(item.introduce);

        baseViewHolder.setText(R.id.tv_item_title, title);
        baseViewHolder.setText(R.id.tv_item_status, item.statusDesc);
        ImageView coverView = ((ImageView) baseViewHolder.getView(R.id.img_item_cover));
        // The thumbnail request loads the same URL. Both callbacks return false, so Glide still
        // applies its default handling after the report.
        Glide.with(getContext())
                .load(item.coverImgUrl)
                .thumbnail(Glide.with(getContext())
                        .load(item.coverImgUrl)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException loadError, Object o, Target<Drawable> target, boolean b) {
                // The report carries the item's fields, the error message when there is one, and
                // type "1" for this layout. Nothing is sent if toMap returns null.
                HashMap<String, String> map = (HashMap<String, String>) item.toMap();
                if (map != null) {
                    if (loadError != null) {
                        map.put("error", loadError.getMessage());
                    }
                    map.put("type", "1");
                    report("imageLoadFailed", "DramaFragmentV4", map);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(coverView);


        // The reward is computed once and written back to the item, so later binds reuse it. The
        // product is divided by 10000: 150000 gives "15" (truncated), 16000 gives "1.6" (one
        // decimal) and 1234 gives "0.12" (two decimals). The descriptor label is set along with
        // it.
        if (TextUtils.isEmpty(item.reward) && rewardRate > 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            int count1 = item.totalOfEpisodes * rewardRate;

            if (count1 > 100000) {
                item.reward = "" + (int) (count1 / 10000d);
            } else if (count1 > 10000) {
                decimalFormat.setMaximumFractionDigits(1);
                item.reward = decimalFormat.format(count1 / 10000d);
            } else {
                decimalFormat.setMaximumFractionDigits(2);
                item.reward = decimalFormat.format(count1 / 10000d);
            }
            item.rewardDesc = "最多";
        }

        // An empty reward hides the box, including when rewardRate is zero and the item had none.
        // Otherwise the amount is shown bold with a currency suffix.
        if (TextUtils.isEmpty(item.reward)) {
            baseViewHolder.setVisible(R.id.ll_count_box, false);
        } else {
            baseViewHolder.setText(R.id.count, Html.fromHtml("<strong>" + item.reward + "</strong>元"));
            baseViewHolder.setText(R.id.count_desc, item.rewardDesc);
            baseViewHolder.setVisible(R.id.ll_count_box, true);
        }


    }

    /**
     * index is the row's data position after headers. Even indexes form the left column and odd
     * indexes the right, which drives both margins and corners.
     */
    public final void bindTwoItem(BaseViewHolder baseViewHolder, DramaItem item, int position) {

        int index = position - getHeaderLayoutCount();

        ShapeConstraintLayout linearLayout = (ShapeConstraintLayout) baseViewHolder.getView(R.id.cl_content);
        ShapeHelper shapeHelper = linearLayout.getHelper();

        int count = getData().size();

        // With two or fewer items, index 0 takes a radius on the fourth argument and index 1 on
        // the third. With more items, the last cell takes the third and the one before it the
        // fourth. For count 5, index 4 takes the third, index 3 the fourth, and indexes 0 to 2
        // stay squared.
        if (index == 0) {
            shapeHelper.setCornerRadii(0, 0, 0, count > 2 ? 0 : cornerRadius);
        } else if (index == 1) {
            shapeHelper.setCornerRadii(0, 0, count > 2 ? 0 :cornerRadius, 0);
        } else if (index == count - 1 ) {
            shapeHelper.setCornerRadii(0, 0, cornerRadius, 0);
        } else if (index == count - 2) {
            shapeHelper.setCornerRadii(0, 0, 0, cornerRadius);
        } else  {
            shapeHelper.setCornerRadii(0, 0, 0, 0);
        }
        shapeHelper.apply();

        CardView cardview = (CardView) baseViewHolder.getView(R.id.card);
        // Left-column cards get the large margin on the outer side and the small one toward the
        // centre, and right-column cards mirror that, so the centre gap is two small margins.
        if (index % 2 == 0) {
            ViewUtils.setMargins(cardview, spacingLarge, spacingMedium, spacingSmall, 0);
        } else {
            ViewUtils.setMargins(cardview, spacingSmall, spacingMedium, spacingLarge, 0);
        }

        // Filler items keep their grid slot but show nothing: the card and texts are hidden, the
        // close controls are set gone, and the rest of binding is skipped.
        if (item.itemFilling) {
            baseViewHolder.setVisible(R.id.card, false);
            baseViewHolder.setVisible(butterknife.R.id.title, false);
            baseViewHolder.setVisible(R.id.desc, false);

            baseViewHolder.setGone(R.id.tv_item_close, true);
            baseViewHolder.setGone(R.id.img_close, true);
            baseViewHolder.setGone(R.id.tv_item_close_2, true);

            return;
        }

        if (closeOptions != null && closeOptions.size() > 0) {
            baseViewHolder.setVisible(R.id.tv_item_close, true);
            baseViewHolder.setVisible(R.id.img_close, true);
            baseViewHolder.setVisible(R.id.tv_item_close_2, true);
        }
        // These are made visible again because a recycled holder may last have bound a filler
        // item.
        baseViewHolder.setVisible(R.id.card, true);
        baseViewHolder.setVisible(butterknife.R.id.title, true);
        baseViewHolder.setVisible(R.id.desc, true);


        if ("ks".equals(item.src)) {
            DramaNavigator.reportTubeLog(actionTracker, item, 2);
        }
        baseViewHolder.setText(butterknife.R.id.title, item.title);
        baseViewHolder.setText(R.id.desc, item.statusDesc);
        ImageView coverView = ((ImageView) baseViewHolder.getView(R.id.cover));
        Glide.with(getContext())
                .load(item.coverImgUrl)
                .thumbnail(Glide.with(getContext())
                        .load(item.coverImgUrl)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException loadError, Object o, Target<Drawable> target, boolean b) {
                HashMap<String, String> map = (HashMap<String, String>) item.toMap();
                if (map != null) {
                    if (loadError != null) {
                        map.put("error", loadError.getMessage());
                    }
                    // Type "2" marks failures from the grid layout, so the two layouts can be told
                    // apart in reports.
                    map.put("type", "2");
                    report("imageLoadFailed", "DramaFragmentV4", map);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(coverView);

        // Same derivation and caching as in bindOneItem; the same worked values apply.
        if (TextUtils.isEmpty(item.reward) && rewardRate > 0) {
            DecimalFormat decimalFormat = new DecimalFormat();
            int count1 = item.totalOfEpisodes * rewardRate;

            if (count1 > 100000) {
                item.reward = "" + (int) (count1 / 10000d);
            } else if (count1 > 10000) {
                decimalFormat.setMaximumFractionDigits(1);
                item.reward = decimalFormat.format(count1 / 10000d);
            } else {
                decimalFormat.setMaximumFractionDigits(2);
                item.reward = decimalFormat.format(count1 / 10000d);
            }
            item.rewardDesc = "最多";
        }

        if (TextUtils.isEmpty(item.reward)) {
            baseViewHolder.setVisible(R.id.count_box, false);
        } else {
            baseViewHolder.setText(R.id.count, Html.fromHtml("<strong>" + item.reward + "</strong>元"));

            baseViewHolder.setText(R.id.count_desc, item.rewardDesc);
            baseViewHolder.setVisible(R.id.count_box, true);
        }


    }

    /**
     * Sends an event through Reporter tagged with this class name and the current time. The
     * remaining arguments passed here are fixed.
     */
    public final void report(String reportType, String page, Map<String, String> extras) {
        Reporter.report(getClass().getName(),
                "",
                0L,
                TimeUtils.now(),
                reportType,
                page,
                extras);
    }


    /**
     * Options for closing a row. When null or empty, convert hides the close controls in every
     * row.
     */
    public List<CloseOptionModel> closeOptions;


}
