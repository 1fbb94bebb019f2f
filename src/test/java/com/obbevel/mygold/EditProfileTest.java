/*
 * Drives profile editing from the 我的 tab against the server: nickname and intro, phone binding by
 * SMS code on two screens, and the real-name form. Every test runs after start has quieted the bus
 * and stored consent, and openEditProfile then reaches the edit screen as a logged-in user. Codes
 * are never guessed: codeFromInbox reads the code the server just sent from its message list, so a
 * test passes only when the app made the right request.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.MyProfileFragment;
import com.obbevel.mygold.my.MessageModel;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.util2.NetworkConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit profile (nickname, intro), bind a phone by SMS code, real-name form — from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Before
    public void start() {
        // Runs before each test, in this order, so the main screen opens without the consent
        // prompt.
        AppRun.quietBus();
        AppRun.consented();
    }

    /** 我的 tab → 编辑资料, as a logged-in user reaches it. */
    private static EditProfileActivity openEditProfile() {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        // Selecting the 'chatmy' fragment directly stands for tapping the 我的 tab, and the
        // assertion checks that it really loaded.
        main.selectFragment("chatmy", false, null, null, null);
        AppRun.settle(500);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyProfileFragment));
        main.findViewById(R.id.edit_profile).performClick();
        AppRun.settle(200);
        // The click on edit_profile starts the activity, and next picks it up from the main
        // screen.
        return AppRun.next(main, EditProfileActivity.class);
    }

    /** The newest code in the user's inbox (where the server's SMS stand-in delivers it). */
    private static String codeFromInbox() throws Exception {
        List<MessageModel> inbox = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).getMessageList().execute().body();
        // Takes the first message and the six digits after 验证码：; a message containing 验证码：123456
        // yields "123456".
        Matcher m = Pattern.compile("验证码：(\\d{6})").matcher(inbox.get(0).message);
        assertTrue(m.find());
        return m.group(1);
    }

    private static String text(EditProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewNicknameAndIntroReachTheServer() throws Exception {
        EditProfileActivity edit = openEditProfile();
        // Edits only make sense once the profile has loaded from the server.
        AppRun.until(() -> edit.profile != null);
        // Each field opens an input with the same content box and ok button, so the second edit
        // reuses these ids.
        edit.findViewById(R.id.authorlayout).performClick();
        ((EditText) AppRun.find(edit, R.id.content)).setText("新名字");
        AppRun.find(edit, R.id.ok).performClick();
        AppRun.until(() -> "新名字".equals(text(edit, R.id.author)));

        edit.findViewById(R.id.desclayout).performClick();
        ((EditText) AppRun.find(edit, R.id.content)).setText("爱看短剧");
        AppRun.find(edit, R.id.ok).performClick();
        AppRun.until(() -> "爱看短剧".equals(text(edit, R.id.desc)));

        // Read back from the server rather than the screen, so both edits must have been saved
        // there.
        UgcVideoServiceBackend.ProfileRes p = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).userinfo().execute().body();
        assertEquals("新名字", p.author);
        assertEquals("爱看短剧", p.desc);
    }

    @Test
    public void aPhoneIsBoundOnlyWithTheCodeTheServerSent() throws Exception {
        EditProfileActivity edit = openEditProfile();
        // The phone starts unbound, so any number shown later can only come from this bind.
        AppRun.until(() -> "未绑定".equals(text(edit, R.id.tv_bind_phone)));
        edit.findViewById(R.id.rl_bind_phone).performClick();
        AppRun.settle(200);
        ((EditText) AppRun.find(edit, R.id.et_input_phone)).setText("13800138000");
        AppRun.find(edit, R.id.tv_get_code).performClick();
        AppRun.until(() -> "获取验证码成功，请查看手机短信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String code = codeFromInbox();

        EditText codeInput = (EditText) AppRun.find(edit, R.id.et_verification_code);
        // A code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        AppRun.find(edit, R.id.tv_bind).performClick();
        TextView error = (TextView) AppRun.find(edit, R.id.tv_error_tips);
        AppRun.until(() -> error.getVisibility() == View.VISIBLE);
        // The wrong code is refused with an inline error, and the phone stays unbound until the
        // real code is sent.
        assertEquals("验证码错误", error.getText().toString());

        codeInput.setText(code);
        AppRun.find(edit, R.id.tv_bind).performClick();
        AppRun.until(() -> "13800138000".equals(text(edit, R.id.tv_bind_phone)));
        // The real code binds the number, which then appears on the row that said 未绑定.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBindMobileScreenBindsWithTheSmsCode() throws Exception {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.event.ValueHolder("bindmobile"));
        AppRun.settle(200);
        BindMobileActivity bind = AppRun.next(main, BindMobileActivity.class);
        ((EditText) bind.findViewById(R.id.mobile)).setText("1390000");
        // Seven digits are rejected at once with a toast, before any request, so the next assert
        // needs no wait.
        bind.findViewById(R.id.getcode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        AppRun.settle(100); // the button takes clicks again on the next frame

        ((EditText) bind.findViewById(R.id.mobile)).setText("13900000000");
        bind.findViewById(R.id.getcode).performClick();
        AppRun.until(() -> "获取验证码成功，请查看手机短信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) bind.findViewById(R.id.code)).setText(codeFromInbox());
        bind.findViewById(R.id.login).performClick();
        // The screen closes itself on success.
        AppRun.until(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The server's profile now holds the bound number.
        assertEquals("13900000000", NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).userinfo().execute().body().mobile);
    }

    @Test
    public void theRealNameFormNeedsTheSmsCodeAndAValidId() throws Exception {
        EditProfileActivity edit = openEditProfile();
        AppRun.until(() -> "未认证".equals(text(edit, R.id.tv_has_real_name)));
        edit.findViewById(R.id.rl_real_name).performClick();
        AppRun.settle(500);
        ((EditText) AppRun.find(edit, R.id.et_input_name)).setText("张三");
        ((EditText) AppRun.find(edit, R.id.et_input_id_card)).setText("12345");
        ((EditText) AppRun.find(edit, R.id.et_input_phone)).setText("13800138000");
        AppRun.find(edit, R.id.tv_get_code).performClick();
        AppRun.until(() -> "获取验证码成功，请查看手机短信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) AppRun.find(edit, R.id.et_verification_code)).setText(codeFromInbox());

        // '12345' is not a valid id, so this first submit must fail even with a correct SMS code.
        AppRun.find(edit, R.id.tv_bind).performClick();
        TextView error = (TextView) AppRun.find(edit, R.id.tv_error_tips);
        AppRun.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("请填写正确的姓名和身份证号", error.getText().toString());

        ((EditText) AppRun.find(edit, R.id.et_input_id_card)).setText("11010519491231002X");
        // With a valid id the same form succeeds, and a confirmation dialog appears.
        AppRun.find(edit, R.id.tv_bind).performClick();
        AppRun.until(() -> AppRun.find(edit, R.id.tv_sure) != null);
        AppRun.find(edit, R.id.tv_sure).performClick(); // the success dialog
        AppRun.settle(500);
        // onResume is called by hand so the screen reads its status again; the test then waits for
        // 已认证.
        edit.onResume();
        AppRun.until(() -> "已认证".equals(text(edit, R.id.tv_has_real_name)));
    }
}
