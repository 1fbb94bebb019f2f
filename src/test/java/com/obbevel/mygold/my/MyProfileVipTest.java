/*
 * Opens the VIP profile page on a logged-in main screen by posting my_vip on the default EventBus,
 * then checks its header, its buy button and its list. Rows are found by their names after a
 * forced layout, and the 消息中心 row must open the inbox holding the single welcome message.
 */
package com.obbevel.mygold.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP profile page (my_vip) with its header, and, from its 消息中心 item, the system inbox. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileVipTest {

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
    }

    @Test
    public void theVipPageListsTheServersItemsAndItsMessageItemOpensTheInbox() {
        MainActivityV2 main = AppRun.shown(AppRun.loggedIn(AppRun.mainWithConfig()));
        EventBus.getDefault().post(new ValueHolder("my_vip"));
        AppRun.settle(1000);
        RecyclerView items = main.findViewById(R.id.rcv_my);
        // The page counts as loaded once the list adapter holds three items; the adapter is cast
        // to BaseQuickAdapter, so any other adapter type fails the test with a ClassCastException.
        AppRun.until(() -> ((BaseQuickAdapter<?, ?>) items.getAdapter()).getData().size() == 3);
        assertTrue(AppRun.shows(main, "VIP会员")); // the header's title and its buy button's price
        assertTrue(AppRun.shows(main, "9.9元开通周卡"));
        AppRun.tap(main.getWindow().getDecorView(), "9.9元开通周卡"); // the words lie on the buy button
        AppRun.started(main, com.obbevel.mygold.buy.BuyActivity.class); // its action (select): the VIP packages
        // Measuring and laying out the list at 1080 by 1920 makes the RecyclerView create its row
        // views, which getChildCount and getChildAt read next.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        View message = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.tv_item_name);
            if (name != null && "消息中心".contentEquals(name.getText())) {
                message = items.getChildAt(i).findViewById(R.id.cl_content);
            }
        }
        // If no row is named 消息中心, message is still null here and performClick throws a
        // NullPointerException.
        message.performClick();
        AppRun.settle(200);

        MessageActivity inbox = AppRun.next(main, MessageActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        AppRun.until(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The inbox list is laid out the same way, so its first row exists before its text is
        // read.
        list.layout(0, 0, 1080, 1920);
        TextView text = list.getChildAt(0).findViewById(R.id.tv_message);
        assertEquals("欢迎使用，新人红包已到账。", text.getText().toString());
        inbox.findViewById(R.id.back).performClick();
        assertTrue(inbox.isFinishing());
    }
}
