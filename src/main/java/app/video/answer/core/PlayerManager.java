/*
 * An eagerly created singleton that forwards answer outcomes to SoundPlayer's static methods,
 * using the application context. Calling init before the first answer has the sounds loaded in
 * time, and stop pauses whatever is playing.
 */
package app.video.answer.core;

import com.obbevel.mygold.Application;

import app.net.SoundPlayer;

/**
 * Sound effects of the answer page: a coin sound for a right answer, a click for a wrong one.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the sounds, so that the first answer does not wait for them.
     */
    public void init() {
        SoundPlayer.loadSounds(Application.get());
    }

    public void onAnswerSuccess() {
        SoundPlayer.playGoldSound(Application.get());
    }

    public void onAnswerFail() {
        SoundPlayer.playButtonSound(Application.get());
    }

    /**
     * Stops the sounds that are playing.
     */
    public void stop() {
        // soundPool stays null until the sounds are loaded. autoPause pauses every active stream
        // of the pool.
        if (SoundPlayer.soundPool != null) {
            SoundPlayer.soundPool.autoPause();
        }
    }
}
