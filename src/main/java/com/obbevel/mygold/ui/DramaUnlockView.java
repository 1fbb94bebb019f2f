/*
 * Full-screen popup that asks the user to unlock a drama, filling its title, texts and buttons
 * from a ReadTimerBackend.TryUnlockDramaRes. onCreate binds every view and wires three taps: the
 * main button notifies listener.onPopupDismiss, the text close dismisses and passes
 * unlockRes.action to onItemClick, and the image close only dismisses. listener may be null, which
 * each call checks; unlockRes is read without a null check, so it must be given.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ad.AccessibilityHelper;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import com.bumptech.glide.Glide;
import ui.popup.edge.PopupCallback;

public class DramaUnlockView extends FullScreenPopupView {
    public ReadTimerBackend.TryUnlockDramaRes unlockRes;
    public String title, imageUrl;
    public PopupCallback listener;

    /**
     * Stores the values for onCreate; nothing is read or shown until the popup is created.
     */
    public DramaUnlockView(@NonNull Context context, String title, String imageUrl, ReadTimerBackend.TryUnlockDramaRes unlockRes, PopupCallback listener) {
        super(context);
        this.title = title;
        this.unlockRes = unlockRes;
        this.imageUrl = imageUrl;
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_unlock_drama;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AccessibilityHelper.enableAccessibility(this);


        TextView mTvDialogTitle = findViewById(R.id.tv_dialog_title);
        TextView tv_desc1 = findViewById(R.id.tv_desc1);
        TextView tv_desc2 = findViewById(R.id.tv_desc2);
        TextView tv_bt = findViewById(R.id.tv_bt);
        ImageView imgRedBgView = findViewById(R.id.img_red_bg);
        View boxCoverView = findViewById(R.id.img_cover_box);
        ImageView coverView = findViewById(R.id.img_cover);
        mTvDialogTitle.setText(title);
        tv_bt.setText(unlockRes.button);

        tv_desc1.setText(unlockRes.title);

        // icon picks the artwork: 0, 1 and 2 show a bundled image in the red background view,
        // while 3 hides it and loads imageUrl into the cover box with Glide. Any other value
        // leaves both views as the layout defines them.
        if (unlockRes.icon == 0) {
            imgRedBgView.setVisibility(View.VISIBLE);
            boxCoverView.setVisibility(View.GONE);
            imgRedBgView.setImageDrawable(getResources().getDrawable(R.mipmap.home_img_dailycash));
        } else if (unlockRes.icon == 1) {
            boxCoverView.setVisibility(View.GONE);
            imgRedBgView.setVisibility(View.VISIBLE);
            imgRedBgView.setImageDrawable(getResources().getDrawable(R.mipmap.energy));
        } else if (unlockRes.icon == 2) {
            imgRedBgView.setVisibility(View.VISIBLE);
            boxCoverView.setVisibility(View.GONE);
            imgRedBgView.setImageDrawable(getResources().getDrawable(R.mipmap.common_pop_img_notice));
        } else if (unlockRes.icon == 3) {
            imgRedBgView.setVisibility(View.GONE);
            boxCoverView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(imageUrl).into(coverView);
        }

        // desc is parsed as HTML, so markup in it is rendered as styled text.
        tv_desc2.setText(Html.fromHtml(unlockRes.desc));
        tv_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close controls, the confirm tap does not call dismiss() here; it only
                // notifies the listener.
                if (listener != null) {
                    listener.onPopupDismiss(DramaUnlockView.this);
                }
            }
        });

        TextView tv_dialog_close = findViewById(R.id.tv_dialog_close);
        LoadImageView img_dialog_close = findViewById(R.id.img_dialog_close);
        // A non-empty button2 shows a text close with that label in place of the image close; null
        // or empty shows the image.
        if (!TextUtils.isEmpty(unlockRes.button2)) {
            tv_dialog_close.setVisibility(View.VISIBLE);
            tv_dialog_close.setText(unlockRes.button2);
            img_dialog_close.setVisibility(View.GONE);
        } else {
            tv_dialog_close.setVisibility(View.GONE);
            img_dialog_close.setVisibility(View.VISIBLE);
        }
        img_dialog_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image close calls dismiss() only and sends no action.
                dismiss();
            }
        });
        // dismiss() runs before onItemClick, so the listener receives the action after the popup
        // has started closing.
        tv_dialog_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onItemClick(unlockRes.action);
            }
        });
    }

    /**
     * Reports the popup's teardown through listener.onPopupShow, passing this view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is notified after super.onDestroy() returns.
        if (listener != null)
            listener.onPopupShow(this);
    }
}
