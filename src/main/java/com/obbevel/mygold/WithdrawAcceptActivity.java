/*
 * Shows the outcome of a withdrawal from the "message", "rmb" and "nickname" intent extras, next
 * to a hosted WebViewFragment. The OK button stays locked for three seconds and then either
 * finishes or opens a rating bottom menu. The "showRateDialog" counter in multi-process MMKV
 * limits that menu to three showings. Choosing to rate sets the counter to 3, which ends all later
 * prompts. A "goRate" extra of 1 shows a ten-second countdown in place of the ad view, but only
 * while the counter is below 3.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

import app.util2.AppMarket;

import java.util.ArrayList;
import java.util.List;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;

public class WithdrawAcceptActivity extends BaseActivity {
    /**
     * A value of 1 enables the countdown view. Any other value, or a counter already at 3, leaves
     * the ad view in place.
     */
    public int goRateMode = 0;
    /**
     * The countdown computes the time left from this start time instead of counting ticks, so late
     * callbacks do not add drift.
     */
    public long startTime = 0;
    public WebViewFragment webViewFragment;
    public boolean pending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_accept);
        findViewById(R.id.withdraw_accept_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webViewFragment = (WebViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.webviewFragment);
        TextView withdrawProgressHint = findViewById(R.id.tv_withdraw_progress_hint);
        withdrawProgressHint.setText(getIntent().getStringExtra("message"));

        TextView moneyText = findViewById(R.id.tv_withdraw_accept_money);
        moneyText.setText(getIntent().getStringExtra("rmb"));

        TextView accountNameText = findViewById(R.id.tv_withdraw_accept_account_name);
        accountNameText.setText(getIntent().getStringExtra("nickname"));


        goRateMode = getIntent().getIntExtra("goRate", 0);

        {
            // This is the same threshold that showRateDialog uses, so the countdown is dropped
            // once the rating prompt can no longer appear.
            int showRateDialog = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("showRateDialog", 0);
            if (showRateDialog >= 3) {
                goRateMode = 0;
            }
        }

        startTime = System.currentTimeMillis();
        if (goRateMode == 1) {
            findViewById(R.id.withdrawTimer).setVisibility(View.VISIBLE);
            findViewById(R.id.adView).setVisibility(View.INVISIBLE);
            final TextView timeText = findViewById(R.id.timeText);
            // The first tick runs after one second, and each tick posts the next while time
            // remains. For example, at 3.4 s elapsed, 3400/1000 is 3, so 7 is shown. From ten
            // seconds on, 0 is shown and no further tick is posted.
            findViewById(R.id.withdrawTimer).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A tick that arrives after the activity has closed stops here and does not
                    // touch its views.
                    if (isDestroyed() || isFinishing())
                        return;
                    long timeDiff = System.currentTimeMillis() - startTime;
                    long remain = 10 - timeDiff / 1000;
                    if (remain < 0)
                        remain = 0;
                    timeText.setText("" + remain);
                    if (remain > 0)
                        findViewById(R.id.withdrawTimer).postDelayed(this, 1000);
                }
            }, 1000);
        }

        // The OK button stays disabled during a three-second countdown
        {
            final TextView btnOk = findViewById(R.id.ok);
            btnOk.setEnabled(false);
            btnOk.setText("知道了(3)");
            // All three updates are queued at once, at 1, 2 and 3 seconds from now, rather than
            // chained. Only the last one enables the button.
            btnOk.postDelayed(() -> {
                btnOk.setText("知道了(2)");
                btnOk.setEnabled(false);
            }, 1000);
            btnOk.postDelayed(() -> {
                btnOk.setText("知道了(1)");
                btnOk.setEnabled(false);
            }, 2000);
            btnOk.postDelayed(() -> {
                btnOk.setText("知道了");
                btnOk.setEnabled(true);
            }, 3000);
        }

        {
            TextView okButton = findViewById(R.id.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // shouldShowRateDialog both decides whether to prompt and shows the menu. When
                    // it returns true the activity stays open and a menu choice or cancel finishes
                    // it; when false it finishes at once.
                    if (!shouldShowRateDialog(WithdrawAcceptActivity.this))
                        finish();
                }
            });
        }
    }

    /**
     * Pressing the bottom menu's cancel button closes the whole activity.
     */
    private boolean onDialogCancel(BaseDialog dialog, View v) {
        finish();
        return false;
    }

    public final boolean showRateDialog() {
        // Once the counter has reached 3, the method returns false without reporting or showing
        // anything.
        int showRateDialog = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("showRateDialog", 0);
        if (showRateDialog >= 3) {
            return false;
        }
        report("showRateDialog", "show", null);

        // The counter is raised and committed before the menu appears, so a showing counts even if
        // it is dismissed. For example, 0 becomes 1, and after the third showing the fourth call
        // returns false.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("showRateDialog", showRateDialog + 1).commit();

        List<String> dialogItems = new ArrayList<>();
        dialogItems.add("到账了，好评 ⭐⭐⭐⭐⭐");
        dialogItems.add("没到帐，差评");
        dialogItems.add("一般般，下次再说");
        BottomMenu.show(WithdrawAcceptActivity.this, dialogItems, new OnMenuItemClickListener() {
            @Override
            public void onClick(String title, int position) {
                // Position 0 leads to the store comment page. Positions 1 and 2 only report
                // different labels and then close the activity.
                if (position == 0) {
                    report("showRateDialog", "good", null);
                    openRating();
                } else {
                    if (position == 1) {
                        report("showRateDialog", "bad", null);
                    } else {
                        report("showRateDialog", "pass", null);
                    }
                    finish();
                }
            }
        }).setOnCancelButtonClickListener((dialog, v) -> onDialogCancel(dialog, v))
                .setTitle("亲，好用就给个好评吧😘");

        return true;
    }

    /**
     * This is a static entry point that delegates to the instance method and returns its result.
     */
    public static boolean shouldShowRateDialog(WithdrawAcceptActivity activity) {
        return activity.showRateDialog();
    }

    public static long getStartTime(WithdrawAcceptActivity activity) {
        return activity.startTime;
    }

    public void openRating() {
        // Setting the counter straight to 3 meets the threshold, so no later prompt or countdown
        // appears.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("showRateDialog", 3).commit();
        report("goRate", "good", null);
        // The activity finishes right after asking the app market to open the comment page.
        AppMarket.openAppComment(WithdrawAcceptActivity.this);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back-key case does nothing, so every key reaches super. If super throws, the
            // exception is printed and true marks the event as consumed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                } break;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
