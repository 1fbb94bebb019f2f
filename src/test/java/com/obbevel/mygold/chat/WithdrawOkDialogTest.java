/*
 * Opens the quick-withdraw dialog twice by posting a withdrawDlg ValueHolder on the default
 * EventBus. The first time it offers the once-only 0.30元 option and pays out the whole balance.
 * The second time that option is spent and the balance is 0.00元, so the option now selected is
 * refused with 余额不足.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertTrue;

import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import app.event.ValueHolder;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quick-withdraw popup a room or overlay box opens (VH withdrawDlg). */
@RunWith(RobolectricTestRunner.class)
public class WithdrawOkDialogTest {

    @Test
    public void firstOptionWithdrawsThenTheNextIsOverTheBalanceAndRefused() {
        MainActivityV2 main = AppRun.loggedInMain();
        EventBus.getDefault().post(new ValueHolder("withdrawDlg", "level"));
        AppRun.until(() -> AppRun.dialogShows("立即提现"));
        assertTrue(AppRun.dialogShows("0.30元"));
        AppRun.clickInDialog("立即提现");
        AppRun.until(() -> AppRun.dialogShows("0.30"));

        // Again: the once-only 0.3元 is spent, so 1元 is selected, which the balance (now 0) cannot pay.
        AppRun.settle(3000);
        EventBus.getDefault().post(new ValueHolder("withdrawDlg", "level"));
        // 0.00元 is the balance after the first withdrawal: 0.30 - 0.30.
        AppRun.until(() -> AppRun.dialogShows("0.00元"));
        AppRun.clickInDialog("立即提现");
        AppRun.until(() -> AppRun.dialogShows("余额不足"));
        assertTrue(AppRun.dialogShows("提现说明"));
    }
}
