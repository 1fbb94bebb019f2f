/*
 * Drives the invite-code binding flow on a logged-in main screen. The dialog is opened by an
 * EventBus event, a code is typed and sent, and the toast that answers is read. One test binds
 * three codes in order to check both refusal cases.
 */
package app.invite;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding an inviter's code (VH:input_invite_code → BindInviteCodeDialog). */
@RunWith(RobolectricTestRunner.class)
public class BindInviteCodeTest {

    @Before
    public void start() {
        // Both helpers run before each test, before any activity is made.
        AppRun.quietBus();
        AppRun.consented();
    }

    /**
     * Opens the dialog, fills the input and taps bind, then returns the text of the first new
     * toast.
     */
    private static String bind(MainActivityV2 main, String code) {
        EventBus.getDefault().post(new ValueHolder("input_invite_code"));
        AppRun.settle(200);
        ((EditText) AppRun.find(main, R.id.et_input_phone)).setText(code);
        int toasts = ShadowToast.shownToastCount();
        AppRun.find(main, R.id.tv_bind).performClick();
        // The toast count is taken before the click, and the wait ends on any new toast. The
        // latest toast is therefore the answer to this click.
        AppRun.until(() -> ShadowToast.shownToastCount() > toasts);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeIsRefusedAndOnlyOneCodeCanBeBound() {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        // The order matters: an unknown code is refused without using up the single binding, then
        // I3 binds, and any later code is refused.
        assertEquals("您好，无效的邀请码", bind(main, "NOPE"));
        assertEquals("绑定成功", bind(main, "I3")); // the invite code of user 3 (阿杰)
        assertEquals("您好，您已绑定过其他邀请码", bind(main, "I2"));
    }
}
