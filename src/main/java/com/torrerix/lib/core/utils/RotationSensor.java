package com.torrerix.lib.core.utils;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Provides rotation data for the device using the rotation vector sensor.
 *
 */
public class RotationSensor implements SensorEventListener {

    /**
     * The sensor on the user's device is unavailable.
     */
    public static final int SENSOR_UNAVAILABLE = -1;

    /**
     * The activity in which this sensor is being used.
     */
    private Activity activity;

    /**
     * The object being used to interact with the various available sensors.
     */
    private SensorManager sensorManager;

    /**
     * A listener that receives the forwarded sensor events.
     */
    private SensorEventListener parentSensorEventListener;

    /**
     * The most recent rotation data.
     */
    private float[] rotation = new float[] { 0f, 0f, 0f, 1f };

    /**
     * Creates a new sensor object backed by a sensor manager and listener.
     *
     * @param sensorManager
     *         The sensor manager being used to interact with the rotation sensor.
     * @param parentSensorEventListener
     *         A Listener for sensor events. This listener will detect changes in accuracy and
     *         rotation, however to get rotation values from this sensor the
     *         {@link #getRotation()} method must be called.
     */
    public RotationSensor(final SensorManager sensorManager, final SensorEventListener parentSensorEventListener) {
        this.sensorManager = sensorManager;
        this.parentSensorEventListener = parentSensorEventListener;
        this.activity = null;
    }

    /**
     * Obtains the current rotation of the device as an array of values.
     *
     * @return An array representing the current rotation. This method will return all values provided
     *         by the sensor.
     */
    public float[] getRotation() {

        // Before any event this is {0, 0, 0, 1}, where the fourth value of 1 means no rotation.
        // After that it is the latest event's own values array, whose length can differ from the
        // four-element default.
        return this.rotation;
    }

    /**
     * Registers a new activity for obtaining rotation using the rotation vector sensor.
     *
     * @param activity
     *         The activity to register.
     * @return The number of sensors available. This should be either 1 or 0 depending on whether
     *         the sensor is available.
     */
    public int registerActivity(final Activity activity) {

        this.activity = activity;

        int numSensorsRegistered = 0;

        // Add the rotation vector.
        final Sensor rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Returns 0 and registers nothing when the device has no rotation vector sensor.
        // getRotation then keeps returning the default.
        if (rotationSensor != null) {

            // SENSOR_DELAY_GAME sets the event rate for the rotation vector.
            this.sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
            numSensorsRegistered++;
        }

        return numSensorsRegistered;
    }

    /**
     * Unregisters the active activity (if present), cleans up and removes all resources used by this class.
     */
    public void unregister() {

        this.activity = null;

        // Stop listening.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        final int eventType = event.sensor.getType();

        // Only rotation vector events replace the held array. The array is stored by reference,
        // not copied.
        if (eventType == Sensor.TYPE_ROTATION_VECTOR) {
            // ===========
            // Rotation
            // ===========
            rotation = event.values;
        }

        // Every event is forwarded after the rotation is stored, so a parent that calls
        // getRotation here sees the new values.
        if (this.parentSensorEventListener != null) {
            this.parentSensorEventListener.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

        if (this.parentSensorEventListener != null) {
            this.parentSensorEventListener.onAccuracyChanged(sensor, accuracy);
        }
    }
}
