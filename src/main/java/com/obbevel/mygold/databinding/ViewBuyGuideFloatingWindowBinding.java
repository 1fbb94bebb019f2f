/*
 * Binds the eleven required views of one layout, including a CountdownView, to typed fields.
 * inflate adds the layout to a required parent and binds that parent. bind looks each id up on a
 * given root and throws a NullPointerException naming the first one it cannot find. Several fields
 * have names that differ from the ids they come from, so the constructor's assignments are the
 * reference for which view each field holds.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.CountdownView;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import java.util.Objects;

public final class ViewBuyGuideFloatingWindowBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final CountdownView countdownView;

    /**
     * Holds the view found under R.id.img_close.
     */
    @NonNull
    public final LoadImageView ivClose;

    @NonNull
    public final LoadImageView imgVip;

    @NonNull
    public final ShapeTextView tvBottomBg;

    /**
     * Holds the ShapeTextView found under R.id.tv_bt_bg.
     */
    @NonNull
    public final ShapeTextView viewBuy;

    @NonNull
    public final TextView tvBtText;

    @NonNull
    public final TextView tvTitle1;

    /**
     * Holds the view found under R.id.tv_title_2, the second title lookup.
     */
    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvTitleBottom;

    /**
     * Holds the view found under R.id.tv_title_bottom_desc.
     */
    @NonNull
    public final TextView tvCountdownTip;

    @NonNull
    public final ShapeTextView tvTopBg;

    /**
     * Parameters follow the layout ids, while four fields are renamed: imgClose goes to ivClose,
     * tvBtBg to viewBuy, tvTitle2 to tvDesc and tvTitleBottomDesc to tvCountdownTip. Five TextView
     * arguments sit in a row, so a swapped order still compiles.
     */
    public ViewBuyGuideFloatingWindowBinding(@NonNull View rootView,
            @NonNull CountdownView countdownView, @NonNull LoadImageView imgClose,
            @NonNull LoadImageView imgVip, @NonNull ShapeTextView tvBottomBg,
            @NonNull ShapeTextView tvBtBg, @NonNull TextView tvBtText, @NonNull TextView tvTitle1,
            @NonNull TextView tvTitle2, @NonNull TextView tvTitleBottom,
            @NonNull TextView tvTitleBottomDesc, @NonNull ShapeTextView tvTopBg) {
        this.rootView = rootView;
        this.countdownView = countdownView;
        this.ivClose = imgClose;
        this.imgVip = imgVip;
        this.tvBottomBg = tvBottomBg;
        this.viewBuy = tvBtBg;
        this.tvBtText = tvBtText;
        this.tvTitle1 = tvTitle1;
        this.tvDesc = tvTitle2;
        this.tvTitleBottom = tvTitleBottom;
        this.tvCountdownTip = tvTitleBottomDesc;
        this.tvTopBg = tvTopBg;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout into parent, then binds parent, so getRoot returns parent and the
     * lookups search every view it holds, including any it already had. A null parent throws
     * before inflating.
     */
    @NonNull
    public static ViewBuyGuideFloatingWindowBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.view_buy_guide_floating_window, parent);
        return bind(parent);
    }

    /**
     * Searches rootView for the eleven ids in declaration order. For example, if tv_title_2 is
     * missing, the exception names it and tv_title_bottom and later ids are never looked up.
     */
    @NonNull
    public static ViewBuyGuideFloatingWindowBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.countdown_view;
            CountdownView countdownView = rootView.findViewById(id);
            if (countdownView == null) {
                break missingId;
            }

            id = R.id.img_close;
            LoadImageView imgClose = rootView.findViewById(id);
            if (imgClose == null) {
                break missingId;
            }

            id = R.id.img_vip;
            LoadImageView imgVip = rootView.findViewById(id);
            if (imgVip == null) {
                break missingId;
            }

            id = R.id.tv_bottom_bg;
            ShapeTextView tvBottomBg = rootView.findViewById(id);
            if (tvBottomBg == null) {
                break missingId;
            }

            id = R.id.tv_bt_bg;
            ShapeTextView tvBtBg = rootView.findViewById(id);
            if (tvBtBg == null) {
                break missingId;
            }

            id = R.id.tv_bt_text;
            TextView tvBtText = rootView.findViewById(id);
            if (tvBtText == null) {
                break missingId;
            }

            id = R.id.tv_title_1;
            TextView tvTitle1 = rootView.findViewById(id);
            if (tvTitle1 == null) {
                break missingId;
            }

            id = R.id.tv_title_2;
            TextView tvTitle2 = rootView.findViewById(id);
            if (tvTitle2 == null) {
                break missingId;
            }

            id = R.id.tv_title_bottom;
            TextView tvTitleBottom = rootView.findViewById(id);
            if (tvTitleBottom == null) {
                break missingId;
            }

            id = R.id.tv_title_bottom_desc;
            TextView tvTitleBottomDesc = rootView.findViewById(id);
            if (tvTitleBottomDesc == null) {
                break missingId;
            }

            id = R.id.tv_top_bg;
            ShapeTextView tvTopBg = rootView.findViewById(id);
            if (tvTopBg == null) {
                break missingId;
            }

            return new ViewBuyGuideFloatingWindowBinding(rootView, countdownView, imgClose, imgVip,
                    tvBottomBg, tvBtBg, tvBtText, tvTitle1, tvTitle2, tvTitleBottom,
                    tvTitleBottomDesc, tvTopBg);
        }
        // The id is turned into its resource name for the message, and a NullPointerException is
        // thrown instead of returning a partial binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
