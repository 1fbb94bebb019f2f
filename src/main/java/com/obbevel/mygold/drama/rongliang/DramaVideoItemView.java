/*
 * Shows one drama episode as a feed item: a cover image and play button over an ExoPlayer view,
 * with the title and episode number on top. bind lazily creates one player per view, adds it to
 * the caller's list, loads the episode's HLS stream paused and sets needsRestart. startPlayback
 * and stopPlayback then read the needsRestart and needsReload flags to decide whether to seek to
 * zero or rebuild the media source before playing. Taps go through DoubleClickListener, which
 * after a short delay calls togglePlayback; that either pauses, hands a locked item to the
 * listener, or starts playback. Player callbacks and the view's own methods report events through
 * Reporter and forward state changes to the DramaListener.
 */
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
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ResizableImageView;
import com.obbevel.mygold.utils.Reporter;

import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;


import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;

public class DramaVideoItemView extends ConstraintLayout implements View.OnClickListener {

  /**
   * playButton and thumbImage cover the video until startPlayback hides them; bind makes both
   * visible again for every new item.
   */
  public ImageView playButton;
  public ResizableImageView thumbImage;
  public TextView titleView;
  public TextView descView;
  public StyledPlayerView playerView;
  /**
   * Guards the one-time "view" event in reportView; bind and onDetachedFromWindow reset it so each
   * bound episode reports once.
   */
  public boolean reported = false;
  /**
   * When true, the next startPlayback seeks to 0 first; set by bind and notifyPlaybackEnded,
   * cleared by startPlayback.
   */
  public boolean needsRestart;
  /**
   * Set by stopPlayback after player.stop(); tells startPlayback to build a fresh HLS source from
   * videoUri before preparing.
   */
  public boolean needsReload;
  public Uri videoUri;
  /**
   * Created on the first bind and reused for every later item bound into this view.
   */
  public ExoPlayer player;
  public int position = 0;
  /**
   * Starts as an empty DramaItem so methods that read its fields before the first bind, such as
   * onDetachedFromWindow, have an object to read.
   */
  public DramaItem videoInfo = new DramaItem();

  public int getPosition() {
    return position;
  }

