/*
 * Shows a bottom popup about membership renewal. onCreate binds the layout, fills the title,
 * button and tips from instructions as HTML, and lists the renewal timeline through
 * RenewTimeNodeAdapter. instructions must be assigned before the popup is created, because
 * onCreate reads its fields. The close button dismisses the popup. The main button dismisses it
 * and reports true to resultCallback. The tips line opens the agreement page. Show, dismiss and
 * each click are reported through ReportHelper with this view as the target.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogRenewBinding;
import com.obbevel.mygold.view.BubbleLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import app.ResultCallback;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.text.StyledTextBuilder;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;

import java.util.List;
import java.util.Map;

public class RenewBottomView extends BottomPopupView implements ReportTarget, ViewClickable {
    public DialogRenewBinding binding;
    public RenewInstructionsModel instructions;
    /**
     * Receives true only when the main button is tapped; closing the popup does not call it.
     */
    public ResultCallback<Boolean> resultCallback;

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_renew;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binding = DialogRenewBinding.bind(getPopupImplView());
        binding.bt.startBreathe();
        // Routes clicks on these three views to onClick through ViewClickHelper.
        viewClick(binding.close, binding.bt, binding.renewTips);
        // An empty title or button text keeps the text from the layout.
        if (!TextUtils.isEmpty(instructions.title)) {
            binding.title.setText(Html.fromHtml(instructions.title));
        }
        if (!TextUtils.isEmpty(instructions.button)) {
            binding.bt.setText(Html.fromHtml(instructions.button));
        }
        // The adapter takes the instructions' item list as its data.
        RenewTimeNodeAdapter adapter = new RenewTimeNodeAdapter(instructions.items);
        binding.recyclerView.setAdapter(adapter);
        // The tips line is hidden when tips are empty, so the agreement link can only be reached
        // when tips exist.
        if (!TextUtils.isEmpty(instructions.tips)) {
            binding.renewTips.setText(Html.fromHtml(instructions.tips));
            binding.renewTips.setVisibility(VISIBLE);
        } else {
            binding.renewTips.setVisibility(GONE);
        }
    }

    /**
     * Draws a vertical timeline. The first row is highlighted and later rows are dimmed. Connector
     * lines are set so that the first row has no top line and the last row has no bottom line.
     */
    public static class RenewTimeNodeAdapter extends BaseQuickAdapter<RenewTimeNodeModel, BaseViewHolder> {
        public RenewTimeNodeAdapter(@Nullable List<RenewTimeNodeModel> data) {
            super(R.layout.itme_renew_time_node, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, RenewTimeNodeModel item) {

            int position = helper.getBindingAdapterPosition();
            // Colors are passed as resource ids: white for the first row and white_30 for the
            // others.
            helper.setText(R.id.tv_time, StyledTextBuilder.newBuilder().text(item.date).color(position == 0 ? R.color.white : R.color.white_30).build());

            ShapeTextView circle1 = helper.getView(R.id.circle_1);
            ShapeTextView circle2 = helper.getView(R.id.circle_2);
            View viewLineTop = helper.getView(R.id.line_top);
            View viewLineBottom = helper.getView(R.id.line_bottom);
            BubbleLayout bubbleLayout = helper.getView(R.id.bl_tips_content);
            TextView desc = helper.getView(R.id.tv_desc);
            desc.setText(StyledTextBuilder.newBuilder().text(item.desc).color(position == 0 ? R.color.color_232323 : R.color.white_30).build());


            // Example with three items. Row 0 shows the second circle, only the bottom line, and a
            // colored bubble. Row 1 shows both lines. Row 2 shows only the top line. Every row
            // after the first has a transparent bubble.
            if (position == 0) {
                circle1.getHelper().setSolidColor(R.color.color_E5C6A1).apply();
                circle2.setVisibility(View.VISIBLE);
                viewLineTop.setVisibility(GONE);
                viewLineBottom.setVisibility(VISIBLE);
                bubbleLayout.setBubbleColor(ContextCompat.getColor(getContext(), R.color.color_E5C6A1));
            } else {
                circle2.setVisibility(GONE);
                circle1.getHelper().setSolidColor(R.color.color_6878AA).apply();
                bubbleLayout.setBubbleColor(ContextCompat.getColor(getContext(), R.color.transparent));
                if (position == getData().size() - 1) {
                    viewLineTop.setVisibility(View.VISIBLE);
                    viewLineBottom.setVisibility(GONE);
                } else {
                    viewLineTop.setVisibility(View.VISIBLE);
                    viewLineBottom.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected RenewBottomView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        reportDismissed();
        // The binding is dropped after the dismiss report. onCreate binds it again if the popup is
        // rebuilt.
        binding = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        reportShown();
    }

    @Override
    public void onClick(View view) {
        if (view == binding.close) {
            reportClick("close", "click");
            this.dismiss();
        } else if (view == binding.bt) {
            reportClick("button", "click");
            // The popup is dismissed before the callback runs, so a callback that opens another
            // popup does not stack on this one.
            this.dismiss();
            if (this.resultCallback != null) {
                this.resultCallback.onResult(true);
            }
        } else if (view == binding.renewTips) {
            reportClick("tips", "click");
            // 跳转会员续费协议
            if (!TextUtils.isEmpty(this.instructions.agreement_url)) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", this.instructions.agreement_url);
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public void reportClick(String action, String type) {
        // Reporting methods all delegate to ReportHelper with this view as the target.
        ReportHelper.report(RenewBottomView.this, action, type);
    }

    @Override
    public void reportEventWithParams(String action, String type, Map params) {
        ReportHelper.reportWithParams(RenewBottomView.this, action, type, params);
    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportDismissed(RenewBottomView.this);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportShown(RenewBottomView.this);
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(RenewBottomView.this, views);
    }
}
