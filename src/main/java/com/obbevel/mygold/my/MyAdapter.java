/*
 * Builds the rows of a menu list from FAQ entries, each with an icon, an HTML title, an optional
 * red dot and a chevron. The entry's itemViewType picks which corners of the row's shape are
 * rounded. An entry whose icon is "share" gets its own gradient and tint colors. Corner, gradient
 * and color choices are all set on the row's ShapeHelper first and applied once at the end.
 */
package com.obbevel.mygold.my;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.util2.DrawableUtils;
import app.util2.ScreenUtils;
import app.util2.ViewUtils;
import app.widget.shape.ShapeHelper;

import java.util.List;

public class MyAdapter extends BaseQuickAdapter<UsersServiceBackend.Faq, BaseViewHolder> {

    /**
     * This radius is passed to the shape helper; the background call uses ScreenUtils.dp2px(12) on
     * its own.
     */
    public int radius = 12;
    public MyAdapter(@Nullable List<UsersServiceBackend.Faq> data) {
        super(R.layout.item_my_activity, data);
    }


    @Override
    public void convert(@NonNull BaseViewHolder holder, UsersServiceBackend.Faq faq) {
        AppCompatImageView imgItem = (LoadImageView) holder.getView(R.id.img_item);
        TextView tvItemName = (TextView) holder.getView(R.id.tv_item_name);
        tvItemName.setText(Html.fromHtml(faq.question));
        ImageView imgRed = (ImageView) holder.getView(R.id.img_red);
        // Any non-empty isShowRed value shows the dot, and null or empty hides it, so each bind
        // sets the visibility one way or the other.
        if (!TextUtils.isEmpty(faq.isShowRed)) {
            imgRed.setVisibility(View.VISIBLE);
        } else {
            imgRed.setVisibility(View.GONE);
        }
        ShapeConstraintLayout clContent = (ShapeConstraintLayout) holder.getView(R.id.cl_content);
        ShapeHelper helper = clContent.getHelper();

        AppCompatImageView imgMore = (LoadImageView) holder.getView(R.id.img_more);
        // The item's view type decides which corners are rounded
        switch (faq.itemViewType) {
            case 0: {
                helper.setRadius(radius);
                ViewUtils.setBackground(clContent, ScreenUtils.dp2px(12));
                break;
            }
            case 1: {
                ViewUtils.setBackground(clContent, ScreenUtils.dp2px(12));
                helper.setRadii(radius, radius, 0, 0);
                break;
            }
            case 2: {
                ViewUtils.setBackground(clContent, ScreenUtils.dp2px(0));
                helper.setRadii(0, 0, 0, 0);
                break;
            }
            case 3: {
                ViewUtils.setBackground(clContent, ScreenUtils.dp2px(0));
                helper.setRadii(0, 0, radius, radius);
                break;
            }
        }


        Drawable itemDrawale, moreDrawale;
        // TextUtils.equals accepts null, so an entry with a null icon takes the default branch.
        if (TextUtils.equals("share", faq.icon)) {
            helper.setGradient(R.color.color_EED1A9, R.color.color_DCBC99);
            tvItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_562A00));
            // The entry's own icon is tinted to match the title color, while the chevron
            // icon_my_go gets a separate tint.
            itemDrawale = DrawableUtils.tintDrawable(getContext(), faq.iconId, R.color.color_562A00);
            moreDrawale = DrawableUtils.tintDrawable(getContext(), R.mipmap.icon_my_go, R.color.color_A6825C);
        } else {
            helper.setGradient(R.color.color_F9F9F9);
            tvItemName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            itemDrawale = DrawableUtils.tintDrawable(getContext(), faq.iconId, R.color.color_232323);
            moreDrawale = DrawableUtils.tintDrawable(getContext(), R.mipmap.icon_my_go, R.color.color_A1A2A4);
        }

        // Runs after both the corner switch and the gradient branch, so every helper setting is in
        // place before apply.
        helper.apply();
        imgItem.setImageDrawable(itemDrawale);
        imgMore.setImageDrawable(moreDrawale);
    }
}