  /**
   * May be null; every call site checks it before use.
   */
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
    // Acts only when AppServer reports no base login, posting SessionOptions(false) on the default
    // EventBus for whichever subscriber handles it; with a login the click does nothing.
    if (!AppServer.hasBaseLogged()) {
      EventBus.getDefault().post(new SessionOptions(false));
    }
  }

  /**
   * The player and its listener are built only when player is null, so rebinding a recycled view
   * reuses the same player and never adds it to players a second time.
   */
  public void bind(List<ExoPlayer> players, DramaItem videoInfo, int position, boolean autoplay) {
    if (player == null) {
      player = new ExoPlayer.Builder(getContext()).build();
      // The player goes into the caller's list, so the caller holds every player these views
      // build.
      players.add(player);
      playerView.setPlayer(player);
      player.addListener(new Player.Listener() {
        @Override
        public void onPositionDiscontinuity(int reason) {
          Player.Listener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
          Player.Listener.super.onIsLoadingChanged(isLoading);
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
          Player.Listener.super.onPlayerErrorChanged(error);
        }


        @Override
        public void onPlaybackStateChanged(int playbackState) {
          Player.Listener.super.onPlaybackStateChanged(playbackState);
          // 4: playback ended
          if (playbackState == 4) {
            notifyPlaybackEnded();
          }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
          Player.Listener.super.onPlayerError(error);
        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelections) {
          Player.Listener.super.onTrackSelectionParametersChanged(trackSelections);
        }

        @Override
        public void onCues(List cues) {
          Player.Listener.super.onCues(cues);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
          Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onLoadingChanged(boolean isPlaying) {
          Player.Listener.super.onLoadingChanged(isPlaying);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
          Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
          Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
          Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
          Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int state) {
          Player.Listener.super.onPlaybackSuppressionReasonChanged(state);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean isPlaying, int s) {
          Player.Listener.super.onPlayWhenReadyChanged(isPlaying, s);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
          Player.Listener.super.onIsPlayingChanged(isPlaying);

          // Each change into playing fires onDramaUnlocked and each change out of it (pause, stop,
          // end, buffering stall) fires onDramaFinished, so a manual start reaches onDramaUnlocked
          // both from startPlayback and from here.
          if (isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaUnlocked(DramaVideoItemView.this.videoInfo);
          } else if (!isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaFinished(DramaVideoItemView.this.videoInfo);
          }
        }

        @Override
        public void onRenderedFirstFrame() {
          Player.Listener.super.onRenderedFirstFrame();

          // post defers reportView to this view's UI message queue instead of running it inside
          // the player callback.
          post(this::reportFromPlayer);
        }

        @Override
        public void onCues(CueGroup cueGroup) {
          Player.Listener.super.onCues(cueGroup);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands events) {
          Player.Listener.super.onAvailableCommandsChanged(events);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
          Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo error) {
          Player.Listener.super.onDeviceInfoChanged(error);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
          Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean enabled) {
          Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
          Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        private void reportFromPlayer() {
          // player here is the outer view's field, not a parameter of the listener.
          reportView(player);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int reason) {
          Player.Listener.super.onPlayerStateChanged(playWhenReady, reason);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
          Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {
          Player.Listener.super.onTracksChanged(trackGroups);
        }

        @Override
        public void onDeviceVolumeChanged(int repeatMode, boolean shuffleModeEnabled) {
          Player.Listener.super.onDeviceVolumeChanged(repeatMode, shuffleModeEnabled);
        }

        @Override
        public void onMetadata(Metadata metadata) {
          Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
          Player.Listener.super.onRepeatModeChanged(repeatMode);
        }
      });
    }
    // Clearing the flag lets the first rendered frame of the newly bound episode send its own
    // "view" event.
    reported = false;
    // A null item is swapped for an empty DramaItem so the field reads below have an object.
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
    // Example: title "X" with pos 0 shows "X" and then "第1集" on the next line.
    title += "\n第" + pos + "集";
    titleView.setText(title);
    // Only the first episode shows the introduction; the controller listener in initViews applies
    // the same rule when the controller hides.
    if (pos == 1 && !TextUtils.isEmpty(videoInfo.introduce)) {
      descView.setVisibility(View.VISIBLE);
      descView.setText(videoInfo.introduce);
    } else {
      descView.setVisibility(View.GONE);
    }

    if (!Strings.isNullOrEmpty(videoInfo.coverImgUrl)) {
      Glide.with(thumbImage).load(videoInfo.coverImgUrl).into(thumbImage);
    }

    // videoUri is kept so startPlayback can rebuild the source from it after a stop.
    videoUri = Uri.parse(this.videoInfo.originalVideoUrl);

    if (player != null) {
      // prepare to play
      player.clearMediaItems();
      // m3u8
      HlsMediaSource.Factory hlsMediaFactory =
          new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory());

      HlsMediaSource mediaSource = hlsMediaFactory.createMediaSource(MediaItem.fromUri(videoUri));
      // resetPosition true discards the previous item's position, and prepare followed by pause
      // starts buffering the stream without playing it.
      player.setMediaSource(mediaSource, true);
      player.prepare();
      // pause
      player.pause();
    }

    // needsRestart makes the first startPlayback seek to 0; needsReload is false because the
    // source was just built.
    needsRestart = true;
    needsReload = false;
  }

  /**
   * Runs from every constructor, so all view fields are set before bind or any callback; the
   * layout is inflated with this view as its parent.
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
    // Each view gets its own DoubleClickListener instance, so the play button and the thumbnail
    // keep separate pending-click state.
    thumbImage.setOnClickListener(new DoubleClickListener(this));

    // Hide title and description while the controller is shown
    playerView.setControllerVisibilityListener((StyledPlayerView.ControllerVisibilityListener) controllerVisibility -> {
      // Title comes back whenever the controller hides; description only where bind showed it.
      if (controllerVisibility == View.VISIBLE) {
        titleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        descView.setVisibility(videoInfo.pos == 0 && !TextUtils.isEmpty(videoInfo.introduce)
            ? View.VISIBLE : View.GONE);
      }
    });
    playerView.setShowBuffering(1);
  }

  @Override
  public void onDetachedFromWindow() {
    // String fields go through nullToEmpty because ImmutableMap.of throws on null values; the
    // report is sent before stopPlayback, while videoInfo still describes the attached item.
    reportEvent("stopplay", "video", ImmutableMap.of(
        "id", Strings.nullToEmpty(videoInfo.id),
        "title", Strings.nullToEmpty(videoInfo.title),
        "pos", Strings.nullToEmpty(videoInfo.pos + ""),
        "duration", videoInfo.duration));

    // Stop player
    reported = false;
    // stopPlayback leaves needsReload set, so starting again after reattach rebuilds the HLS
    // source.
    stopPlayback(true);
    super.onDetachedFromWindow();
  }

  public final void notifyPlaybackEnded() {
    // Restart from the beginning on next play
    needsRestart = true;
    // Notify external
    if (videoPlayListener != null) {
      // The end of playback is forwarded to the listener through onDramaLiked.
      videoPlayListener.onDramaLiked(videoInfo);
    }
  }

  /**
   * Reached from a delayed single click. A playing player is paused and the pause reported;
   * otherwise a locked item is handed to onDramaSelected and never starts, and an unlocked one
   * starts as a manual play.
   */
  public final void togglePlayback(View triggerView) {
    if (player != null && player.isPlaying()) {
      pausePlayback(true);
      reportEvent("pause", "click", ImmutableMap.of("src", Strings.nullToEmpty(videoInfo.originalVideoUrl)));
    } else {
      // unlockItem clears this flag, after which the same tap starts playback.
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
   * manual only decides which event is reported and whether onDramaUnlocked is called here; the
   * player steps are the same in both cases.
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
      reportEvent("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(videoInfo.originalVideoUrl)));
      if (videoPlayListener != null) {
        videoPlayListener.onDramaUnlocked(videoInfo);
      }

    } else {
      // Auto starts report under the keys "originalVideoUrl" and "id", while manual starts use
      // "src".
      reportEvent("start", "auto", ImmutableMap.of("originalVideoUrl", Strings.nullToEmpty(videoInfo.originalVideoUrl), "id", Strings.nullToEmpty(videoInfo.id)));
    }

    // start play item url
    if (player != null) {
      // The seek runs before any reload; a reload uses setMediaSource with resetPosition true,
      // which also starts from the beginning.
      if (needsRestart) {
        this.needsRestart = false;
        player.seekTo(0);
      }

      if (needsReload) {
        this.needsReload = false;
        // play stream from uri
        HlsMediaSource.Factory hlsMediaFactory = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory());
        HlsMediaSource mediaSource = hlsMediaFactory.createMediaSource(MediaItem.fromUri(videoUri));
        player.setMediaSource(mediaSource, true);
      }
      // start play
      player.prepare();
      // prepare is needed again after stop(), which returns the player to the idle state.
      player.play();
    }
  }

  public final void onDoubleTap(View view) {
  }

  /**
   * Keeps the loaded media and position, so the next startPlayback resumes where it stopped unless
   * needsRestart is set.
   */
  public void pausePlayback(boolean manual) {
    if (player != null) {
      player.pause();
    }
  }

  /**
   * After stop() the player keeps no prepared source, so needsReload makes the next startPlayback
   * set the source again.
   */
  public void stopPlayback(boolean manual) {
    if (player != null) {
      player.stop();

      needsReload = true;
    }
  }

  /**
   * Every event from this view goes to Reporter under the fixed name "FullScreenVideoView", with
   * an empty string and two zeros ahead of action, category and extra.
   */
  public final void reportEvent(String action, String category, Map<String, String> extra) {
    Reporter.report("FullScreenVideoView", "", 0, 0, action, category, extra);
  }

  public void setVideoPlayListener(DramaListener videoPlayListener) {
    this.videoPlayListener = videoPlayListener;
  }

  /**
   * The "view" event fires once per bind because of reported, but onDramaStarted fires on every
   * call, that is, on each first-rendered-frame callback.
   */
  public final void reportView(Player value) {
    if (!reported) {
      reported = true;

      reportEvent("view", "video", ImmutableMap.of(
          "id", Strings.nullToEmpty(videoInfo.id),
          "title", Strings.nullToEmpty(videoInfo.title),
          "pos", Strings.nullToEmpty(videoInfo.pos + ""),
          "duration", videoInfo.duration));

    }

    if (videoPlayListener != null) {
      videoPlayListener.onDramaStarted(videoInfo);
    }
  }

  /**
   * Clearing itemViewLock lets the next tap pass the lock check in togglePlayback; nothing happens
   * when videoInfo is null.
   */
  public void unlockItem() {
    if (this.videoInfo != null) {
      videoInfo.itemViewLock = false;
    }
  }

  // Tells a single click from a second click within 50 ms
  public static class DoubleClickListener implements View.OnClickListener {
    /**
     * The view is held weakly; once it has been collected, clicks are ignored.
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
        if (!pending) {
          pending = true;
          // Example: a tap at 0 ms sets pending and schedules a check at 50 ms; a second tap at 30
          // ms clears pending and calls onDoubleTap, so the check finds pending false and does not
          // toggle; with a single tap the check toggles playback.
          video.postDelayed(() -> handleDelayedClick(video, view), 50);
        } else {
          pending = false;
          video.onDoubleTap(view);
        }
      }
    }

    private void handleDelayedClick(DramaVideoItemView video, View view) {
      // pending is false here when a second click already took this one as a double tap.
      if (pending) {
        pending = false;
        video.togglePlayback(view);
      }
    }
  }

}
