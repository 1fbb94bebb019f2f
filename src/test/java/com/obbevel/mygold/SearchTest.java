/*
 * Logs in and opens SearchFragment through a sticky "search" ValueHolder. It checks that the
 * server's default videos and users fill both adapters before any words are typed. It then
 * searches by typing into the activity's search field and pressing the go button, first on the
 * video tab and then on the user tab. Finally it follows the user it found and confirms the follow
 * through the server's follow list.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video and user search (SearchFragment, reached by VH:search). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFindsVideosAndUsersAndFollowsAUser() throws Exception {
        AppRun.quietBus();
        AppRun.consented();
        MainActivityV2 main = AppRun.main();
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        EventBus.getDefault().postSticky(new ValueHolder("search"));
        // The fragment is found by its "search" tag once the sticky event has been handled.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("search") instanceof SearchFragment);
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("search");
        // Before a search: the server's hot videos and hot users.
        AppRun.until(() -> !search.videoAdapter.getData().isEmpty() && !search.userAdapter.getData().isEmpty());

        ((TextView) main.findViewById(R.id.searchTextView)).setText("夜市");
        // The go button searches the current field text for whichever tab is selected.
        main.findViewById(R.id.search_go_btn).performClick();
        AppRun.until(() -> search.videoAdapter.getData().size() == 1);
        assertEquals("夜市小吃", search.videoAdapter.getData().get(0).title);

        // Switching to tab 1 reloads users for the words still in the field, so the list empties
        // before the second search.
        search.tabLayout.getTabAt(1).select();
        AppRun.until(() -> search.userAdapter.getData().isEmpty()); // the users tab loads for the words typed, 夜市: none
        ((TextView) main.findViewById(R.id.searchTextView)).setText("阿杰");
        main.findViewById(R.id.search_go_btn).performClick();
        AppRun.until(() -> search.userAdapter.getData().size() == 1);
        assertEquals("3", search.userAdapter.getData().get(0).uid);
        // The settle lets the list lay out its rows; otherwise findViewByPosition below can return
        // null.
        AppRun.settle(300);
        // Using the header count as the position skips any adapter headers and lands on the first
        // user row.
        TextView follow = search.userRecycler.getLayoutManager().findViewByPosition(search.userAdapter.getHeaderLayoutCount())
                .findViewById(R.id.addFollow);
        follow.performClick();
        AppRun.until(() -> "已关注".contentEquals(follow.getText()));
        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        // Reads the first 20 followed users from the server to confirm the click was stored, not
        // only shown.
        assertTrue(ugc.getMyFollow(0, 20).execute().body().stream().anyMatch(v -> "3".equals(v.uid)));
    }
}
