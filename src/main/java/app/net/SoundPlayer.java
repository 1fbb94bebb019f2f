/*
 * Plays short UI sound effects from one lazily created SoundPool held in static fields. Each play
 * method first makes sure the sounds are loaded. It then stays silent when the in-memory muted
 * flag is set or when the persistent "keepsilent" setting in multi-process MMKV is true. The
 * ignoreMuted variants bypass only the first of these checks.
 */
package app.net;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

public class SoundPlayer {
    public static SoundPool soundPool;
    public static boolean muted = false;
    /**
     * Sample IDs returned by SoundPool.load; they belong to the pool in soundPool and stay 0 until
     * loadSounds runs.
     */
    public static int buttonSoundId, messageSoundId, goldSoundId, redPacketSoundId, shipSoundId;

    /**
     * Loads only once, because later calls find a non-null pool. The pool plays up to five streams
     * at a time on the music stream. SoundPool decodes samples asynchronously, so a sound played
     * right after the first load may not be heard.
     */
    public static void loadSounds(Context context) {
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

            buttonSoundId = soundPool.load(context, R.raw.button, 1);
            messageSoundId = soundPool.load(context, R.raw.message, 1);
            goldSoundId = soundPool.load(context, R.raw.gold, 1);
            redPacketSoundId = soundPool.load(context, R.raw.redpacket, 1);
            shipSoundId = soundPool.load(context, R.raw.ship, 1);
        }
    }

    public static void mute() {
        muted = true;
    }

    public static void playButtonSound(Context context) {
        playButtonSound(context, false);
    }

    public static void playButtonSound(Context context, boolean ignoreMuted) {
        loadSounds(context);
        if (muted && !ignoreMuted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        // Both channels play at full volume, with priority 0, no looping and normal rate.
        soundPool.play(buttonSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    public static void playGoldSound(Context context) {
        playGoldSound(context, false);
    }

    public static void playGoldSound(Context context, boolean ignoreMuted) {
        loadSounds(context);
        if (muted && !ignoreMuted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        soundPool.play(goldSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    /**
     * Applies the same checks as playButtonSound with ignoreMuted false.
     */
    public static void playButtonSoundUnlessMuted(Context context) {
        loadSounds(context);
        if (muted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        soundPool.play(buttonSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    public static void playRedPacketSound(Context context) {
        loadSounds(context);
        if (muted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        soundPool.play(redPacketSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    public static void playShipSound(Context context) {
        loadSounds(context);
        if (muted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        soundPool.play(shipSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    /**
     * A new message from someone else has arrived.
     */
    public static void playMessage(Context context) {
        loadSounds(context);
        if (muted)
            return;

        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false))
            return;

        soundPool.play(messageSoundId, 1.0f, 1.0f, 0, 0,1.0f);
    }

    /**
     * The user's own message has been sent; it clicks like a button.
     */
    public static void playSend(Context context) {
        playButtonSoundUnlessMuted(context);
    }

    public static void unmute() {
        muted = false;
    }
}
