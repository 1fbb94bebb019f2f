// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), written from the callers: the player as the
// video view's listeners see it.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
