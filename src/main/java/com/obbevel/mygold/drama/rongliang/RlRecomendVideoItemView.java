/*
 * Shows a recommended drama as a list item: an ExoPlayer view with title, episode number, episode
 * count, introduction and a reward line, all reached through a view binding. bind creates one
 * player per view on first use, adds it to the caller's list, loads the HLS stream paused and
 * fills the texts, including a reward amount computed from the episode count and the per-episode
 * reward. startPlayback and stopPlayback share the needsRestart and needsReload flags to decide
 * whether to seek to zero or rebuild the source before playing. Player callbacks and the view's
 * methods report through Reporter and forward state changes to the DramaListener. This class has
 * no tap handling or lock check, and within it play() is called only from startPlayback.
 */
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
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.obbevel.mygold.databinding.ItemRlRecommendVideoBinding;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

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
import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import app.video.VideoPreloader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;


// 相关推荐
public class RlRecomendVideoItemView extends ConstraintLayout implements View.OnClickListener {
  /**
   * Set by initViews from the constructor; every other method reads views through it.
   */
  public ItemRlRecommendVideoBinding binding;
  /**
   * When true, the next startPlayback seeks to 0; set by bind and notifyPlaybackEnded, cleared by
   * startPlayback.
   */
  public boolean needsRestart;
  /**
   * Set by stopPlayback after player.stop(); makes startPlayback build a fresh HLS source from
   * videoUri.
   */
  public boolean needsReload;
  public Uri videoUri;
  public ExoPlayer player;
  public int position = 0;
  /**
   * Starts as an empty DramaItem so onDetachedFromWindow has fields to read before the first bind.
   */
  public DramaItem videoInfo = new DramaItem();

  public int getPosition() {
    return position;
  }

