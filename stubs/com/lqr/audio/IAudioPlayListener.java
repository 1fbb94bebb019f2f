// Stand-in for the audio record library's IAudioPlayListener (com.lqr.audio, LQRAudioRecord-like; called under an
// obfuscated name), written from the callers.
package com.lqr.audio;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
