package com.obbevel.mygold.drama.rongliang;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ResizableImageView;
import com.obbevel.mygold.utils.Reporter;

import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import f.d.a.b_2;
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

import m.b.a.c_2;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * One episode cell: a player surface, cover thumbnail, play button and title/description. The
 * player is created on the first bind and reused by every later bind of this view.
 */
public class DramaVideoItemView extends ConstraintLayout implements View.OnClickListener {

  public ImageView playButton;
  public ResizableImageView thumbImage;
  public TextView titleView;
  public TextView descView;
  public StyledPlayerView playerView;
  public boolean reported = false;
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

  public DramaVideoItemView(Context context) {
    this(context, null);
  }

  public DramaVideoItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DramaVideoItemView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public DramaItem getVideoInfo() {
    return videoInfo;
  }

  @Override
  public void onClick(View v) {
    if (!AppServer.hasBaseLogged()) {
      c_2.c().l(new SessionOptions(false));
    }
  }

  /**
   * Rebinds this view to an episode and leaves it prepared but paused. A null videoInfo becomes an
   * empty DramaItem, so later field reads never see null.
   */
  public void bind(List<q2> players, DramaItem videoInfo, int position, boolean autoplay) {
    // The player is created only once per view. It is added to the caller's list so the owner can
    // reach every player it has handed out.
    if (player == null) {
      player = new q2.b_2(getContext()).a();
      players.add(player);
      playerView.setPlayer(player);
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

          // Every false isPlaying fires onDramaFinished, so pause and stop report it as well as
          // the real end.
          if (isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaUnlocked(DramaVideoItemView.this.videoInfo);
          } else if (!isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaFinished(DramaVideoItemView.this.videoInfo);
          }
        }

        @Override
        public void P() {
          o3.v(this);

          // Deferred with post so reportView runs after this callback returns, not inside it.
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
    // Clears the once-per-bind guard so the new episode gets its own "view" event.
    reported = false;
    if (videoInfo == null) {
      videoInfo = new DramaItem();
    }

    // reset
    thumbImage.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.VISIBLE);

    this.position = position;
    this.videoInfo = videoInfo;
    String title = videoInfo.title;
    int pos = videoInfo.pos + 1; // 从0开始
    // Produces a two-line title, e.g. pos 2 becomes "Title\n第3集".
    title += "\n第" + pos + "集";
    titleView.setText(title);
    // The introduction is shown only on the first episode, and only when it has text.
    if (pos == 1 && !TextUtils.isEmpty(videoInfo.introduce)) {
      descView.setVisibility(View.VISIBLE);
      descView.setText(videoInfo.introduce);
    } else {
      descView.setVisibility(View.GONE);
    }

    if (!u.a(videoInfo.coverImgUrl)) {
      b_2.t(thumbImage).n(videoInfo.coverImgUrl).B0(thumbImage);
    }

    videoUri = Uri.parse(this.videoInfo.originalVideoUrl);

    // This is always true here, because the block above creates the player on first bind.
    if (player != null) {
      // prepare to play
      player.g();
      // m3u8
      HlsMediaSource.Factory hlsMediaFactory =
          new HlsMediaSource.Factory(new f.h.a.a.t4.z.b_2());

      // The source is rebuilt on every bind, so a reused player never keeps the previous episode's
      // stream.
      HlsMediaSource mediaSource = hlsMediaFactory.a(b3.b(videoUri));
      player.a(mediaSource, true);
      player.prepare();
      // pause
      player.pause();
    }

    // The first start seeks to 0. No reload is needed because the source was just set.
    needsRestart = true;
    needsReload = false;
  }

  /**
   * Inflates the layout into this view and wires the controls. It runs once, from the constructor.
   */
  public final void initViews() {
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_drama, this);

    // Playback ui
    playerView = view.findViewById(R.id.video);


    // Hide unused controls
    playerView.setShowPreviousButton(false);
    playerView.setShowNextButton(false);
    playerView.setShowFastForwardButton(false);
    playerView.setShowRewindButton(false);

    titleView = view.findViewById(R.id.title);
    descView = view.findViewById(R.id.desc2);
    playButton = view.findViewById(R.id.img_play);
    thumbImage = view.findViewById(R.id.img_thumb);

    // Gesture detection
    playButton.setOnClickListener(new DoubleClickListener(this));
    // Each view gets its own listener instance, so the play button and the thumbnail keep separate
    // pending-click state.
    thumbImage.setOnClickListener(new DoubleClickListener(this));

    // Hide title and description while the controller is shown
    playerView.setControllerVisibilityListener(controllerVisibility -> {
      // Title and description come back whenever the controller hides, regardless of what bind
      // chose for them.
      if (controllerVisibility == View.VISIBLE) {
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.VISIBLE);
      }
    });
    playerView.setShowBuffering(1);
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
    // Stopping marks needsReload, so a re-attached view rebuilds its source on the next start.
    stopPlayback(true);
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
   * A single tap pauses when playing. Otherwise it starts playback, unless the item is locked.
   */
  public final void togglePlayback(View triggerView) {
    if (player != null && player.isPlaying()) {
      pausePlayback(true);
      reportEvent("pause", "click", q0.of("src", u.d(videoInfo.originalVideoUrl)));
    } else {
      // A locked item never starts here. The listener is told instead, and unlockItem must clear
      // the lock before a tap can play.
      if (videoInfo.itemViewLock) {
        // notify view lock
        if (videoPlayListener != null) {
          videoPlayListener.onDramaSelected(videoInfo);
        }
        return;
      }
      startPlayback(true);
    }
  }

  /**
   * Hides the overlays, reports the start (as a click or auto), then resumes. Restart and reload
   * flags are consumed at most once each.
   */
  public void startPlayback(boolean manual) {
    // Nothing to play
    if (videoInfo == null) {
      return;
    }

    // Hide all views on top of video
    thumbImage.setVisibility(View.GONE);
    playButton.setVisibility(View.GONE);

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

      // Set only by stopPlayback: after a stop, the media source must be attached again before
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

  public final void onDoubleTap(View view) {
  }

  public void pausePlayback(boolean manual) {
    if (player != null) {
      player.pause();
    }
  }

  /**
   * needsReload is set only when a player exists to stop.
   */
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

  /**
   * Clears the lock that makes togglePlayback defer to onDramaSelected.
   */
  public void unlockItem() {
    if (this.videoInfo != null) {
      videoInfo.itemViewLock = false;
    }
  }

  // Tells a single click from a second click within 50 ms
  public static class DoubleClickListener implements View.OnClickListener {
    /**
     * A weak reference: once the view is collected, clicks are ignored.
     */
    public WeakReference<DramaVideoItemView> viewRef;
    public boolean pending = false;

    public DoubleClickListener(DramaVideoItemView view) {
      viewRef = new WeakReference<>(view);
    }

    @Override
    public void onClick(View view) {
      DramaVideoItemView video = viewRef.get();
      if (video != null) {
        // The first click only arms a delayed toggle.
        if (!pending) {
          pending = true;
          video.postDelayed(() -> handleDelayedClick(video, view), 50);
        } else {
          // A second click inside 50 ms disarms the pending toggle, so it becomes a double tap
          // instead of a play/pause.
          pending = false;
          video.onDoubleTap(view);
        }
      }
    }

    private void handleDelayedClick(DramaVideoItemView video, View view) {
      // Runs 50 ms later and toggles only if no second click cancelled it.
      if (pending) {
        pending = false;
        video.togglePlayback(view);
      }
    }
  }

}
