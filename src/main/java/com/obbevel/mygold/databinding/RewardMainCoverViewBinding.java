/*
 * Binds the 38 required child views of the reward cover layout to typed final fields, so callers
 * reach them without repeated lookups. Callers either call inflate, which inflates the layout
 * straight into a given parent and then binds that parent, or call bind on a view that already
 * holds the layout. bind searches the root once per id in a fixed order. It stops at the first id
 * it cannot find and reports that id by resource name in a NullPointerException. Once built, the
 * binding only holds references, and its fields never change.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ui.LightningImageView;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.baseView.ShapeLinearLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import java.util.Objects;

/**
 * Each instance is immutable: every field is final and set once in the constructor, and getRoot
 * exposes the view that all lookups were made on.
 */
public final class RewardMainCoverViewBinding implements ViewBinding {
    /**
     * When the binding is created through inflate, this is the parent passed in, not a child of
     * it, because the layout's content is added directly to that parent.
     */
    @NonNull
    public final View rootView;

    @NonNull
    public final TextView balance;

    @NonNull
    public final TextView catDesc;

    @NonNull
    public final LinearLayout floatButtonsBox;

    @NonNull
    public final LottieAnimationView imgCatBody;

    @NonNull
    public final LottieAnimationView imgCatRightHand;

    @NonNull
    public final LottieAnimationView imgInviteHome;

    /**
     * Typed as LoadImageView, as is imgVip. findViewById's generic return is cast at the
     * assignment in bind, so a view of another class under img_red passes the null check and then
     * fails with a ClassCastException.
     */
    @NonNull
    public final LoadImageView imgRed;

    @NonNull
    public final ImageView imgUserHead;

    @NonNull
    public final LoadImageView imgVip;

    @NonNull
    public final LottieAnimationView imgVipFinger;

    @NonNull
    public final CardView imgVipHot;

    @NonNull
    public final ShapeLinearLayout llRedBg;

    @NonNull
    public final ShapeConstraintLayout lvBox;

    @NonNull
    public final TextView lvText;

    @NonNull
    public final FrameLayout savingBox;

    @NonNull
    public final CardView savingBoxImage;

    @NonNull
    public final TextView savingDesc;

    @NonNull
    public final LottieAnimationView savingFinger;

    /**
     * savingHot and signHot are LightningImageView while taskHot and imgVipHot are CardView, so
     * these four views are not interchangeable even though their names follow one pattern.
     */
    @NonNull
    public final LightningImageView savingHot;

    @NonNull
    public final TextView savingName;

    @NonNull
    public final FrameLayout signBox;

    @NonNull
    public final CardView signBoxImage;

    @NonNull
    public final TextView signDesc;

    @NonNull
    public final LottieAnimationView signFinger;

    @NonNull
    public final LightningImageView signHot;

    @NonNull
    public final TextView signName;

    @NonNull
    public final FrameLayout taskBox;

    @NonNull
    public final TextView taskDesc;

    @NonNull
    public final LottieAnimationView taskFinger;

    @NonNull
    public final CardView taskHot;

    @NonNull
    public final TextView taskName;

    @NonNull
    public final ShapeTextView tvAnswerNum;

    @NonNull
    public final ShapeTextView tvCashWithdraw;

    /**
     * Holds the view found under R.id.tv_vip_desc. bind and the constructor call it tvVipDesc, and
     * this is the only field whose name differs from the id it comes from.
     */
    @NonNull
    public final TextView vipDesc;

    @NonNull
    public final View viewLine;

    @NonNull
    public final LinearLayout withdrawBox;

    @NonNull
    public final FrameLayout withdrawBtn;

    @NonNull
    public final LottieAnimationView withdrawFinger;

