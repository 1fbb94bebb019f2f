/*
 * Exercises the VIP buy flow through the app's own screens and the order list. buy() registers
 * this test on the default EventBus, so the paid list collects every OrderStateEvent; @After
 * unregisters it. buy() returns the main screen, whose outTradeNo holds the new order's id.
 * alipayReturns and status use that id to replay the payment return and read the order's pay
 * status. The retain-offer test never calls buy() and so never registers.
 */
package com.obbevel.mygold.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The buy page (VH select) creates an Alipay order, the Alipay stand-in answers
 * unpaid, so the order stays unpaid and no paid state reaches the app; only ApiServer.markPaidForTest pays it, after
 * which the Alipay return link (DepthLinkActivity) makes the app see it paid. Leaving the page offers the retain deal once.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipTest {
    /**
     * Only emptiness is checked, so no field of the collected events is inspected.
     */
    private final List<OrderStateEvent> paid = new ArrayList<>();

    @Subscribe
    public void onOrderState(OrderStateEvent e) {
        paid.add(e);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** Opens the buy page, taps the package with these words and the pay button, as the user does. */
    private MainActivityV2 buy(String card) {
        MainActivityV2 main = AppRun.loggedInMain();
        EventBus.getDefault().register(this);
        // Posting ValueHolder("select") is the step that leads the main screen to BuyActivity;
        // AppRun.next is handed it and yields the opened page.
        BuyActivity page = AppRun.next(main, BuyActivity.class, () -> EventBus.getDefault().post(new ValueHolder("select")));
        ViPBuyFragment buy = (ViPBuyFragment) page.getSupportFragmentManager().getFragments().get(0);
        // buy.buy turns non-null once the packages are loaded; clicking a package before that
        // would find nothing to pick.
        AppRun.until(() -> buy.buy != null);
        assertEquals("Alipay", buy.payMethod);
        assertTrue(AppRun.reach(AppRun.withText(page.getWindow().getDecorView(), card)));
        AppRun.click(page, card);
        assertTrue(AppRun.onScreen(buy.binding.bottomBackgroundText));
        AppRun.click(page, "立即开通");
        // main.outTradeNo turns non-null only once the order exists. The settle after it lets the
        // order request finish before the caller continues.
        AppRun.until(() -> main.outTradeNo != null);
        AppRun.settle(1000);
        return main;
    }

    private static void alipayReturns() {
        // A VIEW intent with path=buy and action=signSuccess replays the return from Alipay. It
        // only causes status polls, so by itself it never pays the order.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jinmiao://pay?path=buy&action=signSuccess"));
        Robolectric.buildActivity(DepthLinkActivity.class, link).setup();
        AppRun.settle(7000); // up to three status polls, 2 s apart
    }

    /** The pay status the order list shows for this order. */
    private static String status(MyOrderActivity orders, String id) {
        // The order list loads asynchronously. Waiting for the row first keeps the
        // findFirst().get() below from failing on a list that is not filled yet.
        AppRun.until(() -> orders.adapter.getData().stream().anyMatch(o -> id.equals(o.out_trade_no)));
        return orders.adapter.getData().stream().filter(o -> id.equals(o.out_trade_no)).findFirst().get().pay_status;
    }

    @Test
    public void anUnpaidOrderLeavesVipLocked() {
        MainActivityV2 main = buy("月卡");
        alipayReturns();
        // Still empty after the return, because the server keeps reporting the order unpaid.
        assertTrue(paid.isEmpty());

        MyOrderActivity orders = AppRun.launch(MyOrderActivity.class, new Intent());
        assertEquals("未支付", status(orders, main.outTradeNo));
        assertEquals("月卡", orders.adapter.getData().get(0).desc); // the package the user chose
    }

    @Test
    public void onlyTheTestsOwnCallPaysTheOrder() {
        MainActivityV2 main = buy("周卡");
        assertTrue(paid.isEmpty());
        // markPaidForTest returns true when it finds and pays the order. It runs before
        // alipayReturns so that the status polls find the order paid and an OrderStateEvent is
        // posted.
        assertTrue(apiserver.ApiServer.markPaidForTest(main.outTradeNo));
        alipayReturns();
        assertFalse(paid.isEmpty());

        MyOrderActivity orders = AppRun.launch(MyOrderActivity.class, new Intent());
        assertEquals("已支付", status(orders, main.outTradeNo));
    }

    @Test
    public void backOffersTheRetainDealOnceThenLeaves() {
        MainActivityV2 main = AppRun.loggedInMain();
        BuyActivity page = AppRun.next(main, BuyActivity.class, () -> EventBus.getDefault().post(new ValueHolder("select")));
        ViPBuyFragment buy = (ViPBuyFragment) page.getSupportFragmentManager().getFragments().get(0);
        AppRun.until(() -> buy.buy != null);
        // The first back press shows the retain offer instead of finishing the page.
        page.onBackPressed();
        AppRun.until(() -> AppRun.dialogShows("限时立减"));
        assertFalse(page.isFinishing());
        buy.retainPopup.dismiss(); // a touch outside the offer
        AppRun.settle(300);
        // With the offer already shown once, this back press finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
