// Stand-in for the audio record library's IAudioRecordListener (com.lqr.audio, LQRAudioRecord-like; called under an
// obfuscated name and under an alias), written from the callers: the steps of a hold-to-talk recording, for its tip
// popup.
package com.lqr.audio;

import android.net.Uri;

public interface IAudioRecordListener {
    /** Before recording: show the tip. */
    void initTipView();

    /** The recorder is running. */
    void onStartRecord();

    /** A recording was kept: file and length in seconds. */
    void onFinish(Uri uri, int duration);

    /** Loudness, about 0 to 40. */
    void onAudioDBChanged(int value);

    /** Seconds left before the maximum length, during the last ten. */
    void setTimeoutTipView(int time);

    /** The finger is in the cancel position. */
    void setCancelTipView();

    /** The finger is back: recording goes on. */
    void setRecordingTipView();

    void setAudioShortTipView();

    void onVolumeTooLow();

    /** The tip is no longer needed. */
    void destroyTipView();
}
