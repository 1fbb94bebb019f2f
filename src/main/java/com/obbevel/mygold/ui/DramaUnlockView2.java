/*
 * Shows a full-screen popup that unlocks a drama through a slide puzzle. The user drags the
 * moveTouch handle along seekBg, each horizontal step is passed to PictureVerifyView.moveBlock,
 * and lifting the finger calls onRelease, whose callback reports success or failure. A looping
 * guide animation can drive the same handle through applyProgress, which turns changes in animated
 * progress into pixel offsets; touching the handle or the mask stops the guide and snaps the
 * handle back. The base bounds and drag limits are captured on the first layout, binding lives
 * from onCreate to onDestroy, and so every late callback checks it for null.
 */
package com.obbevel.mygold.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogUnlockDrama2Binding;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.verify.PictureVerifyView;
import com.obbevel.mygold.utils.Reporter;

import app.ad.AccessibilityHelper;
import ui.popup.edge.PopupCallback;
import app.util2.MathUtil;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import java.util.Map;

public class DramaUnlockView2 extends FullScreenPopupView {
    /**
     * Last progress applied by applyProgress; each new value moves the handle by its difference
     * from this, and it resets to 0 whenever the handle snaps back.
     */
    public float lastProgress;
    /**
     * baseLeft/baseRight are the handle's starting horizontal bounds, used to snap it back; margin
     * is the 10dp gap kept from the seekBg edges while dragging.
     */
    public int baseLeft, baseRight, margin;
    public DialogUnlockDrama2Binding binding;
    public float downX;
    /**
     * Screen x of the last accepted touch event; each move shifts the handle by the distance from
     * here.
     */
    public float lastRawX;
    public PopupCallback callback;
    public String heading;
    public String imageUrl;
    public ReadTimerBackend.TryUnlockDramaRes unlockResult;

    /**
     * leftLimit and rightLimit are seekBg's edges, which bound the drag; they are set once on the
     * first layout change.
     */
    public int leftLimit;
    public int rightLimit;
    /**
     * seekBg width, read on the first nonzero progress because it is 0 before layout.
     */
    public int sliderWidth;
    /**
     * True while the guide animation is showing; set in onShowGuide and cleared as soon as the
     * user touches the handle or mask.
     */
    public boolean verified;
    /**
     * Last toast shown, cancelled before a new one so messages do not stack.
     */
    public Toast toast;

