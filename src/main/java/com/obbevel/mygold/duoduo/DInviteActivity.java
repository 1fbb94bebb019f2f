/*
 * Shows the invite screen. onCreate wires the invite, back, rule and copy buttons, starts a
 * breathing animation on the invite button, and calls refresh. refresh fetches the invite info
 * from the backend and fills the header image, skill image, status text, invite code and skill
 * text. The fetched model is kept in inviteInfo, which the rule dialog, the copy button and the
 * invite dialog's send button all read. Until a response arrives it stays null, so those actions
 * return early or share nothing. The invite dialog runs its own breathing animation in
 * sendAnimator, stopped when the dialog is dismissed, while inviteAnimator is stopped in
 * onDestroy.
 */
package com.obbevel.mygold.duoduo;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.util3.AnimatorUtils;
import app.util3.ClipboardUtils;
import app.util3.WeChatShare;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;

public class DInviteActivity extends BaseActivity {

    public TextView inviteButton;
    public LoadImageView backImage;
    public AnimatorSet inviteAnimator;
    public AnimatorSet sendAnimator;
    /**
     * Null until refresh gets a successful response with a body, and replaced on each later
     * successful refresh.
     */
    public DUserInfoServiceBackend.InviteActivityInfoModel inviteInfo;

    /**
     * Static forwarders to the instance methods, called from the click listeners set up in
     * onCreate.
     */
    public static void openInviteDialog(DInviteActivity activity) {
        activity.showInviteDialog();
    }

    public static void openRuleDialog(DInviteActivity activity) {
        activity.showRuleDialog();
    }

    /**
     * Reports first, then shares, then calls dialog.doDismiss(). Sharing does nothing when share_text is
     * null or empty (see shareText).
     */
    private void onInviteSendClicked(CustomDialog dialog, View view) {
        report("clickInviteDialogSend", "click", null);
        // The invite dialog can open before refresh has returned. In that case inviteInfo is null,
        // and null is passed on instead of dereferencing it.
        shareText(inviteInfo == null ? null : inviteInfo.share_text);
        dialog.doDismiss();
    }

    private void onInviteCloseClicked(CustomDialog dialog, View view) {
        report("clickInviteDialogClose", "click", null);
        dialog.doDismiss();
    }

    private void setupInviteDialog(CustomDialog dialog, View view) {
        ImageView bt = (LoadImageView) view.findViewById(R.id.img_send_bt);
        // Kept in a field so the dialog's dismiss listener can stop it. Each showing of the dialog
        // creates and starts a new animator.
        sendAnimator = AnimatorUtils.breathe(bt);
        sendAnimator.start();
        bt.setOnClickListener(v -> onInviteSendClicked(dialog, v));

        View close = view.findViewById(R.id.img_dialog_close);
        close.setOnClickListener(v -> onInviteCloseClicked(dialog, v));
    }

    private void onInviteDialogShown(BaseDialog dialog) {
        report("InviteDialogShow", "show", null);
    }

    /**
     * Runs as the invite dialog's dismiss listener. Clearing the field makes a second call a no-op
     * and leaves room for the next dialog's animator.
     */
    private void cancelSendAnimation() {
        if (sendAnimator != null) {
            sendAnimator.cancel();
            sendAnimator = null;
        }
    }

    private void onRuleSureClicked(CustomDialog dialog, View view) {
        report("clickRuleDialogSure", "click", null);
        dialog.doDismiss();
    }


    private void onRuleCloseClicked(CustomDialog dialog, View view) {
        report("clickRuleDialogClose", "click", null);
        dialog.doDismiss();
    }

    private void setupRuleDialog(CustomDialog dialog, View view) {
        TextView v = view.findViewById(R.id.tv_dialog_desc);
        // Lets long rule text scroll inside the TextView instead of being cut off.
        v.setMovementMethod(ScrollingMovementMethod.getInstance());
        // inviteInfo is non-null here because showRuleDialog returns before building this dialog
        // when it is null. The rules arrive as HTML markup.
        v.setText(Html.fromHtml(inviteInfo.rules));

        View sure = view.findViewById(R.id.tv_sure);
        sure.setOnClickListener(clickedView -> onRuleSureClicked(dialog, clickedView));

        View close = view.findViewById(R.id.img_dialog_close);
        close.setOnClickListener(clickedView -> onRuleCloseClicked(dialog, clickedView));
    }

