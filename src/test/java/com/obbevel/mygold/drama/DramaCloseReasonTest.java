package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The close-reason popup (LikePopupView) on a row of the drama tab: a reason from the server's options takes the drama off the list. */
@RunWith(RobolectricTestRunner.class)
public class DramaCloseReasonTest {

    @Test
    public void aCloseReasonTakesTheDramaOffTheList() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() == 12);
        RecyclerView list = main.findViewById(R.id.dramas);
        list.scrollToPosition(1);
        AppRun.settle(300);
        View close = list.findViewById(R.id.tv_item_close_2);
        View row = close;
        while (row.getParent() != list) row = (View) row.getParent();
        String title = ((TextView) row.findViewById(R.id.tv_item_title)).getText().toString();

        close.performClick();
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppRun.settle(300);
        assertEquals("onShow", AppRun.lastReport("LikePopupView"));
        AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不感兴趣");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() == 11);
        assertFalse(AppRun.titles(main, R.id.dramas).contains(title));
        AppRun.settle(500);
        assertEquals("onDismiss", AppRun.lastReport("LikePopupView"));
    }
}
