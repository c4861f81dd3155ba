package com.torrerix.lib.core.utils;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

/**
 * Provides orientation data for the device. Note that this class does not expose the raw sensor data but
 * instead provides available methods. Internally it uses two auxillary sensors to calculate orientation:
 *
 * <ul>
 * <li>Gravity sensor - This is used to read the effect of gravity on the device, orthogonal to the ground.</li>
 * <li>Compass - This is used to determine the direction of magnetic north, used to provide orientation.</li>
 * </ul>
 *
 */
public class GravityCompassSensor implements SensorEventListener {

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
     * The magnitudes of the magnetic field and gravity vectors.
     */
    private float normMagField, normGravity;

    /**
     * The values representing the normalized magnetic field.
     */
    private float[] normMagFieldValues;


    /**
     * The values representing gravitational forces on the device.
     */
    private float[] normGravityVector;

    /**
     * The normalized east vector.
     */
    private float[] normEastVector;

    /**
     * The normalized north vector.
     */
    private float[] normNorthVector;

    /**
     * The compass heading in radians.
     */
    private float azimuthRadians;

    /**
     * The pitch angle in radians.
     */
    private float pitchRadians;

    /**
     * The pitch axis in radians.
     */
    private float pitchAxisRadians;

    /**
     * Flag indicating whether or not the current orientation values are valid.
     */
    private boolean orientationOK;

    /**
     * An enum value representing the accuracy of the gravity sensor.
     */
    private int gravityAccuracy;

    /**
     * An enum value representing the accuracy of the magnetic field sensor.
     */
    private int magneticFieldAccuracy;

    /**
     * Creates a new sensor object backed by a sensor manager and listener.
     *
     * @param sensorManager
     *            The sensor manager being used to interact with the orientation sensors.
     * @param parentSensorEventListener
     *            A Listener for sensor events. This listener will detect changes in accuracy and
     *            orientation, however to get rotation values from the gravity compass sensor the
     *            {@link #getOrientation()} method must be called.
     */
    public GravityCompassSensor(final SensorManager sensorManager, final SensorEventListener parentSensorEventListener) {

        // Both vectors stay null until registerActivity or the first event of each type. The
        // orientation step is skipped while either one is null.
        this.sensorManager = sensorManager;
        this.parentSensorEventListener = parentSensorEventListener;
        this.activity = null;

        this.normMagFieldValues = null;
        this.normGravityVector = null;
        this.normEastVector = new float[3];
        this.normNorthVector = new float[3];
        this.orientationOK = false;
    }

    /**
     * Obtains the current orientation of the device as an array of values (in radians).
     *
     * @return An array representing the current orientation. The array will contain the azimuth in the first
     *         value, the pitch angle in the second value and the pitch axis in the third value (all values
     *         in radians).
     */
    public float[] getOrientation() {

        // A new array is built on each call. When the last event failed the magnitude check, the
        // values are the ones from the last successful calculation, or zeros before any.
        return new float[] { this.azimuthRadians, this.pitchRadians, this.pitchAxisRadians };
    }

    /**
     * Registers a new activity for obtaining rotation using a gravity compass sensor.
     *
     * @param activity
     *            The activity to register.
     * @return The number of orientation sensors available, which can be 0, 1 or 2 depending on whether
     *         the sensors are available. For an unavailable sensor the accuracy is set to
     *         {@link #SENSOR_UNAVAILABLE}.
     */
    public int registerActivity(final Activity activity) {

        this.activity = activity;

        // Both vectors are reset to zeros on registration. Until both sensors have reported, one
        // side is still zero, so the magnitude check fails and orientation is flagged invalid.
        this.normGravityVector = new float[3];
        this.normMagFieldValues = new float[3];

        this.orientationOK = false;

        int numSensorsRegistered = 0;

        // Add the gravity sensor.
        final Sensor gravitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor != null) {

            this.sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
            // Accuracy is assumed high until onAccuracyChanged reports a real value.
            this.gravityAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
            numSensorsRegistered++;
        } else {

            // SENSOR_UNAVAILABLE (-1) marks an absent sensor, so accuracy values reported later
            // can never be mistaken for it.
            this.gravityAccuracy = SENSOR_UNAVAILABLE;
        }

