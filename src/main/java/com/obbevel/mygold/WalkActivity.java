/*
 * Builds a back arrow, a title and a large step number in code, and gets the sensor service on
 * create. While resumed it listens to the step counter, or shows a not-supported notice when there
 * is none. Each reading becomes today's steps by subtracting a base kept in MMKV under a key for
 * each day, in multi-process mode.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Walking page: today's steps, counted by the phone's step counter. The counter gives the steps
 * since boot, so the first reading of each day is kept as that day's base.
 */
public class WalkActivity extends BaseActivity implements SensorEventListener {
    /**
     * May be null if the service is missing; onResume and onPause check for that.
     */
    private SensorManager sensorManager;
    private TextView stepsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);

        TextView back = new TextView(this);
        back.setText("‹");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setTextColor(Color.BLACK);
        // Sizes are in dp turned into pixels with the display density: 16 dp is 32 px at density
        // 2.
        back.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        back.setOnClickListener(v -> finish());
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * density));
        backParams.gravity = Gravity.START;
        root.addView(back, backParams);

        TextView title = new TextView(this);
        title.setText("今日步数");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xFF666666);
        root.addView(title);

        stepsView = new TextView(this);
        stepsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        stepsView.setTextColor(0xFFFF4C01);
        stepsView.setText("0");
        root.addView(stepsView);
        setContentView(root);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the sensor is read only while the page
        // is in front.
        Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            stepsView.setText("当前设备不支持计步");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter reports steps since boot as a float; the cast drops any fraction.
        long sinceBoot = (long) event.values[0];
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        // The key holds the local date, so the first reading of a new day has no base yet and
        // becomes that day's base.
        String key = "walkBase:" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        long base = mmkv.getLong(key, -1L);
        // No base yet, or a base above the reading because a reboot reset the counter: the reading
        // becomes the base. Example: base 8000, then a reboot and a reading of 300, gives base 300
        // and 0 steps.
        if (base < 0 || base > sinceBoot) {
            base = sinceBoot;
            mmkv.putLong(key, base);
        }
        // Example: base 1200 and a reading of 4700 show 3500.
        stepsView.setText(String.valueOf(sinceBoot - base));
    }

    /**
     * Accuracy changes do not affect the count.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