    /**
     * Stores each argument as given, with no checks; nothing enforces non-null beyond the
     * annotations. Arguments are positional and many neighbours share a type, such as imgCatBody,
     * imgCatRightHand and imgInviteHome, so passing same-typed views in swapped order still
     * compiles and binds the wrong view. bind passes them in declaration order.
     */
    public RewardMainCoverViewBinding(@NonNull View rootView, @NonNull TextView balance,
            @NonNull TextView catDesc, @NonNull LinearLayout floatButtonsBox,
            @NonNull LottieAnimationView imgCatBody, @NonNull LottieAnimationView imgCatRightHand,
            @NonNull LottieAnimationView imgInviteHome, @NonNull LoadImageView imgRed,
            @NonNull ImageView imgUserHead, @NonNull LoadImageView imgVip,
            @NonNull LottieAnimationView imgVipFinger, @NonNull CardView imgVipHot,
            @NonNull ShapeLinearLayout llRedBg, @NonNull ShapeConstraintLayout lvBox,
            @NonNull TextView lvText, @NonNull FrameLayout savingBox,
            @NonNull CardView savingBoxImage, @NonNull TextView savingDesc,
            @NonNull LottieAnimationView savingFinger, @NonNull LightningImageView savingHot,
            @NonNull TextView savingName, @NonNull FrameLayout signBox,
            @NonNull CardView signBoxImage, @NonNull TextView signDesc,
            @NonNull LottieAnimationView signFinger, @NonNull LightningImageView signHot,
            @NonNull TextView signName, @NonNull FrameLayout taskBox, @NonNull TextView taskDesc,
            @NonNull LottieAnimationView taskFinger, @NonNull CardView taskHot,
            @NonNull TextView taskName, @NonNull ShapeTextView tvAnswerNum,
            @NonNull ShapeTextView tvCashWithdraw, @NonNull TextView tvVipDesc,
            @NonNull View viewLine, @NonNull LinearLayout withdrawBox,
            @NonNull FrameLayout withdrawBtn, @NonNull LottieAnimationView withdrawFinger) {
        this.rootView = rootView;
        this.balance = balance;
        this.catDesc = catDesc;
        this.floatButtonsBox = floatButtonsBox;
        this.imgCatBody = imgCatBody;
        this.imgCatRightHand = imgCatRightHand;
        this.imgInviteHome = imgInviteHome;
        this.imgRed = imgRed;
        this.imgUserHead = imgUserHead;
        this.imgVip = imgVip;
        this.imgVipFinger = imgVipFinger;
        this.imgVipHot = imgVipHot;
        this.llRedBg = llRedBg;
        this.lvBox = lvBox;
        this.lvText = lvText;
        this.savingBox = savingBox;
        this.savingBoxImage = savingBoxImage;
        this.savingDesc = savingDesc;
        this.savingFinger = savingFinger;
        this.savingHot = savingHot;
        this.savingName = savingName;
        this.signBox = signBox;
        this.signBoxImage = signBoxImage;
        this.signDesc = signDesc;
        this.signFinger = signFinger;
        this.signHot = signHot;
        this.signName = signName;
        this.taskBox = taskBox;
        this.taskDesc = taskDesc;
        this.taskFinger = taskFinger;
        this.taskHot = taskHot;
        this.taskName = taskName;
        this.tvAnswerNum = tvAnswerNum;
        this.tvCashWithdraw = tvCashWithdraw;
        // The tvVipDesc argument lands in vipDesc, the one assignment whose field and parameter
        // names differ.
        this.vipDesc = tvVipDesc;
        this.viewLine = viewLine;
        this.withdrawBox = withdrawBox;
        this.withdrawBtn = withdrawBtn;
        this.withdrawFinger = withdrawFinger;
    }

