/*
 * Full-screen home invite dialog built from a HomeInviteDialogModel that must be assigned before
 * initViews runs. initViews fills a banner with the model's marquee entries, loads an animation
 * from the model's image URL and routes clicks to onClick. Closing increments a per-pid close
 * counter in MMKV. Tapping the animation posts the model's action on EventBus. Both paths dismiss
 * the dialog.
 */
package com.obbevel.kdvideo.invite;

import android.view.View;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.invite.model.HomeInviteDialogModel;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.mygold.databinding.DialogHomeInviteBinding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.tencent.mmkv.MMKV;

import app.event.ValueHolder;
import app.util2.ViewClickHelper;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;


public class InviteHomeDialog extends BaseFullScreenViewBindingDialog<DialogHomeInviteBinding> {

    /**
     * Assigned by the caller before the dialog shows; if it is null, initViews dismisses at once.
     */
    public HomeInviteDialogModel model;

    @Override
    public DialogHomeInviteBinding createBinding(View rootView) {
        return DialogHomeInviteBinding.bind(rootView);
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void initViews() {
        if (model == null) {
            dismiss();
            return;
        }

        // A fresh list ensures the adapter never receives null, even when the model has no marquee
        // entries.
        List<MarqueeModel> datas = new ArrayList<>();
        if (model.marqueeModels != null) {
            datas.addAll(model.marqueeModels);
        }
        HomeInviteDialogBannerAdapter bannerAdapter = new HomeInviteDialogBannerAdapter(activity, datas);
        binding.banner.setAdapter(bannerAdapter, true);
        binding.banner.start();
        binding.animateImage.setAnimationFromUrl(model.image);
        // Clicks on these two views go through ViewClickHelper to onClick below.
        viewClick(binding.animateImage, binding.closeImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                reportEvent("clickHomeInviteDialogClose", "click", null);
                if (model != null) {
                    // count how often the dialog was closed for this pid (multi-process storage)
                    MMKV kv = MMKV.defaultMMKV(2, null);
                    // decodeInt yields 0 for a missing key, so the first close stores 1.
                    int numExposure = kv.decodeInt("key_click_close_num_" + model.pid);
                    numExposure++;
                    // The key includes the pid, so each pid keeps its own count; for pid 7, for
                    // example, the key is key_click_close_num_7.
                    MMKV.defaultMMKV(2, null).encode("key_click_close_num_" + model.pid, numExposure);
                }
                dismiss();
                break;
            case R.id.img_animate:
                reportEvent("clickHomeInviteDialogBt", "click", null);
                if (model != null) {
                    // Subscribers to ValueHolder receive the model's action.
                    EventBus.getDefault().post(new ValueHolder(model.action));
                }
                dismiss();
                break;
        }
    }

    /**
     * Passes null and 0 to the base dialog; the dialog's state comes from the model field instead.
     */
    protected InviteHomeDialog() {
        super(null, 0);
    }
}
