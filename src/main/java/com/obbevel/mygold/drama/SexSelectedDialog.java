/*
 * Fills a full-screen popup from a SexDramaModel and sends the chosen value through
 * reportDramaSex. onCreate checks the model, binds the views, registers the four tap targets with
 * viewClick, and keeps the first three options in firstOption, secondOption and thirdOption.
 * onClick maps a tapped view back to its option and passes the value to submitSelection. The
 * context is cast to Activity both for the status bar and nowhere else, so the dialog must be
 * built with an Activity context.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogSelectSexBinding;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import app.report.ReportHelper;
import app.report.ReportTarget;
import app.text.StyledTextBuilder;
import app.text.StyledTextBuilder.Builder;
import app.util2.NetworkConfig;
import app.util2.StatusBarUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.widget.shape.ShapeHelper;

import java.util.Map;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen choice dialog built from SexDramaModel. Options 0 and 1 fill the cards bg1 and bg2,
 * option 2 fills the bottom text, and the jump view sends "jump". Any chosen value is submitted
 * and the dialog closes through dismiss().
 */
public class SexSelectedDialog extends FullScreenPopupView implements ReportTarget, ViewClickable {
    public DialogSelectSexBinding binding;
    public SexDramaModel model;
    /**
     * Set when a send starts and cleared by either network callback.
     */
    public boolean submitted;
    public SexDramaModel.Option firstOption;
    public SexDramaModel.Option secondOption;
    public SexDramaModel.Option thirdOption;

    public SexSelectedDialog(@NonNull Context context, SexDramaModel model) {
        super(context);
        this.model = model;
    }

    /**
     * The third option only supplies the bottom text from desc. An empty desc hides the view, and
     * a GONE view cannot be tapped.
     */
    private void setButton2(SexDramaModel.Option option) {
        if (binding == null) {
            return;
        }
        if (TextUtils.isEmpty(option.desc)) {
            binding.bottom.setVisibility(GONE);
        } else {
            binding.bottom.setVisibility(VISIBLE);
            binding.bottom.setText(option.desc);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Switches the status bar to light mode before the model is checked, so this happens even
        // when the dialog closes at once.
        StatusBarUtils.setLightMode((Activity) getContext(), true);
        SexDramaModel model = this.model;
        // If options are missing or empty, dismiss() runs before binding is created. binding then stays
        // null, and onClick and bindOption return early.
        if (model == null
                || model.options == null
                || model.options.size() == 0) {
            dismiss();
            return;
        }
        binding = DialogSelectSexBinding.bind(getPopupImplView());
        viewClick(binding.jump, binding.bg1, binding.bg2, binding.bottom);
        if (TextUtils.isEmpty(model.jumpText)) {
            binding.jump.setVisibility(GONE);
        } else {
            binding.jump.setVisibility(VISIBLE);
            binding.jump.setText(model.jumpText);
        }
        binding.title.setText(model.title);
        // Options past index 2 are ignored. With one option, secondOption and thirdOption stay
        // null, and onClick then ignores taps on bg2 and bottom.
        for (int i = 0; i < model.options.size(); i++) {
            final SexDramaModel.Option option = model.options.get(i);
            if (i == 0) {
                bindOption(option, i);
                firstOption = option;
            } else if (i == 1) {
                bindOption(option, i);
                secondOption = option;
            } else if (i == 2) {
                setButton2(option);
                thirdOption = option;
            }
        }

        // Setting a listener makes the popup root clickable, so taps outside the cards are
        // consumed and do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onShow() {
        super.onShow();
        reportShown();
    }

    @Override
    public void onDestroy() {
        // Clearing binding makes any later onClick or bindOption call return early.
        this.binding = null;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        reportDismissed();
    }

    /**
     * submitted blocks a second send while a request is pending, and both callbacks clear it. dismiss()
     * runs right after the request is queued, without waiting for the response.
     */
    public final void submitSelection(String value) {
        if (submitted) {
            return;
        }
        submitted = true;
        // The chosen value doubles as the report event name, so a tap on the jump view reports the
        // event "jump" with type "click".
        reportClick(value,"click");
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class)
                .reportDramaSex(value).enqueue(new Callback<Integer>() {
                    @Override
                    public void onFailure(Call<Integer> call, Throwable throwable) {
                        submitted = false;
                    }

                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        submitted = false;
                    }
                });
        dismiss();
    }

    /**
     * Index 0 fills bg1, title1 and desc1, and any other index fills the second card. option.desc
     * goes to the title view and subDesc to the desc view. Colors are set only for "female" and
     * "male"; any other value keeps the card's existing colors.
     */
    public final void bindOption(final SexDramaModel.Option option, int index) {
        if (option == null) {
            return;
        }
        if (binding == null) {
            return;
        }
        ShapeTextView imageView;
        TextView title;
        TextView desc;

        if (index == 0) {
            imageView = binding.bg1;
            title = binding.title1;
            desc = binding.desc1;
        } else {
            imageView = binding.bg2;
            title = binding.title2;
            desc = binding.desc2;
        }

        ShapeHelper helper = imageView.getHelper();

        Builder builder1 = StyledTextBuilder.newBuilder().text(option.desc);
        Builder builder2 = StyledTextBuilder.newBuilder().text(option.subDesc);

        String value = option.value;
        if (TextUtils.equals("female", value)) {
            helper.setSolidColor(R.color.color_F3E2E1).apply();
            builder1.color(R.color.color_C35450);
            builder2.color(R.color.color_AB8887);
        } else if (TextUtils.equals("male", value)) {
            helper.setSolidColor(R.color.color_DAE4F1).apply();
            builder1.color(R.color.color_314561);
            builder2.color(R.color.color_7D8A9C);
        }

        title.setText(builder1.build());
        desc.setText(builder2.build());
    }


    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        // Views are compared by identity against the bound views, and the jump view needs no
        // option because it always sends "jump".
        if (v == binding.jump) {
            submitSelection("jump");
        } else if (v == binding.bg1 && firstOption != null) {
            submitSelection(firstOption.value);
        } else if (v == binding.bg2 && secondOption != null) {
            submitSelection(secondOption.value);
        }else if (v == binding.bottom && thirdOption != null) {
            submitSelection(thirdOption.value);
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
        return R.layout.dialog_select_sex;
    }

    @Override
    public void viewClick(View... views) {
        // Registers this dialog as the click handler for each given view, which routes their taps
        // into onClick.
        ViewClickHelper.bind(this, views);
    }
}
