/*
 * Shows a two-button confirm popup whose confirm button posts SessionOptions(false) on the default
 * EventBus, for whichever subscriber handles it.
 */
package app;

import androidx.appcompat.app.AppCompatActivity;

import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;

import app.event.SessionOptions;

/**
 * Guide for a user who is not logged in: explains that rewards need an account and offers the
 * login prompt.
 */
public class SampleTaskGuide {

    public static void show(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        // The cancel listener is null and the final false keeps the cancel button visible, so
        // cancel only closes the popup.
        new XPopup.Builder(activity).asConfirm("新手任务", "登录后完成任务即可领取金币奖励", "稍后", "去登录",
                () -> EventBus.getDefault().post(new SessionOptions(false)), null, false).show();
    }
}
