/*
 * Shows marquee entries as banner pages. onCreateHolder inflates one item layout per page with the
 * stored context, and onBindView fills that page with the entry's avatar and its message rendered
 * as HTML.
 */
package com.obbevel.kdvideo.invite;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.youth.banner.adapter.BannerAdapter;

import app.util2.ScreenUtils;

import java.util.List;

public class HomeInviteDialogBannerAdapter extends BannerAdapter<MarqueeModel, BaseViewHolder> {
    public Context context;

    public HomeInviteDialogBannerAdapter(Context context, List<MarqueeModel> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public void onBindView(BaseViewHolder holder, MarqueeModel data, int position, int size) {
        LoadImageView imgHead = holder.getView(R.id.img_head);
        // The radius goes through dp2px, so the 0.5dp edge scales with screen density, and the
        // image is sized from the view's own layout.
        imgHead.useLayoutSize().setRadiusXY(ScreenUtils.dp2px(0.5f), Color.parseColor("#FEE6C9")).setImage(data.avatar);

        TextView tvDesc = holder.getView(R.id.tv_desc);
        // Html.fromHtml parses tags in the message into styled text instead of showing them
        // literally.
        tvDesc.setText(Html.fromHtml(data.message));
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_invite_dialog_banner, parent, false);
        return new BaseViewHolder(view);
    }
}
