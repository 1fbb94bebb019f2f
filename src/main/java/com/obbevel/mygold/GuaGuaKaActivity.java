/*
 * Shows a scratch card with two scratch areas. It fetches a card from the backend using the
 * intent's type and ad info, then fills a six-cell grid with winning icons and grey non-winning
 * icons. Finger-animation guides appear until each area has been scratched once on this device.
 * Once both reveal listeners have fired, requestLotteryDraw posts the card's token, and
 * showLotteryResult either waits for an interstitial ad's close callback or shows the win dialog
 * at once. The two done flags gate the draw, the back button and the exit dialog, and onDestroy
 * cancels pending calls and releases both scratch views.
 */
package com.obbevel.mygold;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.GuaGuaKaServiceBackend;
import com.obbevel.mygold.ui.ScratchImageView;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.ad.InterstitialAdManager;
import app.net.SoundPlayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.v3.CustomDialog;

/*
 * 刮刮卡界面
 * 布局文件activity_guaguaka
 */
public class GuaGuaKaActivity extends BaseActivity {

    /**
     * Built once in onCreate, started by showWinDialog and cancelled by the win dialog's button.
     */
    public ObjectAnimator rotateAnimator;
    public String cardType;
    public String adInfo;
    /**
     * Stays null until the card response arrives; requestLotteryDraw and showLotteryResult return
     * early while it is null, so no draw can happen before the card is bound.
     */
    public GuaGuaKaServiceBackend.CardInstance cardInstance;
    public View effectView;
    /**
     * Kept so onDestroy can cancel the card request if it is still pending; null until
     * loadCardInstance runs.
     */
    public Call<GuaGuaKaServiceBackend.CardInstance> cardCall;
    /**
     * Kept for onDestroy like cardCall; null until both areas are scratched and a draw is
     * requested.
     */
    public Call<GuaGuaKaServiceBackend.LotteryDrawRes> lotteryCall;
    public Set<Integer> winningCellIds = new HashSet<>(); // 存储中奖格子的资源ID
    public boolean firstScratchDone = false; // 标记第一个刮刮卡是否已完成
    public boolean secondScratchDone = false; // 标记第二个刮刮卡是否已完成

    @Override
    public void onCreate(Bundle savedInstanceState) {
        baseSetupEnabled = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guaguaka);

        // Both extras go unchanged into the card request, so either may be null if the launching
        // intent did not carry it.
        cardType = getIntent().getStringExtra("type");
        adInfo = getIntent().getStringExtra("adInfo");
        // 前往服务器加载卡片,并进行操作
        loadCardInstance();

        // 展示刮刮卡引导
        showFirstGuideIfNeeded();

