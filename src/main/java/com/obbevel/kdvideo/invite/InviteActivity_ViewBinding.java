/*
 * Connects an InviteActivity's fields to views found under a source view, and sends taps on seven
 * views to the activity's single onClick. The constructor looks up each view by id and casts it to
 * the field's type. Each clickable view is also kept in a field here so unbind can remove its
 * listener later. unbind clears the activity's view fields and listeners and can run only once,
 * because it nulls target first and throws if target is already null.
 */
package com.obbevel.kdvideo.invite;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.youth.banner.Banner;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class InviteActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
     */
    public InviteActivity target;

    /**
     * These views are kept only so unbind can detach their listeners; the rule, income breakdown
     * and withdraw views have no matching activity field.
     */
    public View imgBackView;
    public View imgInviteLeftView;
    public View tvAtOnceInviteView;
    public View tvCopyInviteView;
    public View tvRuleView;
    public View tvIncomeBreakdownView;
    public View tvWithdrawView;

    /**
     * Must run on the UI thread; source is the root view that contains every id looked up below.
     */
    @UiThread
    public InviteActivity_ViewBinding(final InviteActivity target, View source) {
        this.target = target;

        View view;
        // Butterknife puts this description into its error when the id is missing, so it names
        // both the field and the method that need the view.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
        // castView reports an error naming the field if the layout's view is not a LoadImageView.
        target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", LoadImageView.class);
        imgBackView = view;
        // The debouncing listener ignores rapid repeat taps. Every listener forwards to the same
        // target.onClick, which must tell views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handling are bound in one step by findRequiredViewAsType, which
        // finds the view and casts it.
        target.imgTop = Utils.findRequiredViewAsType(source, R.id.img_top, "field 'imgTop'", LoadImageView.class);
        target.viewStatusBar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'viewStatusBar'");
        target.tvInviteTips = Utils.findRequiredViewAsType(source, R.id.tv_invite_tips, "field 'tvInviteTips'", TextView.class);

        view = Utils.findRequiredView(source, R.id.img_invite_left, "field 'imgInviteLeft' and method 'onClick'");
        target.imgInviteLeft = Utils.castView(view, R.id.img_invite_left, "field 'imgInviteLeft'", LoadImageView.class);
        imgInviteLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imgInviteCenter = Utils.findRequiredViewAsType(source, R.id.img_invite_center, "field 'imgInviteCenter'", LoadImageView.class);
        target.imgInviteRight = Utils.findRequiredViewAsType(source, R.id.img_invite_right, "field 'imgInviteRight'", LoadImageView.class);
        target.tvGetHowMoney = Utils.findRequiredViewAsType(source, R.id.tv_get_how_money, "field 'tvGetHowMoney'", TextView.class);
        target.tvActivityDay = Utils.findRequiredViewAsType(source, R.id.tv_activity_day, "field 'tvActivityDay'", TextView.class);
        target.tvActivityHour = Utils.findRequiredViewAsType(source, R.id.tv_activity_hour, "field 'tvActivityHour'", TextView.class);
        target.tvActivityMinute = Utils.findRequiredViewAsType(source, R.id.tv_activity_minute, "field 'tvActivityMinute'", TextView.class);
        target.tvActivitySecond = Utils.findRequiredViewAsType(source, R.id.tv_activity_second, "field 'tvActivitySecond'", TextView.class);
        target.tvMyInviteCoe = Utils.findRequiredViewAsType(source, R.id.tv_my_invite_coe, "field 'tvMyInviteCoe'", TextView.class);
        target.tvInviteMoney = Utils.findRequiredViewAsType(source, R.id.tv_invite_money, "field 'tvInviteMoney'", TextView.class);
        target.imgInviteSkill = Utils.findRequiredViewAsType(source, R.id.img_invite_skill, "field 'imgInviteSkill'", LoadImageView.class);
        target.tvInviteSkill = Utils.findRequiredViewAsType(source, R.id.tv_invite_skill, "field 'tvInviteSkill'", TextView.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
        target.imgLight = Utils.findRequiredViewAsType(source, R.id.img_light, "field 'imgLight'", LoadImageView.class);
        target.tvMoneyUnit = Utils.findRequiredViewAsType(source, R.id.tv_money_unit, "field 'tvMoneyUnit'", TextView.class);


        // Same pattern as the back button: the view is bound to a field, kept here for unbind and
        // wired to onClick.
        view = Utils.findRequiredView(source, R.id.tv_at_once_invite, "field 'tvAtOnceInvite' and method 'onClick'");
        target.tvAtOnceInvite = Utils.castView(view, R.id.tv_at_once_invite, "field 'tvAtOnceInvite'", TextView.class);
        tvAtOnceInviteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvPopTips = Utils.findRequiredViewAsType(source, R.id.tv_pop_tips, "field 'tvPopTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_copy_invite, "field 'tvCopyInvite' and method 'onClick'");
        target.tvCopyInvite = Utils.castView(view, R.id.tv_copy_invite, "field 'tvCopyInvite'", TextView.class);
        tvCopyInviteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The rule view is bound only for clicks; the activity has no field for it.
        view = Utils.findRequiredView(source, R.id.tv_rule, "method 'onClick'");
        tvRuleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Bound only for clicks, like the rule view.
        view = Utils.findRequiredView(source, R.id.tv_income_breakdown, "method 'onClick'");
        tvIncomeBreakdownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound only for clicks, like the rule view.
        view = Utils.findRequiredView(source, R.id.tv_withdraw, "method 'onClick'");
        tvWithdrawView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        InviteActivity target = this.target;
        // A second call to unbind fails here instead of dereferencing already-null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first means a failure later in unbind still leaves this binding marked as
        // cleared.
        this.target = null;

        // Nulling the activity's fields releases its references to views from the discarded
        // layout.
        target.imgBack = null;
        target.imgTop = null;
        target.viewStatusBar = null;
        target.tvInviteTips = null;
        target.imgInviteLeft = null;
        target.imgInviteCenter = null;
        target.imgInviteRight = null;
        target.tvGetHowMoney = null;
        target.tvActivityDay = null;
        target.tvActivityHour = null;
        target.tvActivityMinute = null;
        target.tvActivitySecond = null;
        target.tvMyInviteCoe = null;
        target.tvInviteMoney = null;
        target.imgInviteSkill = null;
        target.tvInviteSkill = null;
        target.banner = null;
        target.imgLight = null;
        target.tvMoneyUnit = null;
        target.tvAtOnceInvite = null;
        target.tvPopTips = null;
        target.tvCopyInvite = null;

        // Removing each listener drops the anonymous listener, which captures the activity, from
        // the view.
        imgBackView.setOnClickListener(null);
        imgBackView = null;
        imgInviteLeftView.setOnClickListener(null);
        imgInviteLeftView = null;
        tvAtOnceInviteView.setOnClickListener(null);
        tvAtOnceInviteView = null;

        tvCopyInviteView.setOnClickListener(null);
        tvCopyInviteView = null;

        tvRuleView.setOnClickListener(null);
        tvRuleView = null;
        tvIncomeBreakdownView.setOnClickListener(null);
        tvIncomeBreakdownView = null;

        tvWithdrawView.setOnClickListener(null);
        tvWithdrawView = null;
    }
}
