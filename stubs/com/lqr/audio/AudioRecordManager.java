// Stand-in for the audio record library's AudioRecordManager (com.lqr.audio, LQRAudioRecord-like; called under an
// obfuscated name and under an alias), written from the callers: one hold-to-talk voice recording at a time with
// android.media.MediaRecorder, reported to an IAudioRecordListener.
package com.lqr.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecordManager {
    private static final long TICK = 200;
    private static final long MIN_LENGTH = 1000;
    private static final int QUIET_AMPLITUDE = 200;
    private static AudioRecordManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxDuration = 60;
    private String outputPath;
    private IAudioRecordListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int peakAmplitude;
    private boolean cancelMode;
    private boolean warned;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            int amplitude = recorder.getMaxAmplitude();
            peakAmplitude = Math.max(peakAmplitude, amplitude);
            if (listener != null && !cancelMode) listener.onAudioDBChanged(amplitude * 40 / 32767);
            int left = maxDuration - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (left <= 0) {
                stopRecord();
                return;
            }
            if (left <= 10 && listener != null && !cancelMode) listener.setTimeoutTipView(left);
            handler.postDelayed(this, TICK);
        }
    };

    private AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null) instance = new AudioRecordManager(context);
        return instance;
    }

    /** In seconds. */
    public void setMaxVoiceDuration(int seconds) {
        this.maxDuration = seconds;
    }

    /** The folder the recordings go to. */
    public void setAudioSavePath(String dir) {
        this.outputPath = dir;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        release();
        cancelMode = false;
        warned = false;
        peakAmplitude = 0;
        if (listener != null) listener.initTipView();
        File dir = outputPath != null ? new File(outputPath) : context.getCacheDir();
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".aac");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            file.delete();
            file = null;
            if (listener != null) listener.destroyTipView();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.setRecordingTipView();
            listener.onStartRecord();
        }
        handler.postDelayed(tick, TICK);
    }

    /** Ends the recording: kept unless cancelled, too short or too quiet. */
    public void stopRecord() {
        if (recorder == null) return;
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        release();
        if (cancelMode || !stopped) {
            file.delete();
        } else if (length < MIN_LENGTH) {
            file.delete();
            warned = true;
            if (listener != null) listener.setAudioShortTipView();
        } else if (peakAmplitude < QUIET_AMPLITUDE) {
            file.delete();
            warned = true;
            if (listener != null) listener.onVolumeTooLow();
        } else if (listener != null) {
            listener.onFinish(Uri.fromFile(file), (int) Math.min(maxDuration, (length + 500) / 1000));
        }
        file = null;
        if (listener != null) {
            if (warned) {
                handler.postDelayed(listener::destroyTipView, 800);
            } else {
                listener.destroyTipView();
            }
        }
    }

    /** Drops a recording that is still running and closes the tip. */
    public void destroyRecord() {
        if (recorder != null) {
            cancelMode = true;
            stopRecord();
        } else if (listener != null && !warned) {
            listener.destroyTipView();
        }
    }

    /** The finger moved to the cancel position: letting go drops the recording. */
    public void willCancelRecord() {
        if (recorder == null || cancelMode) return;
        cancelMode = true;
        if (listener != null) listener.setCancelTipView();
    }

    public void continueRecord() {
        if (recorder == null || !cancelMode) return;
        cancelMode = false;
        if (listener != null) listener.setRecordingTipView();
    }

    private void release() {
        handler.removeCallbacks(tick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