    public DramaUnlockView2(@NonNull Context context, String heading, String imageUrl, ReadTimerBackend.TryUnlockDramaRes result, PopupCallback callback) {
        super(context);
        this.heading = heading;
        this.unlockResult = result;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binding = DialogUnlockDrama2Binding.bind(getPopupImplView());
        AccessibilityHelper.enableAccessibility(this);
        binding.dialogTitle.setText(heading);
        binding.desc1.setText(unlockResult.title);
        binding.desc2.setText(Html.fromHtml(unlockResult.desc));
        int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.white_30), ContextCompat.getColor(getContext(), R.color.white)};//渐变颜色
        float[] positions = new float[]{0f, 1f};//渐变位置
        // The gradient's length is estimated as text size times character count; CLAMP keeps the
        // end colour past that point.
        Shader gradient = new LinearGradient(0, 0, binding.seekBg.getPaint().getTextSize() * binding.seekBg.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);//遮罩效果
        binding.seekBg.getPaint().setShader(gradient);//文本设置遮罩
        binding.seekBg.invalidate();
        report("show", "show", null);
        binding.pictureVerify.setImage(imageUrl);
        binding.pictureVerify.setCallback(new PictureVerifyView.Callback() {
            @Override
            public void onBlockPosition(int centerX, int centerY) {
                // The popup callbacks check the binding because they can fire after onDestroy() has set it
                // to null.
                if (getBinding() != null) {
                    // Places verifyAnimate 11dp right of and 12dp below the block centre reported
                    // by the verify view.
                    ViewUtils.setMargins(getBinding().verifyAnimate,
                            centerX + ScreenUtils.dp2px(11.0F),
                            centerY + ScreenUtils.dp2px(12.0F),
                            0, 0);
                }
            }

            @Override
            public void onShowGuide() {
                if (getBinding() != null) {
                    getBinding().animate.setVisibility(View.VISIBLE);
                    verified = true;
                }
            }

            @Override
            public void onSuccess(long value) {
                // Cancels any earlier toast and hides the verify animation before reporting
                // success and handing the popup to the callback.
                if (toast != null) toast.cancel();
                if (getBinding() != null) {
                    getBinding().verifyAnimate.setVisibility(View.INVISIBLE);
                }
                report("onSuccess", "verify", null);
                toast = ToastUtils.show(getContext(), 0, "成功解锁");
                if (callback != null) callback.onPopupDismiss(DramaUnlockView2.this);
            }

            @Override
            public void onShowVerifyAnimate(boolean show) {
                if (getBinding() == null) return;
                // Reading the current visibility first means playAnimation runs only when the view
                // switches to visible; while the guide is active, it is paused so the two
                // animations do not move together.
                int status = getBinding().verifyAnimate.getVisibility();
                if (show) {
                    if (status != View.VISIBLE) {
                        getBinding().verifyAnimate.setVisibility(View.VISIBLE);
                        if (!getBinding().verifyAnimate.isAnimating())
                            getBinding().verifyAnimate.playAnimation();
                        if (verified) {
                            (getBinding()).animate.pauseAnimation();
                        }
                    }
                } else {
                    if (status != View.INVISIBLE) {
                        getBinding().verifyAnimate.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (getBinding() != null) {
                    getBinding().pictureVerify.reset();
                    // After a failed attempt the puzzle resets and the handle snaps back to its
                    // base bounds.
                    getBinding().moveTouch.layout(baseLeft, getBinding().moveTouch.getTop(), baseRight, getBinding().moveTouch.getBottom());
                }
                if (toast != null) toast.cancel();
                report("onFailed", "verify", null);
                toast = ToastUtils.show(getContext(), 1, "未解锁成功，请重新解锁");
            }
        });
        binding.verifyAnimate.addAnimatorListener(new AnimatorListenerAdapter() {
            /**
             * <p>Notifies the end of the animation. This callback is not invoked
             * for animations with repeat count set to INFINITE.</p>
             *
             * @param _animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animator _animation) {
                // When the verify animation ends and the guide is still active, the handle is
                // reset and the guide restarts from the beginning.
                if (getBinding() != null && verified) {
                    applyProgress(0);
                    (getBinding()).animate.playAnimation();
                }
            }
        });
        margin = ScreenUtils.dp2px(10.0F);
        binding.moveTouch.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener at once means the limits come from the first layout only;
                // the zero checks also keep any values already set.
                v.removeOnLayoutChangeListener(this);
                if (getBinding() == null) return;
                if (leftLimit == 0) {
                    leftLimit = getBinding().seekBg.getLeft();
                    rightLimit = getBinding().seekBg.getRight();
                }
                if (baseLeft == 0) {
                    baseLeft = getBinding().moveTouch.getLeft();
                    baseRight = getBinding().moveTouch.getRight();
                }
            }
        });
        binding.moveTouch.setOnTouchListener(this::onDragTouch);
        binding.animate.addAnimatorUpdateListener(this::onProgressUpdate);
        binding.animate.addAnimatorListener(new AnimatorListenerAdapter() {
            /**
             * <p>Notifies the recurrence of the animation.</p>
             *
             * @param _animation The animation which was repeated.
             */
            @Override
            public void onAnimationRepeat(Animator _animation) {
                // On each repeat of the guide, the handle snaps back, so the next cycle's deltas
                // start again from progress 0.
                DramaUnlockView2.this.applyProgress(0);
            }
        });
        binding.touch.setOnTouchListener(this::onMaskTouch);
        // A non-empty button2 shows a text action button in place of the close icon.
        if (!TextUtils.isEmpty(unlockResult.button2)) {
            binding.closeText.setVisibility(View.VISIBLE);
            binding.closeText.setText(unlockResult.button2);
            binding.dialogClose.setVisibility(View.GONE);
        } else {
            binding.closeText.setVisibility(View.GONE);
            binding.dialogClose.setVisibility(View.VISIBLE);
        }
        binding.dialogClose.setOnClickListener(this::onDismissClick);
        binding.closeText.setOnClickListener(this::onActionClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is dropped last, so callbacks that fire later find null and do nothing.
        if (callback != null) callback.onPopupShow(this);
        binding = null;
    }

    private boolean onDragTouch(View v, MotionEvent e) {
        if (binding == null) return false;
        // Any touch on the handle first stops the guide and snaps the handle to its base before
        // the event is handled.
        if (binding.animate.getVisibility() != View.GONE) {
            binding.animate.setVisibility(View.GONE);
            verified = false;
            applyProgress(0);
        }
        if (toast != null) toast.cancel();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (downX == 0.0F) downX = e.getRawX();
                lastRawX = e.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastRawX 100 and raw x 112 give a diff of 12, so the handle moves 12px
                // right unless right + 12 + margin passes rightLimit. A rejected move returns
                // before lastRawX is updated, so the next move is measured from the last accepted
                // position.
                int diff = (int) (e.getRawX() - lastRawX);
                if (diff < 0 && v.getLeft() + diff < leftLimit + margin)
                    return true;
                if (diff > 0 && v.getRight() + diff + margin > rightLimit) return true;
                if (Math.abs(diff) > 0) {
                    v.layout(v.getLeft() + diff, v.getTop(), v.getRight() + diff, v.getBottom());
                    updateSliderOffset(diff);
                }
                lastRawX = e.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                lastRawX = e.getRawX();
                // Release leaves the decision to the verify view, which answers through onSuccess
                // or onFailed.
                binding.pictureVerify.onRelease();
                break;
        }
        return true;
    }

    public final void updateSliderOffset(int diff) {
        if (binding == null) return;
        // Moves the puzzle block by the same pixel offset as the handle, keeping the two in step.
        binding.pictureVerify.moveBlock(diff);
    }

    private void onProgressUpdate(ValueAnimator animation) {
        // Ignores animator frames that have no value; the others are cast to float and applied as
        // progress.
        if (animation == null || animation.getAnimatedValue() == null) return;
        applyProgress((float) animation.getAnimatedValue());
    }

    public final void applyProgress(float progress) {
        if (binding == null) return;
        // Progress 0 means reset: the handle goes back to its base bounds and the block is told to
        // move as well.
        if (progress == 0) {
            binding.moveTouch.layout(baseLeft, binding.moveTouch.getTop(), baseRight, binding.moveTouch.getBottom());
            updateSliderOffset(10086);
            lastProgress = 0;
            return;
        }
        if (sliderWidth == 0) {
            sliderWidth = binding.seekBg.getWidth();
        }
        // For example, going from lastProgress 0.2 to 0.3 passes sliderWidth and 0.1 to
        // MathUtil.scale, and the handle and block both shift by the resulting pixel count.
        int diff = (int) MathUtil.scale(sliderWidth, progress - lastProgress);
        lastProgress = progress;
        binding.moveTouch.layout(binding.moveTouch.getLeft() + diff, binding.moveTouch.getTop(), binding.moveTouch.getRight() + diff, binding.moveTouch.getBottom());
        updateSliderOffset(diff);
    }


    private DialogUnlockDrama2Binding getBinding() {
        return binding;
    }

    private boolean onMaskTouch(View v, MotionEvent e) {
        // The first touch on the mask hides it and stops the guide; returning false leaves the
        // event unconsumed so it can still reach other views.
        binding.touch.setVisibility(View.GONE);
        if (binding.animate.getVisibility() != View.GONE) {
            binding.animate.setVisibility(View.GONE);
            verified = false;
            applyProgress(0);
        }
        return false;
    }

    public void report(String event, String label, Map<String, String> options) {
        // Sends the event under this class's tag, with the current time.
        Reporter.report("DramaUnlockView2", "", 0L, TimeUtils.now(), event, label, options);
    }

    @Override
    public int getImplLayoutId() {
        // FullScreenPopupView inflates this layout, and onCreate binds it through
        // getPopupImplView.
        return R.layout.dialog_unlock_drama_2;
    }

    private void onActionClick(View v) {
        // Dismisses the popup first, then passes the result's action to the callback.
        dismiss();
        if (callback != null) callback.onItemClick(unlockResult.action);
    }

    private void onDismissClick(View v) {
        dismiss();
    }
}
