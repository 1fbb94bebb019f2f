/*
 * Covers the withdraw pages against the test user's 0.30 balance. ChatWithdrawActivity shows the
 * balance and a short log; ChatDoWithdrawV2Activity and ChatDoWithdrawV3Activity list options;
 * ChatDoWithdrawActivity takes a typed amount; GoldLogActivity lists the full log. The pages open
 * through clicks or through ValueHolder events posted on the default EventBus. Each test logs in
 * on its own main screen. Within a test, the first withdrawal spends both the once-only option and
 * the whole balance, and the later pages are checked against that new state.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.WithdrawDemoActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import app.event.ValueHolder;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Withdraw gold to cash from the 我的 tab (and the 短剧 tab's 提现 box), and the money logs that list it. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void onceOnlyOptionIsTakenOnceAndTheLogListsIt() {
        MainActivityV2 main = AppRun.loggedInMain();
        ChatWithdrawActivity balance = AppRun.next(main, ChatWithdrawActivity.class, () -> openWithdraw(main));
        assertEquals("0.30", ((TextView) balance.findViewById(R.id.money)).getText().toString());

        ChatDoWithdrawV2Activity options = AppRun.next(balance, ChatDoWithdrawV2Activity.class,
                () -> balance.findViewById(R.id.withdraw).performClick());
        AppRun.until(() -> options.moneyInfo != null);
        // The first option, 0.3元, fits within the 0.30 balance, so the button is enabled.
        assertEquals("0.3元", options.optionAdapter.getItem(0).rmbText);
        assertTrue(options.withdrawButton.isEnabled());
        options.withdrawButton.performClick();
        AppRun.until(() -> AppRun.dialogShows("提现成功"));
        AppRun.clickInDialog("确定");
        // Confirming the success dialog finishes the options page.
        assertTrue(options.isFinishing());

        // Back on the balance: the money went, the log lists the withdrawal, the once-only option is spent.
        ChatWithdrawActivity again = AppRun.next(main, ChatWithdrawActivity.class, () -> main.findViewById(R.id.withdraw).performClick());
        assertEquals("0.00", ((TextView) again.findViewById(R.id.money)).getText().toString());
        ChatsServiceBackend.MoneyLog first = (ChatsServiceBackend.MoneyLog) again.logAdapter.getItem(0);
        assertEquals("提现", first.title);
        // The 0.30 withdrawal is logged in gold as -3000金币, the same size as the +3000金币 gift that
        // the demo log shows.
        assertEquals("-3000金币", first.amountText);
        ChatDoWithdrawV2Activity second = AppRun.next(again, ChatDoWithdrawV2Activity.class,
                () -> again.findViewById(R.id.withdraw).performClick());
        AppRun.until(() -> second.moneyInfo != null);
        // The once-only option is disabled, and with nothing to pay the button is disabled too.
        assertFalse(second.optionAdapter.getItem(0).enable);
        assertFalse(second.withdrawButton.isEnabled());

        // The log's last row opens the full money log.
        again.logList.setSelection(again.logAdapter.getCount() - 1); // the user scrolls to the list's end
        GoldLogActivity log = AppRun.next(again, GoldLogActivity.class, () -> AppRun.click(again, "查看全部明细"));
        // Two entries, newest first: the withdrawal, then the new-user gift.
        AppRun.until(() -> log.logAdapter.getData().size() == 2);
        assertEquals("提现", log.logAdapter.getData().get(0).title);
        assertEquals("新人红包", log.logAdapter.getData().get(1).title);
    }

    @Test
    public void anAmountOverTheBalanceIsRefused() {
        MainActivityV2 main = AppRun.loggedInMain();
        ChatDoWithdrawActivity any = AppRun.next(main, ChatDoWithdrawActivity.class,
                () -> EventBus.getDefault().post(new ValueHolder("withdraw_any")));
        AppRun.until(() -> any.moneyInfo != null);
        ((EditText) any.findViewById(R.id.input)).setText("1");
        // Typing 1, more than the 0.30 balance, shows the refusal as soon as the text changes,
        // with no tap needed.
        assertEquals("输入金额超过零钱余额", any.messageView.getText().toString());
        assertFalse(any.withdrawButton.isEnabled());
    }

    @Test
    public void theDemoLogListsTheNewUserGift() {
        MainActivityV2 main = AppRun.loggedInMain();
        WithdrawDemoActivity demo = AppRun.next(main, WithdrawDemoActivity.class,
                () -> EventBus.getDefault().post(new ValueHolder("demo")));
        AppRun.until(() -> demo.adapter.getData().size() == 1);
        // Before any withdrawal the demo log holds only the gift.
        assertEquals("+3000金币", demo.adapter.getData().get(0).amountText);
    }

    @Test
    public void theV3PageFromTheDramaTabPaysAnAffordableOptionOnceAndRefusesOneAboveTheBalance() {
        MainActivityV2 main = AppRun.shown(AppRun.loggedInMain());
        AppRun.click(main, "短剧");
        // Searching inside the cover's saving_box keeps the click away from any other 提现 text on
        // the screen.
        View box = main.findViewById(R.id.cover).findViewById(R.id.saving_box); // the overlay's 提现 box (not its balance's quick withdrawal)
        ChatDoWithdrawV3Activity page = AppRun.next(main, ChatDoWithdrawV3Activity.class, () -> AppRun.click(box, "提现"));
        AppRun.until(() -> page.moneyInfo != null && page.optionsList.findViewHolderForAdapterPosition(0) != null);
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so each row
        // is scrolled into view and waited on before it is read.
        page.optionsList.scrollToPosition(1);
        AppRun.until(() -> page.optionsList.findViewHolderForAdapterPosition(1) != null);
        View above = page.optionsList.findViewHolderForAdapterPosition(1).itemView; // 1元, over the 0.30元 balance
        // assertNotEquals accepts both INVISIBLE and GONE.
        assertNotEquals(View.VISIBLE, above.findViewById(R.id.button).getVisibility()); // no button to tap
        assertEquals("余额不足", ((TextView) above.findViewById(R.id.tip)).getText().toString());
        page.optionsList.scrollToPosition(0);
        AppRun.until(() -> page.optionsList.findViewHolderForAdapterPosition(0) != null);
        View button = page.optionsList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("立即提现", ((TextView) button).getText().toString());
        android.view.ViewGroup column = (android.view.ViewGroup) page.optionsList.getParent();
        // The last child of the list's parent is the page's own box; it has to be on screen along
        // with the list.
        assertTrue(AppRun.onScreen(column.getChildAt(column.getChildCount() - 1))); // the page's own 立即提现 box under the list
        button.performClick();
        AppRun.until(() -> AppRun.dialogShows("提现成功"));
        // moneyInfo is refreshed after the payment, so the test polls it until the balance reads
        // 0.00.
        AppRun.until(() -> "0.00".equals(page.moneyInfo.money));
        assertFalse(page.moneyInfo.items.get(0).enable);

        GoldLogActivity log = AppRun.next(page, GoldLogActivity.class, () -> page.findViewById(R.id.orders).performClick());
        AppRun.until(() -> log.logAdapter.getData().size() == 2);
        // Newest first, so the withdrawal from this page is row 0.
        assertEquals("-3000金币", log.logAdapter.getData().get(0).amountText);
    }

    /** Opens the 我的 tab and clicks its withdraw button. */
    private static void openWithdraw(MainActivityV2 main) {
        AppRun.click(main, "我的");
        AppRun.until(() -> {
            View w = main.findViewById(R.id.withdraw);
            // The view is null until the tab is inflated, and isShown stays false until it is
            // visible.
            return w != null && w.isShown();
        });
        main.findViewById(R.id.withdraw).performClick();
    }
}
