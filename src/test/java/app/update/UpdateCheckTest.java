/*
 * Opens the home screen and runs the looper past the delayed start-up check. It asserts that no
 * shown dialog holds the update-info view, then calls the check directly with true and waits for
 * the latest toast to carry the expected text.
 */
package app.update;

import static org.junit.Assert.assertTrue;

import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.HomeTasksTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check: the server has no newer version, so the start shows no update dialog; asked, it says so. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void noNewerVersionMeansNoUpdateDialog() {
        MainActivityV2 main = HomeTasksTest.openHome();
        AppRun.settle(4000); // the start-up check runs 3 s after the first resume
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_update_info) != null));

        UpdateChecker.getInstance().checkUpdate(main, true);
        // until fails the test with "timed out" if the toast has not appeared within 10 s of real
        // time.
        AppRun.until(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
