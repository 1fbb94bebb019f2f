/*
 * Covers the three places a logged-in non-VIP user meets a VIP offer: the vipGuide event's
 * discount dialog, the drama tab's floating offer, and the vipGuide2 event's limited offer. Each
 * test taps the offer's pay control. It counts an order as created when main.outTradeNo turns
 * non-null. The discount dialog is read from main.topPopup and the limited offer from
 * main.tabPopup, and each is cast to its own dialog class.
 */
package com.obbevel.mygold.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The VIP offers a non-VIP user meets (VH vipGuide, vipGuide2, the drama tab's floating offer) with the server's texts; paying from them creates an order that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPromoTest {

    @Test
    public void discountOfferCreatesAnUnpaidOrderAndStaysOpen() {
        MainActivityV2 main = AppRun.loggedInMain();
        EventBus.getDefault().post(new ValueHolder("vipGuide"));
        AppRun.until(() -> AppRun.dialogShows("限时特惠"));
        // The discount dialog lives in topPopup; the limited offer below lives in tabPopup.
        BuyDiscountDialog offer = (BuyDiscountDialog) main.topPopup;
        assertEquals("逆风翻盘", offer.binding.tvDramaTitle.getText().toString()); // the banner's first drama, from the content SDK
        assertTrue(AppRun.onScreen(offer.binding.viewButton0));
        assertEquals("立即开通", offer.binding.tvButton0Title.getText().toString());
        AppRun.tap(offer.binding.tvButton0Title); // the words lie on the pay button
        AppRun.until(() -> main.outTradeNo != null);
        // Lets the order path finish, so a dialog that closed on ordering would already be gone
        // when isShow is checked.
        AppRun.settle(1000);
        assertTrue(offer.isShow()); // the offer closes only for a VIP
    }

    @Test
    public void theDramaTabsFloatingOfferCreatesAnOrder() {
        MainActivityV2 main = AppRun.shown(AppRun.loggedInMain());
        AppRun.click(main, "短剧");
        // The floating offer is found by its words on the window, since the test holds no field
        // for it.
        AppRun.tap(main.getWindow().getDecorView(), "立即开通"); // the offer's words lie on its buy button
        AppRun.until(() -> main.outTradeNo != null);
    }

    @Test
    public void homeLimitedOfferCreatesAnOrder() {
        ShadowChoreographer.setPaused(true); // frames follow the app's clock, so the countdown takes its 15 minutes
        MainActivityV2 main = AppRun.loggedInMain();
        EventBus.getDefault().post(new ValueHolder("vipGuide2"));
        AppRun.until(() -> main.tabPopup != null && main.tabPopup.isShow());
        HomeLimitedBuyDialog offer = (HomeLimitedBuyDialog) main.tabPopup;
        assertEquals("开通VIP", offer.binding.titleButton.getText().toString());
        assertEquals("更多开通方式", offer.binding.moreWayText.getText().toString());
        // Moves the clock 1.5 s past the show. The check then sees the countdown still running,
        // not just its first frame.
        AppRun.settle(1500);
        assertTrue(offer.binding.countdownGroup.isShown()); // the offer's 15 minutes run on after it shows
        // Clicks the bottom button directly instead of finding it by its words.
        offer.binding.bottomButton.performClick();
        AppRun.until(() -> main.outTradeNo != null);
    }
}