        // The overlay covers the screen while a guide is shown; any touch on it dismisses both
        // guides and the overlay itself.
        findViewById(R.id.fl_top_view).setOnTouchListener((v, event) -> onTopViewTouch(v, event));
        findViewById(R.id.action_bar_left_image_view).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.action_bar_right_image_view).setOnClickListener(v -> onHelpClick(v));
        ScratchImageView firstScratchable = findViewById(R.id.vw_scratch_game_tutorial);
        ScratchImageView secondScratchable = findViewById(R.id.vw_scratch_bonus);
        // Each handler checks its own done flag first, so a repeated reveal of the same area is
        // counted only once.
        firstScratchable.setRevealListener(mView -> onFirstScratchRevealed(mView));
        secondScratchable.setRevealListener(mView -> onSecondScratchRevealed(mView));

        // 设置特效动画
        effectView = findViewById(R.id.effect);
        // One full turn every 3 seconds at constant speed, restarting from 0 each cycle; the
        // INFINITE count set afterwards replaces the 9999.
        this.rotateAnimator = ObjectAnimator.ofFloat(effectView, "rotation", 0f, 360f);
        this.rotateAnimator.setDuration(3000);
        this.rotateAnimator.setRepeatCount(9999);
        this.rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's own touch handling still runs.
     */
    private boolean onTopViewTouch(View mV, MotionEvent mEvent) {
        hideFirstGuide();
        hideSecondGuide();
        mV.setVisibility(View.GONE);
        return false;
    }

    /**
     * The back arrow closes the screen only after both areas are revealed; otherwise
     * showExitDialog re-shows the guides for the unscratched areas.
     */
    private void onBackClick(View mV) {
        if (firstScratchDone && secondScratchDone) {
            if (!isFinishing()) {
                finish();
            }
        } else {
            showExitDialog();
        }
    }

    private void onHelpClick(View mV) {
        showWelcomeDialog();
    }

    /**
     * The showCard1Guide flag is written only when the second area is still unscratched, because
     * only then is the second guide scheduled.
     */
    private void onFirstScratchRevealed(ScratchImageView mView) {

        if (firstScratchDone) return;
        firstScratchDone = true;

        if (!secondScratchDone) {
            // The delay is one second, and showSecondGuideIfNeeded re-checks secondScratchDone, so
            // a second scratch finished within that second suppresses the guide.
            getWindow().getDecorView().postDelayed(this::showSecondGuideIfNeeded, 1000);
            MMKV.defaultMMKV(2, null).putInt("showCard1Guide", 1).commit();
        }

        // requestLotteryDraw returns unless both flags are set, so calling it from both reveal
        // handlers makes the draw fire from whichever area is finished last.
        requestLotteryDraw();
    }

    private void onSecondScratchRevealed(ScratchImageView mView) {
        if (secondScratchDone) return;
        secondScratchDone = true;
        MMKV.defaultMMKV(2, null).putInt("showCard2Guide", 1).commit();
        requestLotteryDraw();
    }

    private void showWinAfterAd(GuaGuaKaServiceBackend.LotteryDrawRes mRes) {
        // 显示中将
        showWinDialog(mRes);
    }

    /**
     * Any transport failure, non-2xx status or empty body shows the network toast and closes the
     * activity. Only a non-null body reaches bindCardInstance, through onCardLoaded.
     */
    public final void loadCardInstance() {
        if (isFinishing()) return;
        cardCall = NetworkConfig.getApiRetrofit().create(GuaGuaKaServiceBackend.class).getCardInstance(cardType, adInfo);
        cardCall.enqueue(new ApiCallback<GuaGuaKaServiceBackend.CardInstance>(this) {
            @Override
            public void onFailure(Call<GuaGuaKaServiceBackend.CardInstance> mCall, Throwable mT) {
                ToastUtils.show(GuaGuaKaActivity.this, "网络异常，请重新打开卡片");
                GuaGuaKaActivity.this.finish();
            }

            @Override
            public void onResponse(Call<GuaGuaKaServiceBackend.CardInstance> mCall, Response<GuaGuaKaServiceBackend.CardInstance> mRes) {
                if (mRes.isSuccessful()) {
                    GuaGuaKaServiceBackend.CardInstance resValue = mRes.body();
                    if (resValue != null) {
                        GuaGuaKaActivity.onCardLoaded(GuaGuaKaActivity.this, resValue);
                        return;
                    }
                }

                ToastUtils.show(GuaGuaKaActivity.this, "网络异常，请重新打开卡片");
                GuaGuaKaActivity.this.finish();
            }
        });
    }

    /**
     * Static forwarder used by the anonymous callback to bind the loaded card.
     */
    public static void onCardLoaded(GuaGuaKaActivity activity, GuaGuaKaServiceBackend.CardInstance res) {
        activity.bindCardInstance(res);
    }

    public final void hideFirstGuide() {
        findViewById(R.id.view_bg).setVisibility(View.GONE);
        findViewById(R.id.vw_scratch_game_bonus_mask).setVisibility(View.GONE);
        findViewById(R.id.vw_scratch_game_tutorial_finger).setVisibility(View.GONE);
    }

    public final void hideSecondGuide() {
        findViewById(R.id.view_scratch_bg).setVisibility(View.GONE);
        findViewById(R.id.vw_scratch_bonus_tutorial_finger).setVisibility(View.GONE);
    }

    public final void bindCardInstance(GuaGuaKaServiceBackend.CardInstance mRes) {

        // The texts below come from this card. The rmb value is divided by 100 and shown with at
        // most two decimals and no trailing zeros, e.g. 1234 becomes 12.34元 and 150 becomes 1.5元.
        cardInstance = mRes;

        // This interstitial appears as soon as the card loads; showLotteryResult later loads a
        // separate one for the same closeAd value.
        if (cardInstance != null && !Strings.isNullOrEmpty(cardInstance.closeAd)) {
            // 展示插屏广告
            InterstitialAdManager.show(GuaGuaKaActivity.this, cardInstance.closeAd);
        }

        ((TextView) findViewById(R.id.fr_new_scratch_amount)).setText(mRes.rewardText);

        ((TextView) findViewById(R.id.vw_scratch_bonus_amount)).setText(mRes.secondRewardText);
        ((TextView) findViewById(R.id.vw_scratch_bonus_unit)).setText(mRes.secondRewardText2);
        // 设置金币和现金
        DecimalFormat decimalFormat = new DecimalFormat();
        //设置保留位数,格式化金额描述
        decimalFormat.setMaximumFractionDigits(2);
        ((TextView) findViewById(R.id.tv_money_number)).setText(decimalFormat.format(mRes.rmb / 100.0) + "元");
        ((TextView) findViewById(R.id.tv_coin_number)).setText(Integer.toString(mRes.gold));

        //随机打乱未中奖图片
        Integer[] guas = {R.mipmap.gua1, R.mipmap.gua2, R.mipmap.gua3, R.mipmap.gua4, R.mipmap.gua5, R.mipmap.gua6,
                R.mipmap.gua1, R.mipmap.gua2, R.mipmap.gua3, R.mipmap.gua4, R.mipmap.gua5, R.mipmap.gua6};
        // The pool holds each of the six non-winning icons twice, twelve entries in all, so the
        // six picks below may repeat an icon.
        List<Integer> drawableList = new ArrayList();
        Collections.addAll(drawableList, guas);
        // After shuffling, the first 6 - iconCount entries of the pool serve as a random choice of
        // non-winning icons.
        Collections.shuffle(drawableList);
        // 先放中奖图片，其余用未中奖图片补足6格
        List<Integer> results = new ArrayList<>();
        // iconCount between 0 and 6 yields exactly six entries. For example, iconCount 2 gives two
        // wincoins entries followed by the first four shuffled pool icons.
        for (int i = 0 ; i < mRes.iconCount ; i ++ ) {
            results.add(R.drawable.wincoins);
        }
        for (int i = 0 ; i < 6 - mRes.iconCount; i ++ ) {
            results.add(drawableList.get(i));
        }
        // The second shuffle scatters the winning icons among the six cells instead of leaving
        // them in the first cells.
        Collections.shuffle(results);

        // 中奖图片：R.drawable.wincoins
        int layoutCells[] = {
                R.id.vw_scratch_game_cells_1_1, R.id.vw_scratch_game_cells_1_2, R.id.vw_scratch_game_cells_1_3,
                R.id.vw_scratch_game_cells_2_1, R.id.vw_scratch_game_cells_2_2, R.id.vw_scratch_game_cells_2_3
        };

        //得到灰度图
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 turns the matrix into a grayscale filter, applied below only to
        // non-winning cells.
        cm.setSaturation(0);

        // 设置格子图片
        for (int i = 0; i < layoutCells.length; i++) {
            // 设置格子的资源id
            ImageView v = findViewById(layoutCells[i]);
            // The cell at index i takes results entry i, so results must hold at least six
            // entries.
            int mV = results.get(i);
            v.setImageResource(mV);
            // Cells are told apart by drawable resource id: a wincoins cell keeps its colours and
            // its view id is recorded.
            if (mV == R.drawable.wincoins) {
                winningCellIds.add(layoutCells[i]);
            } else {
                v.setColorFilter(new ColorMatrixColorFilter(cm));
            }
        }
    }

    /**
     * Sends only the card token. The response is posted onto the window's message queue before the
     * result is shown, and failures close the screen the same way loading does.
     */
    public final void requestLotteryDraw() {

        if (!(firstScratchDone && secondScratchDone)) {
            return;
        }
        // Both flags can be set before the card response arrives; in that case no draw is
        // requested.
        if (cardInstance == null ) {
            return;
        }

        GuaGuaKaServiceBackend.LotteryDrawReq req = new GuaGuaKaServiceBackend.LotteryDrawReq();
        req.token = cardInstance.token;
        lotteryCall = NetworkConfig.getApiRetrofit().create(GuaGuaKaServiceBackend.class).lotteryDraw(req);
        lotteryCall.enqueue(new ApiCallback<GuaGuaKaServiceBackend.LotteryDrawRes>(this) {
            @Override
            public void onFailure(Call<GuaGuaKaServiceBackend.LotteryDrawRes> mCall, Throwable mT) {
                ToastUtils.show(GuaGuaKaActivity.this, "网络异常，请重新打开卡片");
                GuaGuaKaActivity.this.finish();
            }

            @Override
            public void onResponse(Call<GuaGuaKaServiceBackend.LotteryDrawRes> mCall, Response<GuaGuaKaServiceBackend.LotteryDrawRes> mRes) {
                if (mRes.isSuccessful()) {
                    GuaGuaKaServiceBackend.LotteryDrawRes resValue = mRes.body();
                    if (resValue != null) {
                        // post queues the result handling on the UI thread after any work already
                        // pending there.
                        GuaGuaKaActivity.this.getWindow().getDecorView().post(() -> GuaGuaKaActivity.onDrawResult(GuaGuaKaActivity.this, resValue));
                        return;
                    }
                }

                ToastUtils.show(GuaGuaKaActivity.this, "网络异常，请重新打开卡片");
                GuaGuaKaActivity.this.finish();
            }
        });
    }

    /**
     * Static forwarder called from the posted runnable.
     */
    public static void onDrawResult(GuaGuaKaActivity activity, GuaGuaKaServiceBackend.LotteryDrawRes mRes) {
        // 等待广告后显示中将
        activity.showLotteryResult(mRes);
    }

    public final void showFirstGuideIfNeeded() {
        showFirstGuide(false);
    }

    /**
     * With isForce the done flag and the stored guide flag are both ignored; showExitDialog uses
     * this to show the guide again.
     */
    public final void showFirstGuide(boolean isForce) {

        if (!isForce) {
            if (firstScratchDone) {
                return;
            }
            // A non-zero showCard1Guide means the first area was scratched on an earlier visit, so
            // the guide is skipped on later opens.
            if (MMKV.defaultMMKV(2, null).getInt("showCard1Guide", 0) != 0) {
                return;
            }
        }
        findViewById(R.id.fl_top_view).setVisibility(View.VISIBLE);
        findViewById(R.id.view_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.vw_scratch_game_bonus_mask).setVisibility(View.VISIBLE);
        findViewById(R.id.vw_scratch_game_tutorial).setVisibility(View.VISIBLE);
        View finger_cursor = findViewById(R.id.vw_scratch_game_tutorial_finger);

        finger_cursor.setVisibility(View.VISIBLE);

        // The finger slides from its current translationX to 300 px and repeats 10 more times; the
        // start value is read at call time.
        ObjectAnimator movingX = ObjectAnimator.ofFloat(finger_cursor, "translationX", finger_cursor.getTranslationX(), 300);
        movingX.setRepeatCount(10);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(movingX);
        // The duration set on the AnimatorSet applies to its child, so each pass takes 2 seconds.
        animatorSet.setDuration(2000l);
        animatorSet.start();
    }

    /**
     * 抖动动画，来回移动
     * @param counts 抖动次数
     * @return 平移动画
     */
    public Animation shakeAnimation(int counts){
		/*
		 * TranslateAnimation动画 该数值选取分别为：x轴的起始点，x轴的结束点（结束坐标-开始坐标=移动值），
		 * y轴的起始点，y轴的结束点（结束坐标-开始坐标=移动值）
		 */
        TranslateAnimation translateAnimation = new TranslateAnimation(0,10,0,10);
        // 这里插值器可用于实现先加速再减速并来回往复（重复CYCLES次）

        CycleInterpolator cycleInterpolator=new CycleInterpolator(counts);

        // CycleInterpolator maps time to a sine wave between -1 and 1, so the view swings between
        // -10 and +10 px on both axes, counts times within the 2 seconds.
        translateAnimation.setInterpolator(cycleInterpolator);

        translateAnimation.setDuration(2000);
        return translateAnimation;
    }

    public final void showSecondGuideIfNeeded() {
        showSecondGuide(false);
    }

    /**
     * Same checks and finger animation as showFirstGuide, but only the second area's background is
     * shown.
     */
    public final void showSecondGuide(boolean isForce) {

        if (!isForce) {
            if (secondScratchDone) {
                return;
            }
            // A non-zero showCard2Guide, written when the second area is revealed, suppresses this
            // guide on later opens.
            if (MMKV.defaultMMKV(2, null).getInt("showCard2Guide", 0) != 0) {
                return;
            }
        }
        findViewById(R.id.fl_top_view).setVisibility(View.VISIBLE);
        findViewById(R.id.view_scratch_bg).setVisibility(View.VISIBLE);
        View finger_cursor = findViewById(R.id.vw_scratch_bonus_tutorial_finger);

        finger_cursor.setVisibility(View.VISIBLE);

        ObjectAnimator movingX = ObjectAnimator.ofFloat(finger_cursor, "translationX", finger_cursor.getTranslationX(), 300);
        movingX.setRepeatCount(10);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(movingX);
        animatorSet.setDuration(2000l);
        animatorSet.start();
    }

    /**
     * The dialog's only button dismisses it.
     */
    public final void showWelcomeDialog() {
        CustomDialog.show(this, R.layout.dialog_welcome_scratcher_flow, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                v.findViewById(R.id.dlg_welcome_scratcher_flow_play_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                    }
                });
            }
        });
    }

    /**
     * 显示抽奖结果，等待关闭广告后回调
     */
    public final void showLotteryResult(GuaGuaKaServiceBackend.LotteryDrawRes mRes) {

        // The result can arrive after the activity has started finishing, for example after a
        // failed request elsewhere closed it.
        if (isFinishing()) {
            return;
        }

        if (cardInstance == null) {
            return;
        }

        // Unless Strings.isNullOrEmpty(closeAd) holds, the win dialog is shown only from the ad's close callback.
        // Otherwise it is shown at once.
        if (!Strings.isNullOrEmpty(cardInstance.closeAd)) {
            // 展示插屏广告
            InterstitialAdManager.loadAdWithCloseCallback(this, "ggk", cardInstance.closeAd, () -> showWinAfterAd(mRes));
        } else {
            showWinDialog(mRes);
        }
    }

    /**
     * 展示中将对话框
     */
    public final void showWinDialog(GuaGuaKaServiceBackend.LotteryDrawRes mRes) {

        // Checked again because this can run from the ad's close callback, after the user may have
        // left.
        if (isFinishing()) {
            return;
        }

        // 播放中将音效
        SoundPlayer.playGoldSound(GuaGuaKaActivity.this, true);
        // Sets the effect view's width to its current height so it is square before it spins.
        // getHeight is the laid-out height, so it is 0 if the view has not been measured yet.
        final ViewGroup.LayoutParams layoutParams = effectView.getLayoutParams();
        int height = effectView.getHeight();
        layoutParams.width = height;
        layoutParams.height = height;
        effectView.setLayoutParams(layoutParams);
        effectView.setVisibility(View.VISIBLE);
        // Starts the endless rotation; only the dialog button below cancels it.
        GuaGuaKaActivity.this.rotateAnimator.start();

        CustomDialog.show(this, R.layout.dialog_scratcher_win, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {

                // flow名字
                TextView flowTitle = (TextView) v.findViewById(R.id.dlg_welcome_scratcher_flow_title);
                flowTitle.setText(mRes.title);
                // flow内容
                TextView flowSteps = (TextView) v.findViewById(R.id.dlg_welcome_scratcher_flow_steps);
                flowSteps.setText(mRes.message);

                v.findViewById(R.id.dlg_welcome_scratcher_flow_play_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides and stops the spinning effect before closing the screen; the
                        // static getters reach the activity's fields from the nested listener.
                        getEffectView(GuaGuaKaActivity.this).setVisibility(View.INVISIBLE);
                        getRotateAnimator(GuaGuaKaActivity.this).cancel();
                        dialog.doDismiss();
                        GuaGuaKaActivity.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Forces the guide back for each area that is still unscratched. The dialog's button only
     * dismisses, so the activity stays open.
     */
    public final void showExitDialog() {

        if (!firstScratchDone) {
            showFirstGuide(true);
        }

        if (!secondScratchDone) {
            showSecondGuide(true);
        }

        CustomDialog.show(this, R.layout.dialog_scratcher_stop_exit, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                v.findViewById(R.id.dlg_welcome_scratcher_flow_play_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                    }
                });
            }
        });
    }

    /**
     * Static accessor used by the win dialog's click listener.
     */
    public static View getEffectView(GuaGuaKaActivity mContext) {
        return mContext.effectView;
    }

    /**
     * Static accessor used by the win dialog's click listener to cancel the rotation.
     */
    public static ObjectAnimator getRotateAnimator(GuaGuaKaActivity mContext) {
        return mContext.rotateAnimator;
    }

    @Override
    public void onDestroy() {

        // Each call is null until its request is first made, hence the checks before cancelling.
        if (cardCall != null) {
            cardCall.cancel();
        }

        if (lotteryCall != null) {
            lotteryCall.cancel();
        }

        // The scratch views are released before super.onDestroy, while findViewById can still
        // reach them.
        ScratchImageView firstScratchable = findViewById(R.id.vw_scratch_game_tutorial);
        ScratchImageView secondScratchable = findViewById(R.id.vw_scratch_bonus);
        firstScratchable.release();
        secondScratchable.release();

        super.onDestroy();
    }

    /**
     * The hardware back key follows the same rule as the back arrow. Any exception is printed and
     * the key is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (firstScratchDone && secondScratchDone) {
                    // 默认关闭窗口。
                    return super.onKeyDown(keyCode, event);
                }

                // Returning true after the dialog consumes the back key, so the activity stays
                // open.
                showExitDialog();

                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
