package com.torrerix.lib.core.utils;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Provides acceleration data from the linear acceleration sensor. The most recent
 * {@link #getAcceleration() acceleration} is exposed together with a {@link #getVelocity() velocity}
 * value derived from the change in acceleration between readings.
 *
 */
public class AccelerationSensor implements SensorEventListener {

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
     * The most recent acceleration data.
     */
    private float[] acceleration = new float[] { 0f, 0f, 0f };

    /**
     * The most recent velocity.
     */
    private float[] velocity = new float[] { 0f, 0f, 0f };

    /**
     * The time of the last event.
     */
    private long lastEvent = System.currentTimeMillis();

    /**
     * The last x reading.
     */
    private float lastX;

    /**
     * The last y value.
     */
    private float lastY;

    /**
     * The last z value.
     */
    private float lastZ;

    /**
     * Creates a new sensor object backed by a sensor manager and listener.
     *
     * @param sensorManager
     *         The sensor manager being used to interact with the acceleration sensor.
     * @param parentSensorEventListener
     *         A Listener for sensor events. This listener will detect changes in accuracy and
     *         sensor values, however to get the acceleration values from this sensor the
     *         {@link #getAcceleration()} and {@link #getVelocity()} method must be called.
     */
    public AccelerationSensor(final SensorManager sensorManager, final SensorEventListener parentSensorEventListener) {
        this.sensorManager = sensorManager;
        this.parentSensorEventListener = parentSensorEventListener;
        this.activity = null;
    }

    /**
     * Calculates the velocity using the given values.
     *
     * @param values
     *         The values being used to calculate the velocity.
     */
    private void calculateVelocity(final float[] values) {

        // Get the current time.
        final long thisEvent = System.currentTimeMillis();
        // lastEvent starts at construction time and lastX, lastY and lastZ start at 0. The first
        // accepted interval is measured from construction, and the first velocity is measured
        // against a zero reading.
        final long interval = thisEvent - lastEvent;

        // Readings that arrive within 100 ms of the last accepted one still update acceleration,
        // but they leave velocity and the last x, y and z values untouched. Velocity is therefore
        // always measured against the last accepted reading.
        if (interval > 100) {
            // Calculate the velocity.
            lastEvent = thisEvent;
            // Velocity is the change in acceleration multiplied by the interval in seconds. For
            // example, if x goes from 0.5 to 1.5 over 200 ms, the result is (1.5 - 0.5) * 0.2 =
            // 0.2.
            velocity[0] = (values[0] - lastX) * (interval / 1000f);
            velocity[1] = (values[1] - lastY) * (interval / 1000f);
            velocity[2] = (values[2] - lastZ) * (interval / 1000f);

            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }
    }

    /**
     * Obtains the current acceleration as an array of values.
     *
     * @return An array representing the current acceleration. The order is [ x, y, z ] where:
     *         <ul>
     *         <li>x is the acceleration along the x axis</li>
     *         <li>y is the acceleration along the y axis</li>
     *         <li>z is the acceleration along the z axis</li>
     *         </ul>
     */
    public float[] getAcceleration() {

        // The returned array is the latest event's own values array, not a copy. It is replaced,
        // not rewritten, when the next linear acceleration event arrives.
        return this.acceleration;
    }

    /**
     * Obtains the current velocity as an array of values.
     *
     * @return An array representing the current velocity. The order is [ x, y, z ] where:
     *         <ul>
     *         <li>x is the velocity along the x axis</li>
     *         <li>y is the velocity along the y axis</li>
     *         <li>z is the velocity along the z axis</li>
     *         </ul>
     */
    public float[] getVelocity() {

        // The returned array is the live field and is overwritten in place by calculateVelocity. A
        // caller holding it will see later values.
        return this.velocity;
    }

    /**
     * Registers a new activity for obtaining data from the acceleration sensor.
     *
     * @param activity
     *         The activity to register.
     * @return The number of sensors available. This should be either 1 or 0 depending on whether
     *         the sensor is available.
     */
    public int registerActivity(final Activity activity) {

        this.activity = activity;

        int numSensorsRegistered = 0;

        // Add the acceleration sensor.
        final Sensor linearAccelerationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // Returns 0 and registers nothing when the device has no linear acceleration sensor. In
        // that case acceleration and velocity stay at their initial zeros.
        if (linearAccelerationSensor != null) {

            this.sensorManager.registerListener(this, linearAccelerationSensor, SensorManager.SENSOR_DELAY_GAME);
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

        if (eventType == Sensor.TYPE_LINEAR_ACCELERATION) {

            // Keeps a reference to the event's values array instead of copying it.
            this.acceleration = event.values;
            calculateVelocity(this.acceleration);
        }

        // Every event is forwarded after local state is updated, including other sensor types. A
        // parent that calls getAcceleration or getVelocity here sees the new values.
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