    /**
     * Returns the same root that bind searched, so after inflate it is the caller's parent rather
     * than a new view.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout into parent and binds parent itself, so the returned binding's root is
     * parent and its lookups cover everything parent holds. parent is required: a null parent
     * throws a NullPointerException with the message "parent" before anything is inflated. Each
     * call adds the layout's content to parent again.
     */
    @NonNull
    public static RewardMainCoverViewBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the result to parent, so the returned view need not be
        // kept or added by hand.
        inflater.inflate(R.layout.reward_main_cover_view, parent);
        // Binding parent rather than the inflated view lets the lookups reach the new children
        // whatever shape the layout's top level has.
        return bind(parent);
    }

    /**
     * Performs 38 findViewById lookups on rootView, each a search of rootView and its descendants,
     * and builds the binding only if all of them succeed. On the first missing id it stops, skips
     * the rest, and throws instead of returning a partial binding; it never returns null.
     */
    @NonNull
    public static RewardMainCoverViewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // id is set before each lookup so that, whichever break fires, id still holds the id
            // that was just searched for.
            id = R.id.balance;
            TextView balance = rootView.findViewById(id);
            if (balance == null) {
                break missingId;
            }

            // Example: if cat_desc is absent, balance is found, this lookup fails, and the break
            // leaves id at R.id.cat_desc. float_buttons_box and later ids are never searched, so
            // only the first missing view is reported.
            id = R.id.cat_desc;
            TextView catDesc = rootView.findViewById(id);
            if (catDesc == null) {
                break missingId;
            }

            id = R.id.float_buttons_box;
            LinearLayout floatButtonsBox = rootView.findViewById(id);
            if (floatButtonsBox == null) {
                break missingId;
            }

            id = R.id.img_cat_body;
            LottieAnimationView imgCatBody = rootView.findViewById(id);
            if (imgCatBody == null) {
                break missingId;
            }

            id = R.id.img_cat_right_hand;
            LottieAnimationView imgCatRightHand = rootView.findViewById(id);
            if (imgCatRightHand == null) {
                break missingId;
            }

            id = R.id.img_invite_home;
            LottieAnimationView imgInviteHome = rootView.findViewById(id);
            if (imgInviteHome == null) {
                break missingId;
            }

            id = R.id.img_red;
            LoadImageView imgRed = rootView.findViewById(id);
            if (imgRed == null) {
                break missingId;
            }

            id = R.id.img_user_head;
            ImageView imgUserHead = rootView.findViewById(id);
            if (imgUserHead == null) {
                break missingId;
            }

            id = R.id.img_vip;
            LoadImageView imgVip = rootView.findViewById(id);
            if (imgVip == null) {
                break missingId;
            }

            id = R.id.img_vip_finger;
            LottieAnimationView imgVipFinger = rootView.findViewById(id);
            if (imgVipFinger == null) {
                break missingId;
            }

            id = R.id.img_vip_hot;
            CardView imgVipHot = rootView.findViewById(id);
            if (imgVipHot == null) {
                break missingId;
            }

            id = R.id.ll_red_bg;
            ShapeLinearLayout llRedBg = rootView.findViewById(id);
            if (llRedBg == null) {
                break missingId;
            }

            id = R.id.lv_box;
            ShapeConstraintLayout lvBox = rootView.findViewById(id);
            if (lvBox == null) {
                break missingId;
            }

            id = R.id.lv_text;
            TextView lvText = rootView.findViewById(id);
            if (lvText == null) {
                break missingId;
            }

            // The saving, sign and task groups are each searched box first, so a missing box is
            // the one reported even if other views of its group are missing too.
            id = R.id.saving_box;
            FrameLayout savingBox = rootView.findViewById(id);
            if (savingBox == null) {
                break missingId;
            }

            id = R.id.saving_box_image;
            CardView savingBoxImage = rootView.findViewById(id);
            if (savingBoxImage == null) {
                break missingId;
            }

            id = R.id.saving_desc;
            TextView savingDesc = rootView.findViewById(id);
            if (savingDesc == null) {
                break missingId;
            }

            id = R.id.saving_finger;
            LottieAnimationView savingFinger = rootView.findViewById(id);
            if (savingFinger == null) {
                break missingId;
            }

            id = R.id.saving_hot;
            LightningImageView savingHot = rootView.findViewById(id);
            if (savingHot == null) {
                break missingId;
            }

            id = R.id.saving_name;
            TextView savingName = rootView.findViewById(id);
            if (savingName == null) {
                break missingId;
            }

            id = R.id.sign_box;
            FrameLayout signBox = rootView.findViewById(id);
            if (signBox == null) {
                break missingId;
            }

            id = R.id.sign_box_image;
            CardView signBoxImage = rootView.findViewById(id);
            if (signBoxImage == null) {
                break missingId;
            }

            id = R.id.sign_desc;
            TextView signDesc = rootView.findViewById(id);
            if (signDesc == null) {
                break missingId;
            }

            id = R.id.sign_finger;
            LottieAnimationView signFinger = rootView.findViewById(id);
            if (signFinger == null) {
                break missingId;
            }

            id = R.id.sign_hot;
            LightningImageView signHot = rootView.findViewById(id);
            if (signHot == null) {
                break missingId;
            }

            id = R.id.sign_name;
            TextView signName = rootView.findViewById(id);
            if (signName == null) {
                break missingId;
            }

            id = R.id.task_box;
            FrameLayout taskBox = rootView.findViewById(id);
            if (taskBox == null) {
                break missingId;
            }

            id = R.id.task_desc;
            TextView taskDesc = rootView.findViewById(id);
            if (taskDesc == null) {
                break missingId;
            }

            id = R.id.task_finger;
            LottieAnimationView taskFinger = rootView.findViewById(id);
            if (taskFinger == null) {
                break missingId;
            }

            id = R.id.task_hot;
            CardView taskHot = rootView.findViewById(id);
            if (taskHot == null) {
                break missingId;
            }

            id = R.id.task_name;
            TextView taskName = rootView.findViewById(id);
            if (taskName == null) {
                break missingId;
            }

            id = R.id.tv_answer_num;
            ShapeTextView tvAnswerNum = rootView.findViewById(id);
            if (tvAnswerNum == null) {
                break missingId;
            }

            id = R.id.tv_cash_withdraw;
            ShapeTextView tvCashWithdraw = rootView.findViewById(id);
            if (tvCashWithdraw == null) {
                break missingId;
            }

            id = R.id.tv_vip_desc;
            TextView tvVipDesc = rootView.findViewById(id);
            if (tvVipDesc == null) {
                break missingId;
            }

            id = R.id.view_line;
            View viewLine = rootView.findViewById(id);
            if (viewLine == null) {
                break missingId;
            }

            id = R.id.withdraw_box;
            LinearLayout withdrawBox = rootView.findViewById(id);
            if (withdrawBox == null) {
                break missingId;
            }

            id = R.id.withdraw_btn;
            FrameLayout withdrawBtn = rootView.findViewById(id);
            if (withdrawBtn == null) {
                break missingId;
            }

            id = R.id.withdraw_finger;
            LottieAnimationView withdrawFinger = rootView.findViewById(id);
            if (withdrawFinger == null) {
                break missingId;
            }

            // Reached only when all 38 lookups returned non-null. The views are checked only for
            // presence, not for visibility or position in the tree.
            return new RewardMainCoverViewBinding(rootView, balance, catDesc, floatButtonsBox,
                    imgCatBody, imgCatRightHand, imgInviteHome, imgRed, imgUserHead, imgVip,
                    imgVipFinger, imgVipHot, llRedBg, lvBox, lvText, savingBox, savingBoxImage,
                    savingDesc, savingFinger, savingHot, savingName, signBox, signBoxImage, signDesc,
                    signFinger, signHot, signName, taskBox, taskDesc, taskFinger, taskHot, taskName,
                    tvAnswerNum, tvCashWithdraw, tvVipDesc, viewLine, withdrawBox, withdrawBtn,
                    withdrawFinger);
        }
        // getResourceName turns the numeric id into its package:type/entry name so the message is
        // readable. For an id those resources do not know, it throws Resources.NotFoundException
        // instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers therefore see a NullPointerException naming the first missing id, never a
        // half-filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
