// Stand-in for the audio library's play listener (called under an obfuscated name), written from the callers.
package lib.audio.player;

import android.net.Uri;

public interface AudioPlayerListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
