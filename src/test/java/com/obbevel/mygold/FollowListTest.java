/*
 * Checks that after author "2" is followed through the API, the follow list reached from the
 * user's own profile shows that author's one video. The profile is opened by a sticky event, so
 * its subscriber receives it even if it registers after the post.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;

import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My follows (FollowListFragment), reached from the counts on my user page (VH:profile → VH:followlist). */
@RunWith(RobolectricTestRunner.class)
public class FollowListTest {

    @Test
    public void theFollowsListShowsTheVideosOfFollowedAuthors() throws Exception {
        AppRun.quietBus();
        AppRun.consented();
        MainActivityV2 main = AppRun.main();
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        // Follows author "2" directly through the API, bypassing the UI; the response is not
        // checked.
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).follow("2", "", "", 0L).execute();

        EventBus.getDefault().postSticky(new ValueHolder("profile", AppServer.getUid()));
        // The fragment is looked up by its tag until a ProfileFragment is found there.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("profile") instanceof ProfileFragment);
        AppRun.settle(300);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        // Tapping the counts opens the follow list.
        profile.getView().findViewById(R.id.counts).performClick();
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("followlist") instanceof FollowListFragment);
        FollowListFragment follows = (FollowListFragment) main.getSupportFragmentManager().findFragmentByTag("followlist");
        // The list must be both visible and filled, since the adapter loads its data from the
        // server after the fragment shows.
        AppRun.until(() -> follows.isVisible() && !follows.adapter.getData().isEmpty());
        assertEquals(1, follows.adapter.getData().size());
        // Exactly one video, 夜市小吃 from the followed author.
        assertEquals("夜市小吃", follows.adapter.getData().get(0).title);
    }
}
