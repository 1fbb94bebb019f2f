/*
 * All state lives in static fields, so there is one detector per process. listen must come before
 * start, since start does nothing until listen has stored a SensorManager; listen can also swap
 * the listener while running. Each reading is converted to g, and a magnitude over the threshold
 * counts as a shake unless the last one was within the interval.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone from the accelerometer. listen() sets the listener, start() begins
 * listening and stop() ends it; one listener at a time.
 */
public class ShakeDetector {
    /** Acceleration beyond gravity, in g, that counts as a shake. */
    private static final float THRESHOLD_G = 1.8f;
    /** Shakes closer together than this count once. */
    private static final long MIN_INTERVAL_MS = 800;

    public interface ShakeListener {
        void onShake();
    }

    private static SensorManager sensorManager;
    private static ShakeListener listener;
    /**
     * Time of the last reported shake in wall-clock milliseconds. It is 0 until the first shake,
     * so the first strong reading always counts.
     */
    private static long lastShake;
    /**
     * Taken from registerListener's return value, so a failed registration leaves it false and
     * start can be tried again.
     */
    private static boolean running;

    private static final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
            // The magnitude includes gravity, so a phone at rest reads about 1 g. Example: 0, 12,
            // 9.81 m/s² give about 1.58 g, no shake; 0, 15, 9.81 give about 1.83 g, a shake.
            double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
            long now = System.currentTimeMillis();
            if (g > THRESHOLD_G && now - lastShake > MIN_INTERVAL_MS) {
                lastShake = now;
                // Read once into a local, so a listener swapped by listen cannot change between
                // the null check and the call.
                ShakeListener l = listener;
                if (l != null) l.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void listen(Context context, ShakeListener shakeListener) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        listener = shakeListener;
    }

    public static void start() {
        if (running || sensorManager == null) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) return;
        running = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public static void stop() {
        // Unregisters only while registered; running is reset either way, so a later start can
        // register again.
        if (running && sensorManager != null) sensorManager.unregisterListener(sensorListener);
        running = false;
    }
}
