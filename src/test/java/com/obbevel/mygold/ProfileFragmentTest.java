/*
 * Opens another user's page through the "profile" ValueHolder with uid "3" and checks that its
 * header shows what the server returns. It then follows that user and reads the follow state back
 * from the server. The header views are found through the BaseQuickAdapter header layout of the
 * fragment's list. The expected values are fetched with a Retrofit client built from
 * NetworkConfig, so the test follows the server's data rather than fixed numbers.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;
import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's page (VH:profile → ProfileFragment) and following that user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
    }

    @Test
    public void aUsersPageShowsTheServersProfileAndFollowingIsStoredThere() throws Exception {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        EventBus.getDefault().post(new ValueHolder("profile", "3", "", ""));
        AppRun.settle(1000);
        // findFirst().get() throws if no ProfileFragment was added within the 1000 ms settle.
        ProfileFragment page = (ProfileFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // The profile fields sit in the adapter's header layout, not directly in the fragment's
        // view.
        LinearLayout header = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayout();
        // The profile arrives asynchronously, so the test waits for the nickname before it reads
        // the other header fields.
        AppRun.until(() -> "阿杰".contentEquals(((TextView) header.findViewById(R.id.nickname)).getText()));
        assertEquals("编号:3", ((TextView) header.findViewById(R.id.userId)).getText().toString());
        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        // The expected video count is taken from a fresh server call, so this assertion holds for
        // whatever count the server has.
        assertEquals("作品 " + ugc.getProfile("3").execute().body().video, ((TextView) header.findViewById(R.id.videos)).getText().toString());

        TextView follow = page.getView().findViewById(R.id.addFollow);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        AppRun.until(() -> "已关注".contentEquals(follow.getText()));
        // Checks the state stored on the server, not just the button label, after the follow.
        assertEquals(1, ugc.getProfile("3").execute().body().state);
    }
}
