package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;

import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.service.ReadTimerBackend;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward overlay (RewardMainCoverView) over the drama tab: a guest's empty balance, then the user's balance from the server. */
@RunWith(RobolectricTestRunner.class)
public class RewardOverlayTest {

    @Test
    public void theOverlayShowsTheBalanceOfWhoeverIsLoggedIn() throws IOException {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        RewardMainCoverView cover = main.findViewById(R.id.cover);
        assertEquals("0.00元", cover.balanceText.getText().toString());

        AppRun.login(main);
        String balance = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getVideoHomeInfo("drama_home").execute().body().balance;
        AppRun.until(() -> (balance + "元").equals(cover.balanceText.getText().toString()));
    }
}
