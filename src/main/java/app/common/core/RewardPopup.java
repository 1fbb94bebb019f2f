/*
 * Puts a plus sign in front of the amount and hands it to TipHelper.showWithIcon, which draws the
 * floating tip.
 */
package app.common.core;

import android.app.Activity;


import com.airbnb.lottie.LottieAnimationView;

import app.shared.base.TipHelper;

/**
 * Shows the coins just earned as "+amount" with the coin icon rising from the anchor.
 */
public class RewardPopup {

    public static void show(Activity activity, String amount, LottieAnimationView anchor, int icon) {
        TipHelper.showWithIcon(activity, "+" + amount, anchor, icon);
    }
}