        // Add the compass.
        final Sensor compass = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (compass != null) {

            this.sensorManager.registerListener(this, compass, SensorManager.SENSOR_DELAY_GAME);
            this.magneticFieldAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
            numSensorsRegistered++;
        } else {

            this.magneticFieldAccuracy = SENSOR_UNAVAILABLE;
        }

        return numSensorsRegistered;
    }

    /**
     * Unregisters the active activity (if present), cleans up and removes all resources used by this class.
     */
    public void unregister() {

        this.activity = null;

        this.normMagFieldValues = null;
        this.normGravityVector = null;
        this.orientationOK = false;

        // Stop listening.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        final int eventType = event.sensor.getType();

        if (eventType == Sensor.TYPE_MAGNETIC_FIELD) {

            // ===========
            // Magnetic Field
            // ===========
            if (this.normMagFieldValues == null) {
                // The vector is re-created if an event arrives after unregister. Orientation waits
                // until both vectors exist and an activity is registered.
                this.normMagFieldValues = new float[3];
            }

            // Copies exactly three values into the held array, so later events do not alias it.
            // The raw magnitude is kept in normMagField for the check below.
            System.arraycopy(event.values, 0, this.normMagFieldValues, 0, normMagFieldValues.length);
            this.normMagField = (float) Math.sqrt(normMagFieldValues[0] * normMagFieldValues[0]
                    + normMagFieldValues[1] * normMagFieldValues[1] + normMagFieldValues[2] * normMagFieldValues[2]);

            for (int i = 0; i < this.normMagFieldValues.length; i++) {
                this.normMagFieldValues[i] /= this.normMagField;
            }
        } else if (eventType == Sensor.TYPE_GRAVITY) {

            // ===========
            // Gravity
            // ===========
            if (this.normGravityVector == null) {
                this.normGravityVector = new float[3];
            }

            System.arraycopy(event.values, 0, this.normGravityVector, 0, normGravityVector.length);
            this.normGravity = (float) Math.sqrt(normGravityVector[0] * normGravityVector[0] + normGravityVector[1]
                    * normGravityVector[1] + normGravityVector[2] * normGravityVector[2]);

            for (int i = 0; i < this.normGravityVector.length; i++) {
                this.normGravityVector[i] /= this.normGravity;
            }
        }

        // Verify that valid sensor data has been obtained from both sensors before calculating the values.
        if (this.activity != null && this.normGravityVector != null && this.normMagFieldValues != null) {

            // =========
            // Calculate East vector.
            // =========
            final float eastX = this.normMagFieldValues[1] * this.normGravityVector[2]
                    - this.normMagFieldValues[2] * this.normGravityVector[1];
            // East is the cross product of the field and gravity unit vectors. It is perpendicular
            // to both, so it lies in the horizontal plane. Its length is the sine of the angle
            // between them.
            final float eastY = this.normMagFieldValues[2] * this.normGravityVector[0]
                    - this.normMagFieldValues[0] * this.normGravityVector[2];
            final float eastZ = this.normMagFieldValues[0] * this.normGravityVector[1]
                    - this.normMagFieldValues[1] * this.normGravityVector[0];
            final float eastNorm = (float)Math.sqrt(eastX * eastX + eastY * eastY + eastZ * eastZ);

            // Uses the raw magnitudes, not the unit vectors. With gravity at 9.8 m/s² and a field
            // of 45 µT, the product is 441, so eastNorm must exceed about 0.1 / 441 ≈ 0.00023.
            // Below that, orientation keeps its old values and is flagged invalid.
            if (this.normGravity * this.normMagField * eastNorm < 0.1f) {
                this.orientationOK = false;
            } else {

                // =====
                // Normalize East vector.
                // =====
                this.normEastVector[0] = eastX / eastNorm;
                this.normEastVector[1] = eastY / eastNorm;
                this.normEastVector[2] = eastZ / eastNorm;

                // =========
                // Calculate North Vector.
                // =========
                final float dotProduct = (this.normGravityVector[0] * this.normMagFieldValues[0])
                        + (this.normGravityVector[1] * this.normMagFieldValues[1])
                        + (this.normGravityVector[2] * this.normMagFieldValues[2]);
                // North is the field with its component along gravity removed, that is, its
                // projection onto the horizontal plane. For unit vectors, dotProduct is the cosine
                // of the angle between them.
                final float northX = this.normMagFieldValues[0] - (this.normGravityVector[0] * dotProduct);
                final float northY = this.normMagFieldValues[1] - (this.normGravityVector[1] * dotProduct);
                final float northZ = this.normMagFieldValues[2] - (this.normGravityVector[2] * dotProduct);

                // =====
                // Normalize North Vector
                // =====
                final float normNorth = (float)Math.sqrt(northX * northX + northY * northY + northZ * northZ);
                this.normNorthVector[0] = northX / normNorth;
                this.normNorthVector[1] = northY / normNorth;
                this.normNorthVector[2] = northZ / normNorth;

                // =====
                // Calculate screen orientation (as radians) and get the current device rotation.
                // =====
                final float azimuth_correction;
                // Needs a registered activity. The display rotation adds a whole quarter-turn
                // offset, so angles follow the screen's current orientation rather than the
                // device's natural one.
                final int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        // ROTATION_90 adds π/2 ≈ 1.571 rad, and ROTATION_270 adds 3π/2 ≈ 4.712
                        // rad.
                        azimuth_correction = (float) Math.PI / 2f;
                    break;

                    case Surface.ROTATION_180:
                        azimuth_correction = (float) Math.PI;
                    break;

                    case Surface.ROTATION_270:
                        azimuth_correction = (float) (3 * Math.PI / 2);
                    break;

                    default:
                        // Assume ROTATION_0.
                        azimuth_correction = 0;
                    break;
                }

                float term1 = this.normEastVector[1] - this.normNorthVector[0];
                float term2 = this.normEastVector[0] + this.normNorthVector[1];
                // When either term is exactly zero, 0 is used instead of the atan2 result.
                this.azimuthRadians = (float) ((term1 != 0 && term2 != 0) ? Math.atan2(term1, term2) : 0);
                // The angle between the device z axis and gravity. It is 0 when the device lies
                // flat face up and π when face down. normGravityVector[2] is in [-1, 1] because
                // the vector is a unit vector.
                this.pitchRadians = (float) Math.acos(this.normGravityVector[2]);
                term1 = -this.normEastVector[1] - this.normNorthVector[0];
                term2 = this.normEastVector[0] - this.normNorthVector[1];
                this.pitchAxisRadians = (float) ((term1 != 0 && term2 != 0) ? Math.atan2(term1, term2) : 0);
                // Halves the difference between the two atan2 angles. For example, 1.0 and an
                // azimuth of 0.4 give 0.3.
                this.pitchAxisRadians = (this.pitchAxisRadians - this.azimuthRadians) / 2f;

                // The correction is added after the halving, so both angles get the full offset.
                this.azimuthRadians += azimuth_correction;
                this.pitchAxisRadians += azimuth_correction;

                this.orientationOK = true;
            }
        }

        // Forwarded after orientation is updated, so a parent that calls getOrientation here sees
        // the new values.
        if (this.parentSensorEventListener != null) {
            this.parentSensorEventListener.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

        final int sensorType = sensor.getType();
        if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {

            // Only the two used sensor types have their accuracy stored. Others are just
            // forwarded.
            this.magneticFieldAccuracy = accuracy;
        } else if (sensorType == Sensor.TYPE_GRAVITY) {

            this.gravityAccuracy = accuracy;
        }

        if (this.parentSensorEventListener != null) {
            this.parentSensorEventListener.onAccuracyChanged(sensor, accuracy);
        }
    }
}
