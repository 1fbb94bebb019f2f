/*
 * Binds the views of an AnswerVideoFragment's layout to the fragment's fields and routes their
 * clicks to the fragment's onClick. The constructor looks up each required id in the source view,
 * casts the view to the field's type and stores it on the target. Each clickable view is also kept
 * in a field here and gets a DebouncingOnClickListener that forwards to target.onClick. unbind
 * undoes both steps: it nulls the fragment's view fields and detaches every listener it set. A
 * second unbind throws IllegalStateException.
 */
package com.obbevel.kdvideo.answer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.view.AnswerSuccessAnimateView;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.mygold.view.BubbleLayout;
import com.obbevel.mygold.view.CountdownTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

public class AnswerVideoFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled; set to null by unbind, which is how a repeated unbind is detected.
   */
  public AnswerVideoFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the fragment's own field holds the
   * same view, cast to its type.
   */
  public View imgSwitchBarrageView;

  /**
   * Same purpose as the other *View fields: a handle for detaching the click listener in unbind.
   */
  public View imgUserHeadView;

  /**
   * Bubble layout for the answer-progress tips, kept for listener removal.
   */
  public View blAnswerProgressTipsView;

  /**
   * The countdown text view, kept for listener removal.
   */
  public View tvProgressTipsView;

  /**
   * The answer-progress Lottie view, kept for listener removal.
   */
  public View imgAnswerProgressView;

  /**
   * The red background row, kept for listener removal.
   */
  public View llRedBgView;

  /**
   * The progress-complete Lottie view, kept for listener removal.
   */
  public View imgAnswerProgressCompleteView;

  /**
   * The progress bar, kept for listener removal; it also takes clicks.
   */
  public View answerProgressBarView;

  /**
   * The daily-withdraw Lottie view, kept for listener removal.
   */
  public View imgDayWithdrawView;

  /**
   * The day-task progress text, kept for listener removal.
   */
  public View tvBtDayTaskProgressView;

  /**
   * The day-task button text, kept for listener removal.
   */
  public View tvBtDayTaskView;

  /**
   * The answer-progress container, kept for listener removal.
   */
  public View clAnswerProgressView;

  /**
   * tv_progress_withdraw is looked up only for its click listener and goes into no fragment field,
   * so this is the binding's only reference to it.
   */
  public View tvProgressWithdrawView;

  @UiThread
  public AnswerVideoFragment_ViewBinding(final AnswerVideoFragment target, View source) {
    this.target = target;

    // Views without a click handler are found and cast in a single call.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.videoMainView, "field 'contentView'", NativeVideoMainView.class);
    // Reused for each clickable view. It is fetched uncast so it can be cast into the fragment
    // field and also kept in a field of this binding for unbind.
    View view;
    // The description names both the field and onClick because both depend on this id existing.
    view = Utils.findRequiredView(source, R.id.img_switch_barrage, "field 'imgSwitchBarrage' and method 'onClick'");
    target.imgSwitchBarrage = Utils.castView(view, R.id.img_switch_barrage, "field 'imgSwitchBarrage'", LoadImageView.class);
    imgSwitchBarrageView = view;
    // DebouncingOnClickListener ignores further clicks until a reset it posts to the main thread
    // has run, so a rapid double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // All clickable views share one handler, so target.onClick must tell them apart by the
        // view it is passed, for example by its id.
        target.onClick(view);
      }
    });
    target.answerSuccessAnimateView = Utils.findRequiredViewAsType(source, R.id.answerSuccessAnimateView, "field 'answerSuccessAnimateView'", AnswerSuccessAnimateView.class);
    target.imgRed = Utils.findRequiredViewAsType(source, R.id.img_red, "field 'imgRed'", LoadImageView.class);
    target.imgGuideScroll = Utils.findRequiredViewAsType(source, R.id.img_guide_scroll, "field 'imgGuideScroll'", LottieAnimationView.class);
    target.tvCash = Utils.findRequiredViewAsType(source, R.id.tv_cash, "field 'tvCash'", TextView.class);
    target.tvCorrectNum = Utils.findRequiredViewAsType(source, R.id.tv_correct_num, "field 'tvCorrectNum'", TextView.class);
    // The user avatar is bound the same way: cast into the fragment field, kept here, and routed
    // to onClick.
    view = Utils.findRequiredView(source, R.id.img_user_head, "field 'imgUserHead' and method 'onClick'");
    target.imgUserHead = Utils.castView(view, R.id.img_user_head, "field 'imgUserHead'", LoadImageView.class);
    imgUserHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.blWithdrawTipsContent = Utils.findRequiredViewAsType(source, R.id.bl_withdraw_tips_content, "field 'blWithdrawTipsContent'", BubbleLayout.class);
    target.tvWithdrawTips = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_tips, "field 'tvWithdrawTips'", TextView.class);
    // The tips bubble itself is clickable, not just its text.
    view = Utils.findRequiredView(source, R.id.bl_answer_progress_tips_content, "field 'blAnswerProgressTipsContent' and method 'onClick'");
    target.blAnswerProgressTipsContent = Utils.castView(view, R.id.bl_answer_progress_tips_content, "field 'blAnswerProgressTipsContent'", BubbleLayout.class);
    blAnswerProgressTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.tvAnswerProgressPopTips = Utils.findRequiredViewAsType(source, R.id.tv_answer_progress_tips, "field 'tvAnswerProgressPopTips'", TextView.class);
    // Cast to CountdownTextView, so the fragment can start countdowns on it; clicks are routed to
    // onClick.
    view = Utils.findRequiredView(source, R.id.tv_progress_tips, "field 'tvProgressTips' and method 'onClick'");
    target.tvProgressTips = Utils.castView(view, R.id.tv_progress_tips, "field 'tvProgressTips'", CountdownTextView.class);
    tvProgressTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.tvAnswerProgressDetail = Utils.findRequiredViewAsType(source, R.id.tv_answer_progress_detail, "field 'tvAnswerProgressDetail'", TextView.class);
    // Lottie animation views can take clicks like any other view.
    view = Utils.findRequiredView(source, R.id.img_answer_progress, "field 'imgAnswerProgress' and method 'onClick'");
    target.imgAnswerProgress = Utils.castView(view, R.id.img_answer_progress, "field 'imgAnswerProgress'", LottieAnimationView.class);
    imgAnswerProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // A LinearLayout container is clickable here, so a tap anywhere inside it reaches onClick.
    view = Utils.findRequiredView(source, R.id.ll_red_bg, "field 'llRedBg' and method 'onClick'");
    target.llRedBg = Utils.castView(view, R.id.ll_red_bg, "field 'llRedBg'", LinearLayout.class);
    llRedBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.tvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'tvGrade'", TextView.class);
    // The completed-progress animation sits under its own id with its own listener, separate from
    // img_answer_progress.
    view = Utils.findRequiredView(source, R.id.img_answer_progress_complete, "field 'imgAnswerProgressComplete' and method 'onClick'");
    target.imgAnswerProgressComplete = Utils.castView(view, R.id.img_answer_progress_complete, "field 'imgAnswerProgressComplete'", LottieAnimationView.class);
    imgAnswerProgressCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The ProgressBar receives a click listener so a tap on the bar reaches onClick.
    view = Utils.findRequiredView(source, R.id.answer_progress_bar, "field 'answerProgressBar' and method 'onClick'");
    target.answerProgressBar = Utils.castView(view, R.id.answer_progress_bar, "field 'answerProgressBar'", ProgressBar.class);
    answerProgressBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The daily-withdraw animation is bound with the same cast, keep and listen steps.
    view = Utils.findRequiredView(source, R.id.img_day_withdraw, "field 'imgDayWithdraw' and method 'onClick'");
    target.imgDayWithdraw = Utils.castView(view, R.id.img_day_withdraw, "field 'imgDayWithdraw'", LottieAnimationView.class);
    imgDayWithdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The progress text and the button text of the day task each get their own listener.
    view = Utils.findRequiredView(source, R.id.tv_bt_day_task_progress, "field 'tvBtDayTaskProgress' and method 'onClick'");
    target.tvBtDayTaskProgress = Utils.castView(view, R.id.tv_bt_day_task_progress, "field 'tvBtDayTaskProgress'", TextView.class);
    tvBtDayTaskProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bt_day_task, "field 'tvBtDayTask' and method 'onClick'");
    target.tvBtDayTask = Utils.castView(view, R.id.tv_bt_day_task, "field 'tvBtDayTask'", TextView.class);
    tvBtDayTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // Two SimpleBarrageView instances from this package, which need no import, are bound with no
    // click handling.
    target.barrage1 = Utils.findRequiredViewAsType(source, R.id.barrage_1, "field 'barrage1'", SimpleBarrageView.class);
    target.barrage2 = Utils.findRequiredViewAsType(source, R.id.barrage_2, "field 'barrage2'", SimpleBarrageView.class);
    target.clDayTask = Utils.findRequiredViewAsType(source, R.id.cl_day_task, "field 'clDayTask'", ConstraintLayout.class);
    // The answer-progress ConstraintLayout container is also clickable, in addition to the child
    // views inside it that are bound above.
    view = Utils.findRequiredView(source, R.id.cl_answer_progress, "field 'clAnswerProgress' and method 'onClick'");
    target.clAnswerProgress = Utils.castView(view, R.id.cl_answer_progress, "field 'clAnswerProgress'", ConstraintLayout.class);
    clAnswerProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The description names only the method, because this view is never stored in a fragment
    // field.
    view = Utils.findRequiredView(source, R.id.tv_progress_withdraw, "method 'onClick'");
    tvProgressWithdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because this.target is nulled before the fields are cleared through
    // it.
    AnswerVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only views that the constructor stored on the target are nulled. tv_progress_withdraw never
    // had a field.
    target.contentView = null;
    target.imgSwitchBarrage = null;
    target.answerSuccessAnimateView = null;
    target.imgRed = null;
    target.imgGuideScroll = null;
    target.tvCash = null;
    target.tvCorrectNum = null;
    target.imgUserHead = null;
    target.blWithdrawTipsContent = null;
    target.tvWithdrawTips = null;
    target.blAnswerProgressTipsContent = null;
    target.tvAnswerProgressPopTips = null;
    target.tvProgressTips = null;
    target.tvAnswerProgressDetail = null;
    target.imgAnswerProgress = null;
    target.llRedBg = null;
    target.tvGrade = null;
    target.imgAnswerProgressComplete = null;
    target.answerProgressBar = null;
    target.imgDayWithdraw = null;
    target.tvBtDayTaskProgress = null;
    target.tvBtDayTask = null;
    target.barrage1 = null;
    target.barrage2 = null;
    target.clDayTask = null;
    target.clAnswerProgress = null;

    // Removing the listener breaks the link from the view to the fragment, and dropping this
    // binding's reference releases the view.
    imgSwitchBarrageView.setOnClickListener(null);
    imgSwitchBarrageView = null;
    imgUserHeadView.setOnClickListener(null);
    imgUserHeadView = null;
    blAnswerProgressTipsView.setOnClickListener(null);
    blAnswerProgressTipsView = null;
    tvProgressTipsView.setOnClickListener(null);
    tvProgressTipsView = null;
    imgAnswerProgressView.setOnClickListener(null);
    imgAnswerProgressView = null;
    llRedBgView.setOnClickListener(null);
    llRedBgView = null;
    imgAnswerProgressCompleteView.setOnClickListener(null);
    imgAnswerProgressCompleteView = null;
    answerProgressBarView.setOnClickListener(null);
    answerProgressBarView = null;
    imgDayWithdrawView.setOnClickListener(null);
    imgDayWithdrawView = null;
    tvBtDayTaskProgressView.setOnClickListener(null);
    tvBtDayTaskProgressView = null;
    tvBtDayTaskView.setOnClickListener(null);
    tvBtDayTaskView = null;
    clAnswerProgressView.setOnClickListener(null);
    clAnswerProgressView = null;
    tvProgressWithdrawView.setOnClickListener(null);
    tvProgressWithdrawView = null;
  }
}
