// Stand-in for the audio record library's AudioPlayManager (com.lqr.audio, LQRAudioRecord-like; called under an
// obfuscated name), written from the callers: plays one Uri at a time with android.media.MediaPlayer.
package com.lqr.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    private MediaPlayer player;
    private Uri uri;
    private IAudioPlayListener listener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    /** Stops what is playing, then plays uri. */
    public void startPlay(Context context, Uri uri, IAudioPlayListener listener) {
        stopPlay();
        this.uri = uri;
        this.listener = listener;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            p.start();
            if (listener != null) listener.onStart(uri);
        });
        mp.setOnCompletionListener(p -> {
            release();
            if (listener != null) listener.onComplete(uri);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release();
            if (listener != null) listener.onStop(uri);
            return true;
        });
        try {
            mp.setDataSource(context, uri);
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            if (listener != null) listener.onStop(uri);
        }
    }

    public void stopPlay() {
        if (player == null) return;
        IAudioPlayListener l = listener;
        Uri u = uri;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        release();
        if (l != null) l.onStop(u);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }
}
