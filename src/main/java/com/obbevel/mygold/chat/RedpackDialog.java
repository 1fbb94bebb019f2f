/*
 * Shows a chat red packet in a full-screen popup, lets the user open it, and reports the result to
 * a RedpacketCallback. A message tap goes through openRedpacketMessage to fetchRedpacket, which
 * loads the packet and builds a RedpacketNewView through showRedpacketDialog. That view's onCreate
 * sets up the open control for the packet's style: a button, a drag-to-target gesture, or a shake.
 * Every gesture goes through openRedpacket3, which checks login, an optional reward ad and an
 * optional confirm popup, then calls openRedpacket2 to post the open request. The view's handled
 * flag is shared by these paths and decides whether onDismiss reports onClose, and onCreate must
 * run before any path that touches the cached control views.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.GetRedpacketRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.Message;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.OpenRedpacketRes;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import ui.click.ClickCallback;
import app.ad.AdController;
import app.ad.NativeFeedAdLoader;
import app.ad.RewardAdManager;
import app.event.LoginState;
import app.event.SessionOptions;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.sensor.ShakeDetector;
import app.util2.ApiCallback;
import app.util2.CachedAd;
import app.util2.EventBusHelper;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;

import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedpackDialog {
  /**
   * Forwards to showRedpacketDialog; fetchRedpacket uses this once the packet has loaded.
   */
  public static void showRedpacket(Activity context, String param0, GetRedpacketRes res,
                                   RedpacketCallback listener, NativeFeedAdLoader adHelper) {
    showRedpacketDialog(context, param0, res, listener, adHelper);
  }

  /**
   * Forwards to openRedpacket2 unchanged.
   */
  public static void openRedpacketInView(
      Activity context, RedpacketNewView view, GetRedpacketRes redpacket,
      RedpacketCallback listener, boolean adPlayed, NativeFeedAdLoader adHelper, int payway
  ) {
    openRedpacket2(context, view, redpacket, listener, adPlayed, adHelper, payway);
  }

  /**
   * Posts the open request with the packet id, the adPlayed flag and payway, then drives the popup
   * from the returned state. State 10 brings the open controls back, state 0 closes the popup and
   * shows the result dialog, and any other state shows the server message with every control
   * hidden. The view's layout must already be inflated, because child views are looked up by id.
   */
  public static void openRedpacket2(
      final Activity context, final RedpacketNewView redpacketView, final GetRedpacketRes redpacket,
      final RedpacketCallback listener,
      final boolean adPlayed, final NativeFeedAdLoader adHelper, int payway) {
    // Taken before the request so the state-0 branch can keep the spinner up for a minimum time.
    final long startTime = TimeUtils.now();

    NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).openRedpacket(redpacket.id, adPlayed, payway).enqueue(new ApiCallback<OpenRedpacketRes>(context) {
      @Override
      public void onResponse(Call<OpenRedpacketRes> call, Response<OpenRedpacketRes> response) {
        // An unsuccessful or empty response only shows a toast, so the controls stay as the caller
        // left them, usually with the coin spinner showing.
        if (!response.isSuccessful() || response.body() == null) {
          ToastUtils.show(context, "网络异常，请稍后再试");
          return;
        }

        OpenRedpacketRes res = response.body();
        // The listener hears the result before any view changes, so the wrapper in openRedpacket3
        // updates redpacket and handled first.
        if (listener != null) {
          listener.onResult(res.state, res.message);
        }

        // State 10 hides the spinner and shows the control for the packet's style again so the
        // user can retry, then shows the server's title and desc in a confirm popup.
        if (response.body().state == 10) {
          View openRedPacketButton = redpacketView.findViewById(R.id.open_red_packet);
          View openRedPacketButton2 = redpacketView.findViewById(R.id.open_red_packet2);
          View dragableArea = redpacketView.findViewById(R.id.dragable_area);
          View shakeOpenView = redpacketView.findViewById(R.id.shake_open);
          View coinRotateView = redpacketView.findViewById(R.id.coin_rotate);

          coinRotateView.setVisibility(View.INVISIBLE);

          // The second button comes back only when it was the one used for this attempt.
          if (payway == 1) {
            openRedPacketButton2.setVisibility(View.VISIBLE);
          }

          // Only styles 0, 1 and 2 map to a control here; for any other style every control stays
          // hidden except button 2 when payway is 1.
          if (res.style == 0) {
            openRedPacketButton.setVisibility(View.VISIBLE);
          } else if (res.style == 1) {
            dragableArea.setVisibility(View.VISIBLE);
          } else if (res.style == 2) {
            shakeOpenView.setVisibility(View.VISIBLE);
          }

          new XPopup.Builder(context).asConfirm(
              Html.fromHtml(response.body().title),
              Html.fromHtml(response.body().desc),
              null
              ).show();

          return;
        }

        if (response.body().state == 0) {
          // Dismiss no earlier than 500 ms after the request started.
          long durrationMs = TimeUtils.now() - startTime;
          // Worked example: a request that took 180 ms gives a delay of 320 ms. One that took
          // exactly 500 ms fails the check below and is posted with a delay of 0.
          long delay = Math.min(500, 500 - durrationMs);

          // dismiss() triggers onDismiss, which skips onClose because the wrapper callback has
          // already set handled for state 0.
          if (durrationMs > 500) {
            redpacketView.dismiss();
            SoundPlayer.playGoldSound(context);
            RedPacketOpenedDialog.open(context, res, listener, adHelper);
          } else {
            // Runs the same steps after the remaining delay, on the view's message queue.
            redpacketView.postDelayed(() -> {
              redpacketView.dismiss();
              SoundPlayer.playGoldSound(context);
              RedPacketOpenedDialog.open(context, res, listener, adHelper);
            }, delay);
          }
        } else {
          // Any other state: the server message goes into desc and res.more, if present, into the
          // "more" view. Every control is hidden so the packet can't be opened again from this
          // popup.
          TextView desc2 = (TextView) redpacketView.findViewById(R.id.more);
          desc2.setVisibility(View.VISIBLE);

          if (!Strings.isNullOrEmpty(res.more)) {
            desc2.setVisibility(View.VISIBLE);
            desc2.setText(res.more);
          }

          TextView desc = (TextView) redpacketView.findViewById(R.id.desc);
          View openRedPacketButton = redpacketView.findViewById(R.id.open_red_packet);
          View openRedPacketButton2 = redpacketView.findViewById(R.id.open_red_packet2);
          View dragableArea = redpacketView.findViewById(R.id.dragable_area);
          View shakeOpenView = redpacketView.findViewById(R.id.shake_open);
          View coinRotateView = redpacketView.findViewById(R.id.coin_rotate);
          openRedPacketButton.setVisibility(View.INVISIBLE);
          openRedPacketButton2.setVisibility(View.GONE);
          dragableArea.setVisibility(View.INVISIBLE);
          shakeOpenView.setVisibility(View.INVISIBLE);
          coinRotateView.setVisibility(View.INVISIBLE);

          // A null message is shown as an empty string.
          desc.setText(Strings.nullToEmpty(response.body().message));
        }
      }

      @Override
      public void onFailure(Call<OpenRedpacketRes> call, Throwable t) {
        // A transport failure only shows a toast; the spinner stays visible.
        ToastUtils.show(context, "网络异常，请稍后再试");
      }
    });
  }

  /**
   * Every analytics event from this dialog is reported under the "RedpackDialog" tag with an empty
   * string and two zeros; only the action, label and extras vary.
   */
  public static void reportEvent(String action, String label, Map<String, String> extra) {
    Reporter.report("RedpackDialog", "", 0,0, action, label, extra);
  }

  /**
   * Full-screen popup that holds the packet, the caller's listener and the feed-ad loader. The
   * control view fields stay null until onCreate looks them up.
   */
  public static class RedpacketNewView extends FullScreenPopupView {
    public String param0;
    public GetRedpacketRes redpacket;
    public RedpacketCallback listener;
    public NativeFeedAdLoader adHelper;
    public NativeFeedAdLoader.LoaderListener adListener;
    public View openRedPacketButton;
    public TextView openRedPacketButton2;
    public View dragableArea;
    public View shakeOpenView;
    public View coinRotateView;
    /**
     * True once an open request is under way or a result is being shown. False after a close tap
     * or a state-10 reply. onDismiss calls listener.onClose only while it is false.
     */
    public boolean handled = false;

    /**
     * Shows a hint toast, then the "chat" reward ad. Only the onError path below goes on to send
     * the open request, with adPlayed true and payway 0; onComplete only shows a toast.
     */
    public final void showRewardAd() {
      final Toast t = RewardAdManager.showHint((Activity) getContext());
      RewardAdManager.showAd((Activity) getContext(), "chat", new AdController.AdCallback() {
        @Override
        public void onError(String message) {
          // Swaps the controls for the spinner and sets handled, so a dismissal while the request
          // is pending does not report onClose.
          dragableArea.setVisibility(View.INVISIBLE);
          openRedPacketButton.setVisibility(View.INVISIBLE);
          openRedPacketButton2.setVisibility(View.GONE);
          shakeOpenView.setVisibility(View.INVISIBLE);
          coinRotateView.setVisibility(View.VISIBLE);
          handled = true;

          openRedpacketInView((Activity) getContext(), RedpacketNewView.this, redpacket, listener, true, adHelper, 0);
          SoundPlayer.unmute();
        }

        @Override
        public void onShow() {
          // The hint toast is removed as soon as the ad shows; onComplete removes it too.
          t.cancel();

          if (listener != null) {
            listener.onAdShow();
          }
        }

        @Override
        public void onComplete(boolean isEnd) {
          t.cancel();
          // The isEnd flag only chooses which of two long toasts to show.
          if (!isEnd) {
            ToastUtils.showLong(getContext(), "广告还没有准备好，请稍后再试");
          } else {
            ToastUtils.showLong(getContext(), "广告播放完成才能获得奖励哦");
          }
        }
      });
    }

    /**
     * Only stores its arguments; the views are looked up in onCreate.
     */
    public RedpacketNewView(@NonNull Activity context, String param0, final GetRedpacketRes redpacket, RedpacketCallback listener,
                            NativeFeedAdLoader adHelper) {
      super(context);
      this.param0 = param0;
      this.redpacket  = redpacket;
      this.listener = listener;
      this.adHelper = adHelper;
    }

    /**
     * Reports the ok tap, then starts the reward ad.
     */
    private void onRewardAdRequested() {
      reportEvent("OnOkButton", "requireAd", null);
      showRewardAd();
    }

    /**
     * Runs after the user confirms the payway-1 popup: it swaps the controls for the spinner and
     * sends the request with adPlayed false.
     */
    private void openAfterHpConfirm(final RedpacketCallback callback, final int payway) {
      reportEvent("OnOkButton", "requireAd", null);

      shakeOpenView.setVisibility(View.INVISIBLE);
      dragableArea.setVisibility(View.INVISIBLE);
      openRedPacketButton.setVisibility(View.INVISIBLE);
      openRedPacketButton2.setVisibility(View.GONE);
      coinRotateView.setVisibility(View.VISIBLE);

      openRedpacketInView((Activity) getContext(), RedpacketNewView.this, redpacket, callback, false, adHelper, payway);
    }

    /**
     * Single entry point for every open gesture, login retry and button tap. The steps run in
     * order: login check, ad gate for payway 0, listener wrapper, setting handled, the optional
     * payway-1 confirm, and finally the request.
     */
    public final void openRedpacket3(int payway) {
        // Without a base login it only posts SessionOptions(false). onCreate has registered this
        // view on the event bus in that case, so onMessageEvent retries with payway 0 after login.
        if (!AppServer.hasBaseLogged()) {
          EventBus.getDefault().post(new SessionOptions(false));
          return;
        }

        // The ad gate applies only to payway 0. A confirm popup is shown when both requireAdTitle
        // and requireAdMessage are set; otherwise the ad starts at once. Empty button labels fall
        // back to the built-in defaults.
        if (payway == 0 && redpacket.requireAd) {
          if (!Strings.isNullOrEmpty(redpacket.requireAdTitle) && !Strings.isNullOrEmpty(redpacket.requireAdMessage)) {
            new XPopup.Builder(getContext()).asConfirm(
                Html.fromHtml(redpacket.requireAdTitle),
                Html.fromHtml(redpacket.requireAdMessage),
                !Strings.isNullOrEmpty(redpacket.requireAdCancel) ? redpacket.requireAdCancel : "放弃",
                !Strings.isNullOrEmpty(redpacket.requireAdOk) ? redpacket.requireAdOk: "领取",
                () -> {
                  onRewardAdRequested();
                },
                () -> {
                  reportEvent("OnCancelButton", "requireAd", null);
                }, false, 0);
          } else {
            showRewardAd();
          }

          return;
        }

        // State 10 clears handled and is not forwarded to the caller. State 0 sets handled. Every
        // other state is copied into redpacket.state and redpacket.message and then forwarded.
        RedpacketCallback callback = new RedpacketCallback() {
          @Override
          public void onResult(final int state, final String message) {
            if (state == 10) {
              handled = false;
              return;
            }

            if (state == 0) {
              handled = true;
            }

            redpacket.state = state;
            redpacket.message = message;

            if (listener != null) {
              listener.onResult(state, message);
            }
          }

          @Override
          public void onAdShow() {
            if (listener != null) {
              listener.onAdShow();
            }
          }

          @Override
          public void onClose() {
            if (listener != null) {
              listener.onClose();
            }
          }
        };

        // Set before the request is sent, so a dismissal during the request skips onClose.
        handled = true;

        // The payway-1 confirm appears only when useHpTitle is set; a null useHpMessage is shown
        // as empty text.
        if (payway == 1 && !Strings.isNullOrEmpty(redpacket.useHpTitle)) {
          new XPopup.Builder(getContext()).asConfirm(
              Html.fromHtml(redpacket.useHpTitle),
              Html.fromHtml(Strings.nullToEmpty(redpacket.useHpMessage)),
              !Strings.isNullOrEmpty(redpacket.useHpCancel) ? redpacket.useHpCancel : "放弃",
              !Strings.isNullOrEmpty(redpacket.useHpOk) ? redpacket.useHpOk: "领取",
              () -> {
                openAfterHpConfirm(callback, payway);
              },
              () -> {
                reportEvent("OnCancelButton", "requireAd", null);

              }, false, 0);
        } else {

          // Controls are swapped for the spinner before the request; openRedpacket2 restores or
          // hides them once the reply arrives.
          shakeOpenView.setVisibility(View.INVISIBLE);
          dragableArea.setVisibility(View.INVISIBLE);
          openRedPacketButton.setVisibility(View.INVISIBLE);
          openRedPacketButton2.setVisibility(View.GONE);
          coinRotateView.setVisibility(View.VISIBLE);

          openRedpacketInView((Activity) getContext(), RedpacketNewView.this, redpacket, callback, false, adHelper, payway);
        }
    }

    /**
     * Caches the control views, fills the ad container, wires the click handlers, then lays out
     * the popup from redpacket.state: state 0 shows the control for the style, any other state
     * shows the stored result.
     */
    @Override
    public void onCreate() {
      super.onCreate();

      openRedPacketButton = findViewById(R.id.open_red_packet);
      openRedPacketButton2 = (TextView) findViewById(R.id.open_red_packet2);
      dragableArea = findViewById(R.id.dragable_area);
      shakeOpenView = findViewById(R.id.shake_open);

      ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container);
      // A cached ad is shown at once. Otherwise a listener adds the next ad that arrives, checked
      // with isShow() first; onDismiss detaches it.
      if (adContainer != null && adHelper != null) {
        adHelper.load((Activity) getContext());
        CachedAd ad = adHelper.pollAd();
        if (ad != null) {
          // An ad that is already cached fills the container's width. One that arrives later
          // through the listener only wraps its content.
          ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          adContainer.addView(ad.view, layoutParams);
        } else {
          adListener = new NativeFeedAdLoader.LoaderListener() {
            @Override
            public void onAdCached(NativeFeedAdLoader ad) {
              if (isShow()) {
                CachedAd ad2 = adHelper.pollAd();
                if (ad2 != null) {
                  ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                      ViewGroup.LayoutParams.WRAP_CONTENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT);
                  adContainer.addView(ad2.view, layoutParams);
                }
              }
            }
          };
          adHelper.setListener(adListener);
        }
      } else if (adContainer != null) {
        // Without an ad loader the container gets a time-based height of (now % 15) * 10 + 100 dp,
        // between 100 and 240 dp. For example, a remainder of 7 gives 170 dp before the
        // dp-to-pixel conversion.
        int hh = (int)(TimeUtils.now() % 15) * 10 + 100;
        hh = ScreenUtils.dp2px(getContext(), hh);
        adContainer.getLayoutParams().height = hh;
        adContainer.requestLayout();
      }

      adContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          reportEvent("clickeBottomArea", RedpackDialog.class.getSimpleName(), null);
        }
      });

      findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          reportEvent("clickeMainArea", RedpackDialog.class.getSimpleName(), null);
        }
      });

      findViewById(R.id.outer).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The outer area and the close button both clear handled before dismissing, so onDismiss
          // reports onClose.
          handled = false;
          dismiss();
        }
      });

      findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          handled = false;
          dismiss();
        }
      });

      coinRotateView = findViewById(R.id.coin_rotate);

      ImageView avatar = (ImageView) findViewById(R.id.avatar);
      // The avatar loads through Picasso only when a URL is present; otherwise the layout's
      // default image stays.
      if (!Strings.isNullOrEmpty(redpacket.avatar)) {
        NetworkConfig.getPicasso().load(redpacket.avatar).into(avatar);
      }

      ((TextView)findViewById(R.id.title)).setText(Strings.nullToEmpty(redpacket.title));
      TextView desc = (TextView) findViewById(R.id.desc);
      TextView desc2 = (TextView) findViewById(R.id.more);

      if (redpacket.state == 0) {
        // State 0 shows desc and, when present, the "more" text, hides the spinner, then chooses
        // controls by style below.
        desc.setText(Strings.nullToEmpty(redpacket.desc));

        coinRotateView.setVisibility(View.INVISIBLE);
        if (!Strings.isNullOrEmpty(redpacket.more)) {
          desc2.setVisibility(View.VISIBLE);
          desc2.setText(redpacket.more);
        }

        // Styles 2 and 3 both open on a shake. The other controls are hidden and button 2 is shown
        // only when button2 text exists. The detector is stopped, then given the listener, then
        // started.
        if (redpacket.style == 2 || redpacket.style == 3) {
          dragableArea.setVisibility(View.GONE);
          openRedPacketButton.setVisibility(View.GONE);
          openRedPacketButton2.setVisibility(View.GONE);
          shakeOpenView.setVisibility(View.VISIBLE);

          if (Strings.isNullOrEmpty(redpacket.button2)) {
            openRedPacketButton2.setVisibility(View.GONE);
          } else {
            openRedPacketButton2.setVisibility(View.VISIBLE);
            openRedPacketButton2.setText(redpacket.button2);
          }

          ShakeDetector.stop();
          ShakeDetector.listen(getContext(), new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
              // Stopping on the first shake means a single shake is acted on.
              ShakeDetector.stop();

              try {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                  vibrator.vibrate(100);
                }
              } catch (Exception err) {
                err.printStackTrace();
              }

              // The view changes and the open call are posted to the view's queue instead of
              // running inside the shake callback.
              RedpacketNewView.this.post(()-> {
                reportEvent("OnShake", RedpackDialog.class.getSimpleName(), null);
                shakeOpenView.setVisibility(View.INVISIBLE);
                openRedPacketButton.setVisibility(View.VISIBLE);

                if (Strings.isNullOrEmpty(redpacket.button2)) {
                  openRedPacketButton2.setVisibility(View.GONE);
                } else {
                  openRedPacketButton2.setVisibility(View.VISIBLE);
                  openRedPacketButton2.setText(redpacket.button2);
                }

                // Unless the login or ad gate returns first, openRedpacket3 at once replaces the
                // button just shown with the spinner.
                openRedpacket3(0);
              });
            }
          });
          ShakeDetector.start();
        }

        if (redpacket.style == 3) {
          // Style 3 also lets a tap on the shake hint open the packet; the detector is stopped
          // first so a later shake cannot open it a second time.
          shakeOpenView.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
              ShakeDetector.stop();
              openRedpacket3(0);
            }
          });
        }

        if (redpacket.style == 1) {
          final View dragTarget = findViewById(R.id.dragTarget);
          final View dragEnd = findViewById(R.id.dragEnd);
          final View fingerView = findViewById(R.id.finger);
          View rotation1 = findViewById(R.id.rotation1);

          // nextInt(160) gives 0 to 159, so the tilt ranges from -80 to 79 degrees; a draw of 30
          // gives -50. The same angle is applied to the rotation view and the finger hint.
          float rotate = new Random().nextInt(160) - 80;
          rotation1.setRotation(rotate);
          fingerView.setRotation(rotate);

          shakeOpenView.setVisibility(View.INVISIBLE);
          openRedPacketButton.setVisibility(View.INVISIBLE);
          openRedPacketButton2.setVisibility(View.GONE);
          dragableArea.setVisibility(View.VISIBLE);

          if (Strings.isNullOrEmpty(redpacket.button2)) {
            openRedPacketButton2.setVisibility(View.GONE);
          } else {
            openRedPacketButton2.setVisibility(View.VISIBLE);
            openRedPacketButton2.setText(redpacket.button2);
          }

          // Drags the button by laying it out again on every move. The anonymous class keeps the
          // down point, the hit flag and the button's original bounds between events.
          findViewById(R.id.dragable_btn).setOnTouchListener(new View.OnTouchListener() {
            int downX;
            int downY;
            boolean dragHit;
            int origTop;
            int origBottom;
            int origLeft;
            int origRight;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
              int action = event.getAction();
              int x = (int) event.getX();
              int y = (int) event.getY();
              switch(action) {
                case MotionEvent.ACTION_DOWN:
                  fingerView.setVisibility(View.INVISIBLE);
                  origLeft = v.getLeft();
                  origRight = v.getRight();
                  origTop = v.getTop();
                  origBottom = v.getBottom();
                  downX = x;
                  downY = y;
                  break;

                case MotionEvent.ACTION_MOVE:
                  // Event coordinates are relative to v, and v moves by each delta, so each delta
                  // is incremental. For example, a down at (20,30) followed by a move to (35,30)
                  // shifts v 15 px right, after which the same finger position reads (20,30)
                  // again.
                  int movedX = x - downX;
                  int movedY = y - downY;
                  v.layout(v.getLeft() + movedX, v.getTop() + movedY,
                      v.getRight() + movedX, v.getBottom() + movedY);

                  int[] loc1 = new int[2];
                  v.getLocationInWindow(loc1);
                  float x11 = loc1[0];
                  float y11 = loc1[1];
                  float x21 = x11 + v.getWidth();
                  float y21 = y11 + v.getHeight();

                  int[] loc2 = new int[2];
                  dragTarget.getLocationInWindow(loc2);
                  float x12 = loc2[0];
                  float y12 = loc2[1];

                  // A hit means the target's top-left corner lies inside the dragged button.
                  if (!(x12 > x11 && x12 <= x21 && y12 >= y11 && y12 <= y21)) {
                    // Leaving the target after a hit clears the flag and fades dragEnd out over
                    // 200 ms.
                    if (dragHit) {
                      dragHit = false;
                      dragEnd.setAlpha(1.0f);
                      dragEnd.animate().alpha(0.0f).setDuration(200).start();
                    }
                    break;
                  }

                  // Entering the target fades dragEnd in and vibrates for 50 ms, once per entry.
                  if (!dragHit) {
                    dragHit = true;
                    dragEnd.animate().alpha(1.0f).setDuration(200).start();
                    try {
                      Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                      if (vibrator != null) {
                        vibrator.vibrate(50);
                      }
                    } catch (Exception err) {
                      err.printStackTrace();
                    }
                  }
                  break;

                case MotionEvent.ACTION_CANCEL:
                // Up and cancel are handled the same way: the button snaps back to the bounds
                // saved on down, and a hit opens the packet with payway 0.
                case MotionEvent.ACTION_UP:
                  fingerView.setVisibility(View.VISIBLE);
                  v.layout(origLeft, origTop, origRight, origBottom);

                  if (dragHit) {
                    reportEvent("OnDragEndOk", RedpackDialog.class.getSimpleName(), null);
                    dragHit = false;
                    openRedpacket3(0);
                  } else {
                    reportEvent("OnDragEndFailed", RedpackDialog.class.getSimpleName(), null);

                  }
                  break;
              }
              // Consuming every event keeps the move and up events coming to this listener.
              return true;
            }
          });
        }

        // Style 0 uses the plain open button, with button 2 shown when its text is set.
        if (redpacket.style == 0) {
          shakeOpenView.setVisibility(View.GONE);
          dragableArea.setVisibility(View.GONE);
          openRedPacketButton.setVisibility(View.VISIBLE);

          if (Strings.isNullOrEmpty(redpacket.button2)) {
            openRedPacketButton2.setVisibility(View.GONE);
          } else {
            openRedPacketButton2.setVisibility(View.VISIBLE);
            openRedPacketButton2.setText(redpacket.button2);
          }
        }
      } else {
        // A packet whose state is not 0 shows its stored message. Tapping the "more" view sets
        // handled, so onDismiss skips onClose, then opens the result dialog with the stored
        // packet. The listener receives the stored state and message at once.
        desc2.setVisibility(View.VISIBLE);
        desc2.setOnClickListener(new ClickCallback() {
          @Override
          public void onClicked(View v2) {
            handled = true;
            dismiss();
            RedPacketOpenedDialog.open((Activity) getContext(), redpacket, listener, adHelper);
          }
        });

        dragableArea.setVisibility(View.INVISIBLE);
        shakeOpenView.setVisibility(View.INVISIBLE);
        openRedPacketButton.setVisibility(View.INVISIBLE);
          openRedPacketButton2.setVisibility(View.GONE);
        coinRotateView.setVisibility(View.INVISIBLE);

        desc.setText(Strings.nullToEmpty(redpacket.message));

        if (listener != null) {
          listener.onResult(redpacket.state, redpacket.message);
        }
      }

      // Both buttons go through openRedpacket3; the first uses payway 0 and the second uses payway
      // 1.
      openRedPacketButton.setOnClickListener(new ClickCallback() {
        @Override
        public void onClicked(View v) {
          openRedpacket3(0);
        }
      });

      openRedPacketButton2.setOnClickListener(new ClickCallback() {
        @Override
        public void onClicked(View v) {
          openRedpacket3(1);
        }
      });

      // The view registers on the event bus only when not logged in, so the login event can
      // trigger a retry; onDismiss unregisters in every case.
      if (!AppServer.hasBaseLogged()) {
        EventBusHelper.register(this);
      }
    }

    @Override
    public int getImplLayoutId() {
      return R.layout.redpacket_new;
    }

    @Override
    public void onDismiss() {
      // Stops the shake detector, unregisters from the bus, detaches this popup's ad listener and
      // starts a new ad load, then reports onClose only while handled is false.
      ShakeDetector.stop();
      EventBusHelper.unregister(RedpacketNewView.this);
      if (adHelper != null) {
        adHelper.setListener(null);
        adHelper.load((Activity) getContext());
      }
      if (listener != null && !handled) {
        listener.onClose();
      }
    }

    /**
     * Runs on the main thread. After login it retries with payway 0, whichever button was pressed
     * before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState state) {
      if (state.isLoggedIn()) {
        openRedpacket3(0);
      }
    }
  }

  /**
   * Shows a loading popup and requests the packet, using the reward-ad unit id from the app
   * config; every path dismisses the loading popup. State 0 with action "vad" only dismisses it.
   * Any other state-0 reply preloads the reward ad and shows the popup. A nonzero state shows the
   * popup without a preload, and the view then renders the stored message.
   */
  public static void fetchRedpacket(
      final Activity context, final String param0,
      final RedpacketCallback listener, final NativeFeedAdLoader adHelper) {

    final BasePopupView popupView = new XPopup.Builder(context).asLoading().show();

    String unitId = RewardAdManager.getAdId(AppServer.getConfig(context).mRewardAd);
    // The request sends param0, false, the unit id and two empty strings.
    NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getRedpacket(param0, false, unitId, "", "").enqueue(new ApiCallback<ChatsServiceBackend.GetRedpacketRes>(context) {
      @Override
      public void onResponse(Call<GetRedpacketRes> call, Response<GetRedpacketRes> response) {
        GetRedpacketRes redpacket = response.body();
        if (!response.isSuccessful() || redpacket == null) {
          popupView.dismiss();

          ToastUtils.show(context, "网络异常请稍后再试");
          return;
        }

        if (redpacket.state == 0) {
          if ("vad".equals(redpacket.action)) {
            popupView.dismiss();
          } else {
            popupView.dismiss();

            RewardAdManager.preload(context);
            showRedpacket(context, param0, response.body(), listener, adHelper);
          }
        } else {
          popupView.dismiss();

          showRedpacket(context, param0, redpacket, listener, adHelper);
        }
      }

      @Override
      public void onFailure(Call<GetRedpacketRes> call, Throwable t) {
        ToastUtils.show(context, "网络异常请稍后再试");
        popupView.dismiss();
      }
    });
  }

  /**
   * onResult receives the server state and message; onClose runs when the popup is dismissed while
   * handled is false; onAdShow runs when the reward ad appears.
   */
  public interface RedpacketCallback {
    void onResult(int state, String message);
    void onClose();
    void onAdShow();
  }

  public static void showRedpacketDialog(Activity context, String param0, final GetRedpacketRes redpacket,
                                          RedpacketCallback listener, NativeFeedAdLoader adHelper) {
    // No animation, a shadow background and dismissal on an outside touch. An outside touch goes
    // through onDismiss like the close button.
    new XPopup.Builder(context)
        .dismissOnTouchOutside(true)
        .hasShadowBg(true)
        .popupAnimation(PopupAnimation.NoAnimation)
        .asCustom(new RedpacketNewView(context, param0, redpacket, listener, adHelper)).show();
  }

  public static void openRedpacketMessage(AppCompatActivity context, Message msg,
                                          final RedpacketCallback listener, NativeFeedAdLoader adHelper) {
    // Stores the message's room type, room id, offset and sender as ad info. Guava's ImmutableMap
    // rejects null values, so every string is null-guarded and the offset is turned into a string.
    // The packet is then fetched with msg.param0.
    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(msg.roomType),
        "roomId", Strings.nullToEmpty(msg.roomId),
        "msgId", "" + msg.offset,
        "msgUid", Strings.nullToEmpty(msg.from)));
    fetchRedpacket(context, msg.param0, listener, adHelper);
  }
}