  /**
   * May be null; each use checks it first.
   */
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
    // Acts only when AppServer reports no base login, posting SessionOptions(false) on the default
    // EventBus; otherwise the click does nothing.
    if (!AppServer.hasBaseLogged()) {
      EventBus.getDefault().post(new SessionOptions(false));
    }
  }

  /**
   * The player is built only when null, so a recycled view keeps its player and adds it to players
   * just once; the code below uses player without a check because it is set by this point.
   */
  public void bind(List<ExoPlayer> players, DramaItem videoInfo, int position, boolean autoplay) {
    if (player == null) {
      player = new ExoPlayer.Builder(getContext()).build();
      players.add(player);
      binding.video.setPlayer(player);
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

          // Each change into playing fires onDramaUnlocked and each change out of it fires
          // onDramaFinished, so a manual start also reaches onDramaUnlocked from startPlayback.
          if (isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaUnlocked(RlRecomendVideoItemView.this.videoInfo);
          } else if (!isPlaying && videoPlayListener != null) {
            videoPlayListener.onDramaFinished(RlRecomendVideoItemView.this.videoInfo);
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
    // reported is declared further down the class; clearing it lets the new item's first rendered
    // frame send "view" again.
    reported = false;
    if (videoInfo == null) {
      videoInfo = new DramaItem();
    }

    this.position = position;
    this.videoInfo = videoInfo;
    String title = videoInfo.title;
    binding.title.setText(title);

    // A null or empty URL becomes "" so Uri.parse always receives a string; the HLS source is then
    // built from an empty URI.
    if (TextUtils.isEmpty(this.videoInfo.originalVideoUrl)) {
      this.videoInfo.originalVideoUrl = "";
    }

    videoUri = Uri.parse(this.videoInfo.originalVideoUrl);

    // prepare to play
    player.clearMediaItems();
    // m3u8
    HlsMediaSource.Factory hlsMediaFactory =
        new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory());

    HlsMediaSource mediaSource = hlsMediaFactory.createMediaSource(MediaItem.fromUri(videoUri));
    // resetPosition true drops the previous item's position; prepare then pause buffers the stream
    // without playing.
    player.setMediaSource(mediaSource, true);
    player.prepare();
    // pause
    player.pause();

    // The source was just built, so no reload is pending, but the first startPlayback still seeks
    // to 0.
    needsRestart = true;
    needsReload = false;

    // Example: pos 2 shows "第3集".
    binding.dramaPos.setText("第" + (videoInfo.pos + 1) + "集");
    binding.desc.setText("已完结共" + videoInfo.totalOfEpisodes + "集");
    DecimalFormat decimalFormat = new DecimalFormat();
    // The product of episode count and per-episode reward is int arithmetic and is shown divided
    // by 10000 as yuan, so it must fit in an int.
    int expected = videoInfo.totalOfEpisodes * videoInfo.rewardPd;
    String rwd = "";
    // Examples: 250000 shows 25 (truncated, so 129999 shows 12); 56789 shows 5.7; 1234 shows 0.12.
    // Exactly 100000 falls to the one-decimal branch and shows 10, and exactly 10000 shows 1,
    // since DecimalFormat drops trailing zeros.
    if (expected > 100000) {
      rwd += (int) (expected / 10000.0);
    } else if (expected > 10000) {
      decimalFormat.setMaximumFractionDigits(1);
      rwd += decimalFormat.format(expected / 10000.0);
    } else {
      decimalFormat.setMaximumFractionDigits(2);
      rwd += decimalFormat.format(expected / 10000.0);
    }
    // Html.fromHtml renders the amount in bold between the fixed text.
    binding.count.setText(Html.fromHtml("看完本剧可赚<strong>" + rwd + "</strong>元"));
    binding.countDesc.setText("最多");
    // desc2 always receives the introduction, for every episode.
    binding.desc2.setText(videoInfo.introduce);
  }

  /**
   * Runs from every constructor; inflating with this view as parent attaches the layout before any
   * bind.
   */
  public final void initViews() {
    binding = ItemRlRecommendVideoBinding.inflate(LayoutInflater.from(getContext()), this);

    // Playback ui
    binding.video.setShowBuffering(1);

    // Hide unused controls
    binding.video.setShowPreviousButton(false);
    binding.video.setShowNextButton(false);
    binding.video.setShowFastForwardButton(false);
    binding.video.setShowRewindButton(false);
    // bottomItems is hidden while the playback controller is shown and returns when it hides.
    binding.video.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
      @Override
      public void onVisibilityChanged(int visibility) {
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
    // String fields go through nullToEmpty because ImmutableMap.of throws on null values; the
    // report is sent before stopping, while videoInfo still describes the attached item.
    reportEvent("stopplay", "video", ImmutableMap.of(
        "id", Strings.nullToEmpty(videoInfo.id),
        "title", Strings.nullToEmpty(videoInfo.title),
        "pos", Strings.nullToEmpty(videoInfo.pos + ""),
        "duration", videoInfo.duration));

    // Stop player
    reported = false;
    // stopPlayback leaves needsReload set, so a later start rebuilds the HLS source.
    stopPlayback(true);

    // After stopping, cancel is called on the shared VideoPreloader instance with this URL; null
    // or empty URLs skip the call.
    if (!Strings.isNullOrEmpty(videoInfo.originalVideoUrl)) {
      VideoPreloader.getInstance(getContext()).cancel(videoInfo.originalVideoUrl);
    }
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
   * manual only decides which event is reported and whether onDramaUnlocked is called here;
   * nothing is hidden, since this item has no cover overlay.
   */
  public void startPlayback(boolean manual) {
    // Nothing to play
    if (videoInfo == null) {
      return;
    }

    if (manual) {
      reportEvent("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(videoInfo.originalVideoUrl)));
      if (videoPlayListener != null) {
        videoPlayListener.onDramaUnlocked(videoInfo);
      }

    } else {
      // Auto starts report under "originalVideoUrl" and "id", while manual starts use "src".
      reportEvent("start", "auto", ImmutableMap.of("originalVideoUrl", Strings.nullToEmpty(videoInfo.originalVideoUrl), "id", Strings.nullToEmpty(videoInfo.id)));
    }

    // start play item url
    if (player != null) {
      // The seek runs before any reload; a reload with resetPosition true also starts from the
      // beginning.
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

  /**
   * Keeps the loaded media and position, so the next startPlayback resumes unless needsRestart is
   * set.
   */
  public void pausePlayback(boolean manual) {
    if (player != null) {
      player.pause();
    }
  }

  /**
   * After stop() the source must be set again, which needsReload tells startPlayback to do.
   */
  public void stopPlayback(boolean manual) {
    if (player != null) {
      player.stop();

      needsReload = true;
    }
  }


  /**
   * Uses the same fixed Reporter name "FullScreenVideoView" as the full-screen item, so events
   * from both views carry the same name.
   */
  public final void reportEvent(String action, String category, Map<String, String> extra) {
    Reporter.report("FullScreenVideoView", "", 0, 0, action, category, extra);
  }

  public void setVideoPlayListener(DramaListener videoPlayListener) {
    this.videoPlayListener = videoPlayListener;
  }

  /**
   * Guards the one-time "view" event; bind and onDetachedFromWindow reset it.
   */
  public boolean reported = false;

  /**
   * The "view" event fires once per bind, but onDramaStarted fires on every call, that is, on each
   * first-rendered-frame callback.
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

}
