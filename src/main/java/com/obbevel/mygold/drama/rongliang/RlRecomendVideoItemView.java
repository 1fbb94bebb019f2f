package com.obbevel.mygold.drama.rongliang;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.obbevel.mygold.databinding.ItemRlRecommendVideoBinding;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import f.h.a.a.b3;
import f.h.a.a.c3;
import f.h.a.a.c4;
import f.h.a.a.d4;
import f.h.a.a.k3;
import f.h.a.a.m3;
import f.h.a.a.n2;
import f.h.a.a.n3;
import f.h.a.a.o3;
import f.h.a.a.q2;
import f.h.a.a.q4.e_2;
import f.h.a.a.r4.a0;
import f.h.a.a.v4.z;
import f.h.b.a.u;
import f.h.b.b.q0;
import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import app.video.VideoPreloader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import m.b.a.c_2;

// 相关推荐
public class RlRecomendVideoItemView extends ConstraintLayout implements View.OnClickListener {
  /**
   * All child views come from this binding, which initViews creates in the constructor.
   */
  public ItemRlRecommendVideoBinding binding;
  public boolean needsRestart;
  public boolean needsReload;
  public Uri videoUri;
  public q2 player;
  public int position = 0;
  public DramaItem videoInfo = new DramaItem();

  public int getPosition() {
    return position;
  }

  public DramaListener videoPlayListener;

  public RlRecomendVideoItemView(Context context) {
    this(context, null);
  }

