/*
 * Checks that the market, push and wechat ValueHolder keys start the expected outside intents. It
 * also checks that the recommendation switch reached from the help page is saved in MMKV. The post
 * helper sends each key sticky, settles, and picks the started intent that matches a predicate.
 * The recommendation test launches HelpActivity and PrivacyConfigActivity itself from the intents
 * the app started.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ListView;
import androidx.appcompat.widget.SwitchCompat;
import java.util.function.Predicate;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The links VH:market, VH:push and VH:wechat from MainActivityV2.gotoPage, and the personalised-recommendation
 * switch (PrivacyConfigActivity, from the help page's FAQ action privacy_config).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {
    /**
     * Created again for every test in start().
     */
    private MainActivityV2 main;

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
        main = AppRun.main();
    }

    /**
     * Returns the first started intent that matches the predicate, or null when none does; the
     * wechat test relies on that null.
     */
    private Intent post(ValueHolder value, Predicate<Intent> which) {
        EventBus.getDefault().postSticky(value);
        AppRun.settle(200);
        return AppRun.started(main, which);
    }

    @Test
    public void marketAndAppSettingsOpenTheSystemPages() {
        Intent market = post(new ValueHolder("market"), i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // Both expected data strings are built from the running package name, so they hold for any
        // application id.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        Intent settings = post(new ValueHolder("push"), i -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()));
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void wechatCopiesTheCodeAndOpensWechatOnlyWhenInstalled() {
        Predicate<Intent> toWechat = i -> i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName());
        // No activity for com.tencent.mm is registered yet, so nothing is started, but the code
        // from the first parameter is still put on the clipboard.
        assertNull(post(new ValueHolder("wechat", "gzh-123", ""), toWechat));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gzh-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registering a launcher activity for the package lets the package manager resolve it, so
        // the second post starts it. The second post passes an empty code.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        Intent opened = post(new ValueHolder("wechat", "", ""), toWechat);
        assertEquals(wechat, opened.getComponent());
    }

    @Test
    public void recommendationSwitchIsStoredAsDisableRecommend() {
        EventBus.getDefault().postSticky(new ValueHolder("setting"));
        AppRun.settle(200);
        // The "setting" key starts HelpActivity. Robolectric does not run started activities, so
        // the test launches it from the captured intent.
        Intent help = AppRun.started(main, HelpActivity.class);
        HelpActivity helpPage = AppRun.launch(HelpActivity.class, help);
        ListView faqs = helpPage.findViewById(R.id.faqs);
        AppRun.until(() -> faqs.getAdapter().getCount() > 0);
        int row = 0;
        // Finds the FAQ row by its action rather than by a fixed position. It throws
        // IndexOutOfBoundsException if no row has privacy_config.
        while (!"privacy_config".equals(helpPage.faqAdapter.faqs.get(row).action)) {
            row++;
        }
        // A null view is enough for performItemClick here; position and id are both the row index.
        faqs.performItemClick(null, row, row);
        Intent next = AppRun.started(helpPage, PrivacyConfigActivity.class);
        PrivacyConfigActivity config = AppRun.launch(PrivacyConfigActivity.class, next);
        SwitchCompat recommend = config.findViewById(R.id.switch1);
        // The switch starts checked, and unchecking it stores disable_recommend as true, so the
        // stored flag is the inverse of the switch.
        assertTrue(recommend.isChecked());
        recommend.performClick();
        assertFalse(recommend.isChecked());
        assertTrue(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false));
    }
}
