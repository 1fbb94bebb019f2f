// Stand-in for the audio recorder library's listener (also called under an obfuscated name), written from the
// callers: the steps of a hold-to-talk recording, for its tip popup.
package lib.audio.recorder;

import android.net.Uri;

public interface AudioRecorderListener {
    /** Before recording: show the tip. */
    void onRecordStart();

    /** The recorder is running. */
    void onRecordStarted();

    /** A recording was kept: file and length in seconds. */
    void onRecordFinished(Uri uri, int duration);

    /** Loudness, about 0 to 40. */
    void onVolumeChanged(int value);

    /** Seconds left before the maximum length, during the last ten. */
    void onRecordTimer(int time);

    /** The finger is in the cancel position. */
    void onRecordCancelling();

    /** The finger is back: recording goes on. */
    void onRecordNormal();

    void onRecordTooShort();

    void onVolumeTooLow();

    /** The tip is no longer needed. */
    void onRecordDismiss();
}
