package com.pgyersdk.feedback;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import com.pgyersdk.strings.StringTable;
import com.pgyersdk.util.LogUtils;

/**
 * SensorListener from which the app can receive sensor events.
 */
public class ShakeDetector implements SensorListener {

    /**
     * Speed a sensor change must exceed to count as a shake. The higher the value the more
     * difficult it is to reach a "shake" result.
     */
    public static int shakeThreshold = 950;

    /**
     * Minimal interval in milliseconds between two processed sensor samples.
     */
    private int minInterval = 110;


    /**
     * Time in milliseconds without a shake after which the shakeCount counter is reset
     * back to zero.
     */
    private int resetWindow = 500;


    /**
     * Minimal time in milliseconds between two reported shake events.
     */
    private int cooldown = 1000;

    /**
     * Number of successive shakes needed to report a shake event.
     */
    private int requiredShakes = 4;


    /**
     * Accelerometer values of the last processed sample.
     */
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;

    /**
     * Timestamp in milliseconds of the last sample that exceeded shakeThreshold.
     */
    private long lastShakeTime;

    /**
     * Timestamp in milliseconds of the last reported shake event.
     */
    private long lastTriggerTime;

    /**
     * Is the last timestamp in milliseconds we read from input.
     */
    private long lastSampleTime;

    /**
     * Counter of successive shakes. It is reset when no shake happened for resetWindow
     * milliseconds or when a shake event is reported.
     */
    private int shakeCount = 0;

    /**
     * The SensorManager wich is is responsible to talk with the AccelerometerSensor to fetch data.
     */
    private SensorManager sensorManager;

    /**
     * Interface for the listener that will be called when shaking is detected.
     */
    public interface ShakeListener {
        /**
         * Called when the Android device is shaken.
         */
        void onShake() throws IllegalAccessException;
    }

    /**
     * The listener for monitoring shake events.
     */
    private ShakeListener listener;

    private Context context;


    /**
     * Starts listening to the sensor as soon as it is constructed.
     */
    public ShakeDetector(Context context) {
        this.context = context;
        start();
    }

    /**
     * Sets the listener that will receive an event when a shake
     * is detected.
     *
     * @param listener The listener for shake events.
     */
    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }


    /**
     * Stop the SensorListener from receving shake events.
     */
    public void stop() {
        // Setting sensorManager to null lets a later start() register the listener again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorManager = null;
        }
    }

    /**
     * Callback method for accelerometer sensor.
     */
    @Override
    public void onSensorChanged(int sensor, float values[]) {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
        long currentTime = System.currentTimeMillis();

        // Samples that exceed the threshold only add up while they are less than resetWindow ms
        // apart; a longer gap starts the count again from zero.
        if ((currentTime - lastShakeTime) > resetWindow) {
            shakeCount = 0;
        }

        // Samples that arrive within minInterval ms of the last processed one are dropped. This
        // also keeps timeInterval above zero for the division below.
        if ((currentTime - lastSampleTime) > minInterval) {

            long timeInterval = (currentTime - lastSampleTime);
            lastSampleTime = currentTime;
            // The change in the sum of the three axes per millisecond, scaled by 10000. Example: a
            // sum change of 12 over 120 ms gives 12/120*10000 = 1000, which is above the default
            // threshold of 950.
            float speed = Math.abs(values[0] + values[1] + values[2] - lastX - lastY - lastZ) / timeInterval * 10000;


            // lastShakeTime is updated only by samples over the threshold, so weaker samples never
            // extend the window.
            if (speed > shakeThreshold) {
                shakeCount++;
                // With the defaults this needs 4 strong samples, each less than 500 ms after the
                // previous one.
                if (shakeCount >= requiredShakes) {
                    // Reset the shake count
                    if ((currentTime - lastTriggerTime) > cooldown) {
                        lastTriggerTime = currentTime;
                        shakeCount = 0;

                        // Call the listener
                        if (listener != null) {

                            try {
                                listener.onShake();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                lastShakeTime = currentTime;
            }
            // The baseline only moves on processed samples, so the next delta is measured across
            // the skipped ones.
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }

    }

    /**
     * Callback method when accuracy of the accelerometer changes for the sensor
     * listening to.
     */
    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    /**
     * Starts listening to accelerometer sensor changes.
     */
    public void start() {
        // Calling start() again is harmless while a manager is held.
        if (sensorManager == null) {
            sensorManager = (SensorManager) this.context.getSystemService(this.context.SENSOR_SERVICE);
            if (sensorManager == null) {
                LogUtils.warn("PgyerSDK", StringTable.getString(1060));
                return;
            }

            // Register for accelerometer events at the game rate
            if (!sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME)) {
                // Registration failed, so the manager is kept but has no listener; stop() still
                // unregisters it safely.
                sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
                LogUtils.warn("PgyerSDK", StringTable.getString(1060));
            }
        }
    }
}
