/*
 * Plays a uri with android.media.MediaPlayer, renders it into a TextureView child and reports to
 * listeners typed for ijkplayer. A player is created only when both a uri and a Surface exist.
 * setVideoURI and onSurfaceTextureAvailable each call openVideo, and whichever comes second starts
 * the load. currentState follows what the player has reached, while targetState keeps what the
 * caller asked for, so a start or seek requested during preparation is applied in the prepared
 * callback. applyAspectRatio resizes the texture whenever the view size or the video size changes.
 */
package com.obbevel.mygold.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A video player view: plays a uri with the system MediaPlayer on a TextureView and reports to
 * listeners of the ijkplayer kind. Aspect ratio 0 fits the whole picture inside the view, 1 fills
 * the view and crops what sticks out. Times are in milliseconds.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    /**
     * This single object is passed to every listener instead of the MediaPlayer. Listeners
     * therefore read duration and size through this view's guarded getters.
     */
    private final PlayerInfo playerInfo = new PlayerInfo();
    private Uri uri;
    /**
     * State the player has actually reached. It is set by the callbacks and by start, pause and
     * release.
     */
    private int currentState = STATE_IDLE;
    /**
     * What the caller last asked for. It survives release(false) in openVideo, so a start
     * requested before the surface existed still plays once prepared. It is cleared only by
     * stopPlayback, completion and errors.
     */
    private int targetState = STATE_IDLE;
    private int aspectRatio = 0;
    private int bufferPercentage = 0;
    /**
     * Milliseconds to seek to once prepared. 0 means no pending seek, so a request for position 0
     * before preparation is the same as none.
     */
    private int seekWhenPrepared = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The player as the listeners see it: duration and picture size of the current video.
     */
    private class PlayerInfo implements IMediaPlayer {
        @Override
        public long getDuration() {
            // Goes through the outer getDuration, which returns 0 instead of asking a player that
            // is not yet prepared.
            return IjkVideoView.this.getDuration();
        }

        @Override
        public int getVideoWidth() {
            return videoWidth;
        }

        @Override
        public int getVideoHeight() {
            return videoHeight;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /** Kept for the player's buffer size; the system player manages its own buffer. */
    public void setMaxBufferSize(int bytes) {
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new video starts from its beginning; a seek pending for the previous uri is dropped.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public Uri getUri() {
        return uri;
    }

    /** Null until a video has been opened. */
    public IMediaPlayer getMediaPlayer() {
        // Hands out the shared PlayerInfo, never the MediaPlayer itself.
        return mediaPlayer == null ? null : playerInfo;
    }

    private void openVideo() {
        // Without a surface this does nothing; onSurfaceTextureAvailable calls it again once the
        // texture exists.
        if (uri == null || surface == null) {
            return;
        }
        // Passing false keeps targetState, so a start requested before this reopen still takes
        // effect when the new player is prepared.
        release(false);
        MediaPlayer player = new MediaPlayer();
        // Stored before any callback is registered, so the mp != mediaPlayer checks drop callbacks
        // from a player that has since been replaced or released.
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) return;
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            applyAspectRatio();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(playerInfo);
            }
            // Runs after the listener is told and before start, so playback begins from the
            // requested position.
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            // True when start() was called during preparation, or when replay reopened the video.
            if (targetState == STATE_PLAYING) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyAspectRatio();
        });
        player.setOnCompletionListener(mp -> {
            if (mp != mediaPlayer) return;
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(playerInfo);
            }
        });
        // With no listener it returns false, so MediaPlayer treats the info as not handled.
        player.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(playerInfo, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        player.setOnErrorListener((mp, what, extra) -> {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            player.setSurface(surface);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // If setDataSource, setSurface or prepareAsync throws, the catch sets both states to
            // ERROR, and isInPlaybackState stays false.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    public void start() {
        // Before preparation only targetState changes; the prepared callback then calls start
        // again.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // The isPlaying check keeps a prepared-but-unstarted or completed player from being marked
        // PAUSED.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /** Plays the current video again from its start. */
    public void replay() {
        // In a playback state it rewinds in place. Otherwise (idle, preparing or error) it reopens
        // the uri with target PLAYING, and the prepared callback starts it.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(0);
            start();
        } else {
            targetState = STATE_PLAYING;
            openVideo();
        }
    }

    public void stopPlayback() {
        release(true);
    }

    private void release(boolean clearTarget) {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // The field is cleared before teardown, so later callbacks from this player fail the
            // identity check in openVideo's listeners.
            mediaPlayer = null;
            try {
                // reset can throw in some player states; the exception is swallowed so release
                // still runs.
                player.reset();
            } catch (Exception ignored) {
            }
            player.release();
        }
        currentState = STATE_IDLE;
        bufferPercentage = 0;
        if (clearTarget) {
            targetState = STATE_IDLE;
        }
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            // A seek done now cancels any pending seek, so the prepared callback does not jump
            // back.
            seekWhenPrepared = 0;
        } else {
            // Remembered until the prepared callback. A later setVideoURI resets it to 0.
            seekWhenPrepared = msec;
        }
    }

    public int getDuration() {
        // 0 while no prepared player exists, including during preparation.
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // Last value from the buffering callback; release resets it to 0.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isPreparing() {
        return mediaPlayer != null && currentState == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return mediaPlayer != null && currentState == STATE_PREPARED;
    }

    /** A video is loaded and can be started, paused or sought. */
    public boolean isInPlaybackState() {
        // The playback states are PREPARED, PLAYING, PAUSED and COMPLETED.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    /** Playing, paused or finished: the video can be played from where it is. */
    public boolean isPlayable() {
        // Unlike isInPlaybackState, this excludes PREPARED, so a video that is prepared but never
        // started fails this test.
        return mediaPlayer != null && (currentState == STATE_PLAYING || currentState == STATE_PAUSED
                || currentState == STATE_COMPLETED);
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        applyAspectRatio();
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyAspectRatio();
    }

    /**
     * Sizes the picture inside the view: fitted whole (0) or filling the view, cropped (1).
     */
    private void applyAspectRatio() {
        int width = getWidth();
        int height = getHeight();
        // Sizing waits until both the view is laid out and the video has reported its size.
        // Whichever of onSizeChanged or the player's size callbacks comes last does the work.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        // Example: a 1080×1920 view and a 1920×1080 video give scaleX 0.5625 and scaleY ≈1.778.
        // Mode 0 takes the smaller scale, giving a 1080×608 picture with bars above and below.
        // Mode 1 takes the larger, giving 3413×1920, centred so the sides fall outside the view.
        // Any value other than 1 behaves as 0.
        float scale = aspectRatio == 1 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        // The cast holds because the constructor added the texture with FrameLayout params.
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = Math.round(videoWidth * scale);
        params.height = Math.round(videoHeight * scale);
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface is made each time the texture appears. A live player is rebound to it;
        // otherwise a uri waiting for a surface is opened now.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        } else if (uri != null) {
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            // The player is detached before the surface is released, so it is never left pointing
            // at a released surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
