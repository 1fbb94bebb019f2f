package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import app.event.ValueHolder;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 53: the quick-withdraw popup a room or overlay box opens (VH withdrawDlg). */
@RunWith(RobolectricTestRunner.class)
public class WithdrawOkDialogTest {

    @After
    public void close() {
        MoneyRun.closeAll();
    }

    @Test
    public void firstOptionWithdrawsThenTheNextIsOverTheBalanceAndRefused() {
        MainActivityV2 main = MoneyRun.loggedInMain();
        EventBus.getDefault().post(new ValueHolder("withdrawDlg", "level"));
        AppRun.until(() -> MoneyRun.dialogShows("立即提现"));
        assertTrue(MoneyRun.dialogShows("0.30元"));
        MoneyRun.clickInDialog("立即提现");
        AppRun.until(() -> MoneyRun.dialogShows("0.30"));

        // Again: the once-only 0.3元 is spent, so 1元 is selected, which the balance (now 0) cannot pay.
        AppRun.settle(3000);
        EventBus.getDefault().post(new ValueHolder("withdrawDlg", "level"));
        AppRun.until(() -> MoneyRun.dialogShows("0.00元"));
        MoneyRun.clickInDialog("立即提现");
        AppRun.until(() -> MoneyRun.dialogShows("余额不足"));
        assertTrue(MoneyRun.dialogShows("提现说明"));
    }
}