  public RlRecomendVideoItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RlRecomendVideoItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }


  @Override
  public void onClick(View v) {
    if (!AppServer.hasBaseLogged()) {
      c_2.c().l(new SessionOptions(false));
    }
  }

  /**
   * Same player setup as the full item, plus episode count, description and an estimated reward
   * line.
   */
  public void bind(List<q2> players, DramaItem videoInfo, int position, boolean autoplay) {
    // Created once per view and added to the caller's list. Later binds reuse it.
    if (player == null) {
      player = new q2.b_2(getContext()).a();
      players.add(player);
      binding.video.setPlayer(player);
      player.N(new n3.d_2() {
        @Override
        public void V(int reason) {
          o3.t(this, reason);
        }

        @Override
        public void X(boolean isLoading) {
          o3.g(this, isLoading);
        }

        @Override
        public void U(k3 error) {
          o3.r(this, error);
        }

        @Override
        public void Z() {
          o3.x(this);
        }

        @Override
        public void G(int playbackState) {
          o3.o(this, playbackState);
          // 4: playback ended
          if (playbackState == 4) {
            notifyPlaybackEnded();
          }
        }

        @Override
        public void a0(k3 error) {
          o3.q(this, error);
        }

        @Override
        public void S(a0 trackSelections) {
          o3.C(this, trackSelections);
        }

        @Override
        public void i(List cues) {
          o3.c(this, cues);
        }

        @Override
        public void T(int width, int height) {
          o3.A(this, width, height);
        }

        @Override
        public void B(boolean isPlaying) {
          o3.i(this, isPlaying);
        }

        @Override
        public void K(c3 mediaMetadata) {
          o3.k(this, mediaMetadata);
        }

        @Override
        public void z(n3.e_2 oldPosition, n3.e_2 newPosition, int reason) {
          o3.u(this, oldPosition, newPosition, reason);
        }

        @Override
        public void f0(b3 mediaItem, int reason) {
          o3.j(this, mediaItem, reason);
        }

        @Override
        public void o(m3 playbackParameters) {
          o3.n(this, playbackParameters);
        }

        @Override
        public void A(int state) {
          o3.p(this, state);
        }

        @Override
        public void h0(boolean isPlaying, int s) {
          o3.m(this, isPlaying, s);
        }

        @Override
        public void n0(boolean isPlaying) {
          o3.h(this, isPlaying);

          // A false isPlaying fires onDramaFinished on pause and stop too, not only at the end.
          if (isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaUnlocked(RlRecomendVideoItemView.this.videoInfo);
          } else if (!isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaFinished(RlRecomendVideoItemView.this.videoInfo);
          }
        }

        @Override
        public void P() {
          o3.v(this);

          // Deferred with post so reportView runs after this callback returns.
          post(this::reportFromPlayer);
        }

        @Override
        public void r(e_2 cueGroup) {
          o3.b(this, cueGroup);
        }

        @Override
        public void D(n3.b_2 events) {
          o3.a(this, events);
        }

        @Override
        public void L(boolean shuffleModeEnabled) {
          o3.y(this, shuffleModeEnabled);
        }

        @Override
        public void I(n2 error) {
          o3.d(this, error);
        }

        @Override
        public void c0(n3 player, n3.c_2 events) {
          o3.f(this, player, events);
        }

        @Override
        public void a(boolean enabled) {
          o3.z(this, enabled);
        }

        @Override
        public void m(z videoSize) {
          o3.E(this, videoSize);
        }

        private void reportFromPlayer() {
          reportView(player);
        }

        @Override
        public void e0(boolean playWhenReady, int reason) {
          o3.s(this, playWhenReady, reason);
        }

        @Override
        public void E(c4 timeline, int reason) {
          o3.B(this, timeline, reason);
        }

        @Override
        public void W(d4 trackGroups) {
          o3.D(this, trackGroups);
        }

        @Override
        public void N(int repeatMode, boolean shuffleModeEnabled) {
          o3.e(this, repeatMode, shuffleModeEnabled);
        }

        @Override
        public void h(Metadata metadata) {
          o3.l(this, metadata);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
          o3.w(this, repeatMode);
        }
      });
    }
    // Resets the once-per-bind "view" event guard; the field is declared further down.
    reported = false;
    if (videoInfo == null) {
      videoInfo = new DramaItem();
    }

    this.position = position;
    this.videoInfo = videoInfo;
    String title = videoInfo.title;
    binding.title.setText(title);

    // A null or empty URL is normalised to "" on the shared DramaItem, so Uri.parse never receives
    // null.
    if (TextUtils.isEmpty(this.videoInfo.originalVideoUrl)) {
      this.videoInfo.originalVideoUrl = "";
    }

    videoUri = Uri.parse(this.videoInfo.originalVideoUrl);

    // prepare to play
    player.g();
    // m3u8
    HlsMediaSource.Factory hlsMediaFactory =
        new HlsMediaSource.Factory(new f.h.a.a.t4.z.b_2());

    HlsMediaSource mediaSource = hlsMediaFactory.a(b3.b(videoUri));
    // Rebuilt every bind, so a reused player never plays the previous item's stream.
    player.a(mediaSource, true);
    player.prepare();
    // pause
    player.pause();

    // The first start seeks to 0. No reload is needed because the source was just attached.
    needsRestart = true;
    needsReload = false;

    binding.dramaPos.setText("第" + (videoInfo.pos + 1) + "集");
    binding.desc.setText("已完结共" + videoInfo.totalOfEpisodes + "集");
    DecimalFormat decimalFormat = new DecimalFormat();
    // The product is shown divided by 10000, with precision that depends on size.
    int expected = videoInfo.totalOfEpisodes * videoInfo.rewardPd;
    String rwd = "";
    // Above 100000 the value is truncated to whole units, e.g. 250000 → "25". Exactly 100000 takes
    // the next branch and gives "10".
    if (expected > 100000) {
      rwd += (int) (expected / 10000.0);
    } else if (expected > 10000) {
      decimalFormat.setMaximumFractionDigits(1);
      rwd += decimalFormat.format(expected / 10000.0);
    } else {
      decimalFormat.setMaximumFractionDigits(2);
      rwd += decimalFormat.format(expected / 10000.0);
    }
    // Html.fromHtml renders the amount in bold inside the sentence.
    binding.count.setText(Html.fromHtml("看完本剧可赚<strong>" + rwd + "</strong>元"));
    binding.countDesc.setText("最多");
    binding.desc2.setText(videoInfo.introduce);
  }

  public final void initViews() {
    binding = ItemRlRecommendVideoBinding.inflate(LayoutInflater.from(getContext()), this);

    // Playback ui
    binding.video.setShowBuffering(1);

    // Hide unused controls
    binding.video.setShowPreviousButton(false);
    binding.video.setShowNextButton(false);
    binding.video.setShowFastForwardButton(false);
    binding.video.setShowRewindButton(false);
    // The bottom text block is hidden whenever the playback controller is visible.
    binding.video.setControllerVisibilityListener(new StyledPlayerView.b_2() {
      @Override
      public void a(int visibility) {
        if (visibility == View.VISIBLE) {
          binding.bottomItems.setVisibility(View.GONE);
        } else {
          binding.bottomItems.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onDetachedFromWindow() {
    reportEvent("stopplay", "video", q0.of(
        "id", u.d(videoInfo.id),
        "title", u.d(videoInfo.title),
        "pos", u.d(videoInfo.pos + ""),
        "duration", videoInfo.duration));

    // Stop player
    reported = false;
    // Stopping sets needsReload, so a later start reattaches the source.
    stopPlayback(true);

    if (!u.a(videoInfo.originalVideoUrl)) {
      VideoPreloader.getInstance(getContext()).cancel(videoInfo.originalVideoUrl);
    }
    super.onDetachedFromWindow();
  }

  public final void notifyPlaybackEnded() {
    // Restart from the beginning on next play
    needsRestart = true;
    // Notify external
    if (videoPlayListener != null) {
      // Playback end is reported through onDramaLiked.
      videoPlayListener.onDramaLiked(videoInfo);
    }
  }


  /**
   * Unlike the full item, the overlays are not hidden here. The flags are consumed once each as a
   * restart or reload.
   */
  public void startPlayback(boolean manual) {
    // Nothing to play
    if (videoInfo == null) {
      return;
    }

    if (manual) {
      reportEvent("start", "click", q0.of("src", u.d(videoInfo.originalVideoUrl)));
      if (videoPlayListener != null) {
        videoPlayListener.onDramaUnlocked(videoInfo);
      }

    } else {
      reportEvent("start", "auto", q0.of("originalVideoUrl", u.d(videoInfo.originalVideoUrl), "id", u.d(videoInfo.id)));
    }

    // start play item url
    if (player != null) {
      // The seek comes before any reload. A fresh source then replaces it with its own reset
      // position.
      if (needsRestart) {
        this.needsRestart = false;
        player.seekTo(0);
      }

      // This is true only after stopPlayback, when the source must be attached again before
      // prepare.
      if (needsReload) {
        this.needsReload = false;
        // play stream from uri
        HlsMediaSource.Factory hlsMediaFactory = new HlsMediaSource.Factory(new f.h.a.a.t4.z.b_2());
        HlsMediaSource mediaSource = hlsMediaFactory.a(b3.b(videoUri));
        player.a(mediaSource, true);
      }
      // start play
      player.prepare();
      player.play();
    }
  }

  public void pausePlayback(boolean manual) {
    if (player != null) {
      player.pause();
    }
  }

  public void stopPlayback(boolean manual) {
    if (player != null) {
      player.stop();

      needsReload = true;
    }
  }


  public final void reportEvent(String action, String category, Map<String, String> extra) {
    Reporter.report("FullScreenVideoView", "", 0, 0, action, category, extra);
  }

  public void setVideoPlayListener(DramaListener videoPlayListener) {
    this.videoPlayListener = videoPlayListener;
  }

  public boolean reported = false;

  /**
   * The "view" event is sent once per bind, but onDramaStarted fires on every call.
   */
  public final void reportView(n3 value) {
    if (!reported) {
      reported = true;

      reportEvent("view", "video", q0.of(
          "id", u.d(videoInfo.id),
          "title", u.d(videoInfo.title),
          "pos", u.d(videoInfo.pos + ""),
          "duration", videoInfo.duration));
    }

    if (videoPlayListener != null) {
      videoPlayListener.onDramaStarted(videoInfo);
    }
  }

}