    // Copies the text to the clipboard and then opens the share target.
    public final void shareText(String shareText) {
        // Null or empty text stops both steps, so the share target is never opened without
        // something copied first.
        if (TextUtils.isEmpty(shareText)) return;
        ClipboardUtils.copyToClipboard(shareText);
        WeChatShare.openWeChat(this);
    }

    public final void showInviteDialog() {
        // The dialog is not cancelable, so it closes only through its send or close button, each
        // of which reports an event and calls doDismiss. Unlike the rule dialog, it opens even
        // before inviteInfo is loaded.
        CustomDialog.build(this, R.layout.dialog_at_once_invite, (dialog, view) -> setupInviteDialog(dialog, view)).setCancelable(false).setCustomDialogStyleId(R.style.CustomStyle).setFullScreen(true).setOnShowListener(dialog -> onInviteDialogShown(dialog)).setOnDismissListener(() -> cancelSendAnimation()).show();
    }

    public final void showRuleDialog() {
        // Without fetched info there are no rules to show, so a tap before the first successful
        // refresh does nothing.
        if (inviteInfo == null) return;
        CustomDialog.build(this, R.layout.dialog_rule, (dialog, view) -> setupRuleDialog(dialog, view)).setCustomDialogStyleId(R.style.CustomStyle).setFullScreen(true).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        inviteButton = findViewById(R.id.tv_at_once_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DInviteActivity.openInviteDialog(DInviteActivity.this);
            }
        });
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView rule = findViewById(R.id.tv_rule);
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DInviteActivity.openRuleDialog(DInviteActivity.this);
            }
        });

        TextView copyText = findViewById(R.id.tv_copy_invite);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the info has loaded the tap is ignored. Otherwise share_text is copied
                // and a toast confirms it.
                if (inviteInfo == null) return;
                ClipboardUtils.copyToClipboard(inviteInfo.share_text);
                ToastUtils.show(DInviteActivity.this, "已成功复制邀请码");
            }
        });


        // Loops for the life of the activity and is cancelled in onDestroy.
        inviteAnimator = AnimatorUtils.breathe(inviteButton);
        inviteAnimator.start();

        // The request is asynchronous, so the views it fills keep their layout defaults until the
        // response arrives.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (inviteAnimator != null) {
            inviteAnimator.cancel();
            inviteAnimator = null;
        }
    }

    public void refresh() {
        NetworkConfig.getApiRetrofit().create(DUserInfoServiceBackend.class)
                .inviteInfo()
                .enqueue(
                        new ApiCallback<DUserInfoServiceBackend.InviteActivityInfoModel>(this) {
                            @Override
                            public void onFailure(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Throwable throwable) {
                                ToastUtils.show(DInviteActivity.this, "网络异常，请稍后再试");
                            }

                            @Override
                            public void onResponse(Call<DUserInfoServiceBackend.InviteActivityInfoModel> call, Response<DUserInfoServiceBackend.InviteActivityInfoModel> response) {
                                // A failed HTTP status or an empty body shows the same toast as a
                                // transport failure and keeps the previous inviteInfo.
                                if (response.isSuccessful() && response.body() != null) {
                                    inviteInfo = response.body();
                                    // Each image loads only when its URL is non-null; otherwise
                                    // the view keeps what it already showed.
                                    if (inviteInfo.head_image != null) {
                                        LoadImageView top = findViewById(R.id.img_top);
                                        NetworkConfig.getPicasso().load(inviteInfo.head_image).into(top);
                                    }
                                    if (inviteInfo.skill_image != null) {
                                        LoadImageView image = findViewById(R.id.img_invite_skill);
                                        NetworkConfig.getPicasso().load(inviteInfo.skill_image).into(image);
                                    }

                                    TextView tips = findViewById(R.id.tv_invite_tips);
                                    // status_desc and skills carry HTML markup, so they are
                                    // rendered through Html.fromHtml rather than set as plain
                                    // text.
                                    tips.setText(Html.fromHtml(inviteInfo.status_desc));
                                    TextView myCode = findViewById(R.id.tv_my_invite_coe);
                                    myCode.setText(inviteInfo.invite_code);

                                    TextView skills = findViewById(R.id.tv_invite_skill);
                                    skills.setText(Html.fromHtml(inviteInfo.skills));

                                } else {
                                    ToastUtils.show(DInviteActivity.this, "网络异常，请稍后再试");
                                }
                            }
                        }
                );
    }
}
