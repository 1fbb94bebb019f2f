/*
 * Shows a list of close options in a popup anchored to another view, and reports when it is shown
 * and dismissed through ReportHelper, with the popup itself as the report target. The constructor
 * only stores the options, item and callback, and onCreate reads them later once the layout from
 * getImplLayoutId is inflated. binding exists from onCreate until onDestroy, and the adapter's
 * click listener is the only path into onOptionClick.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.PopupViewLikeBinding;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.ResultCallback;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;

import java.util.List;
import java.util.Map;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Attach-style popup that lists close options for one drama item. A tap sends the option key to
 * the server, closes the popup with dismiss() and then hands the same key to the callback.
 */
public class LikePopupView extends AttachPopupView implements ReportTarget {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    public PopupViewLikeBinding binding;
    public List<CloseOptionModel> closeOptions;
    public LikePopupView.Adapter adapter;
    /**
     * May be null: submitComment then sends nothing, but the popup still closes and the callback
     * still runs.
     */
    public DramaItem item;
    public ResultCallback<String> callback;

    public LikePopupView(@NonNull Context context,
                         List<CloseOptionModel> closeOptions, DramaItem item, ResultCallback<String> callback) {
        super(context);
        this.closeOptions = closeOptions;
        this.item = item;
        this.callback = callback;
    }

    /**
     * pos indexes closeOptions directly, which holds because the adapter is built over that same
     * list. The callback gets the key right after the request is queued, whatever the server later
     * answers.
     */
    private void onOptionClick(BaseQuickAdapter adapter, View view, int pos) {
        CloseOptionModel option = closeOptions.get(pos);
        submitComment(option.key);
        dismiss();
        if (callback != null) {
            callback.onResult(option.key);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Binding happens before the empty check, so binding is set even when the popup closes at
        // once.
        binding = PopupViewLikeBinding.bind(getPopupImplView());
        // With no options, dismiss() runs before any adapter is created, so adapter stays null.
        if (closeOptions == null || closeOptions.size() == 0) {
            dismiss();
            return;
        }
        this.adapter = new LikePopupView.Adapter(closeOptions);
        this.binding.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener((adapter, view, pos) -> {
            onOptionClick(adapter, view, pos);
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        reportShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.binding = null;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        reportDismissed();
    }

    /**
     * Sends the item's id and src with the chosen key. Both response handlers are empty, so the
     * outcome has no effect here. The context is cast to Activity for ApiCallback, so the popup
     * needs an Activity context or the cast throws ClassCastException.
     */
    public final void submitComment(String option) {
        if(this.item==null){
            return;
        }
        DramaItem item = this.item;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class)
                .commentDrama(item.id, item.src,option).enqueue(new ApiCallback<Void>((Activity) getContext()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {

            }
        });
    }

    /**
     * Each row shows the option's value as text and an icon picked from its key.
     */
    public class Adapter extends BaseQuickAdapter<CloseOptionModel, BaseViewHolder> {

        public Adapter(@Nullable List<CloseOptionModel> data) {
            super(R.layout.item_like, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, CloseOptionModel item) {
            helper.setText(R.id.tv_item, item.value);
            // Keys other than "viewed" and "unlike" keep drawable at 0, and that 0 is passed to
            // setImage as is.
            int drawable = 0;
            if (TextUtils.equals("viewed", item.key)) {
                drawable = R.mipmap.icon_drama_viewed;
            } else if (TextUtils.equals("unlike", item.key)) {
                drawable = R.mipmap.icon_drama_unlike;
            }
            LoadImageView imageView = helper.getView(R.id.img_icon);
            imageView.setImage(drawable);
        }
    }

    @Override
    public void reportClick(String event, String eventType) {
        ReportHelper.report(this, event, eventType);
    }

    @Override
    public void reportEventWithParams(String event, String eventType, Map params) {
        ReportHelper.reportWithParams(this, event, eventType, params);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportShown(this);
    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportDismissed(this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_view_like;
    }
}
