/*
 * Tests how GameInformationActivity feeds motion sensor readings into its model. The activity is
 * built with no intent, and a ControlerModel is placed in its private controlerModel field by
 * reflection. Four shadow sensors are registered with the shadow SensorManager so the activity's
 * listeners can attach to them. Events are then sent to those listeners, and the model's values
 * are compared while listening is on and after it is turned off. A second test checks that a
 * GravityCompassSensor ignores events that arrive after unregister().
 */
package com.torrerix.lib.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.torrerix.lib.core.GameInformationActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import torrerix.model.ControlerModel;

/**
 * The motion sensors a script turns on (SetAccelerometerModelOn, SetOrientationModelOn): their
 * readings go into the game's model.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionSensorsTest {

    private ControlerModel model;
    private GameInformationActivity activity;
    private ShadowSensorManager sensors;
    /**
     * Keeps the Sensor instance of each type, so send() delivers events for the very objects that
     * were registered with the manager.
     */
    private final Map<Integer, Sensor> sensorOf = new HashMap<>();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(GameInformationActivity.class).setup().get();
        model = new ControlerModel("http://launcher.example?p=H&n=Maze", "p1", "Ann");
        // The model is set by reflection, so readings land in a model the test can read without
        // any game being loaded; connect() is never called on it.
        Field field = GameInformationActivity.class.getDeclaredField("controlerModel");
        field.setAccessible(true);
        field.set(activity, model);
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        // Linear acceleration, gravity, magnetic field and rotation vector are registered, since
        // the activity's listeners can only attach to sensors the manager reports.
        for (int type : new int[] {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR}) {
            sensorOf.put(type, ShadowSensor.newInstance(type));
            sensors.addSensor(sensorOf.get(type));
        }
    }

    @After
    public void stop() throws Exception {
        OnlinePersistenceManagerTest.restart(null);
    }

    private void send(int type, float... values) {
        // The event is delivered only to listeners registered for that same sensor instance.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensorOf.get(type), values).build(), sensorOf.get(type));
    }

    @Test
    public void readingsReachTheModelWhileListening() {
        activity.listenToAcceleration(true);
        activity.listenToOrientation(true);
        send(Sensor.TYPE_LINEAR_ACCELERATION, 1f, 2f, 3f);
        send(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);                 // lying flat
        send(Sensor.TYPE_MAGNETIC_FIELD, 30f, 30f, -40f);         // north 45 degrees off the device's y axis
        // The rotation vector carries four values, the fourth being the scalar part.
        send(Sensor.TYPE_ROTATION_VECTOR, 0.1f, 0.2f, 0.3f, 0.927f);

        // The acceleration values go straight into the model: x is 1 and z is 3.
        assertEquals(1.0, model.getModelDoubleData("accelerationX"), 1e-6);
        assertEquals(3.0, model.getModelDoubleData("accelerationZ"), 1e-6);
        // The azimuth is in radians: -π/4 is about -0.7854, checked within 1e-4.
        assertEquals(-Math.PI / 4, model.getModelDoubleData("azimuth"), 1e-4);
        // With gravity only along z the device lies flat, so the pitch is 0.
        assertEquals(0.0, model.getModelDoubleData("pitch"), 1e-4);
        // rotationY is the second rotation-vector value, 0.2.
        assertEquals(0.2, model.getModelDoubleData("rotationY"), 1e-6);

        activity.listenToAcceleration(false);
        activity.listenToOrientation(false);
        // With both kinds of listening off, these readings must leave the earlier values in the
        // model unchanged.
        send(Sensor.TYPE_LINEAR_ACCELERATION, 5f, 5f, 5f);
        send(Sensor.TYPE_ROTATION_VECTOR, 0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(1.0, model.getModelDoubleData("accelerationX"), 1e-6);
        assertEquals(0.2, model.getModelDoubleData("rotationY"), 1e-6);
    }

    @Test
    public void gravityCompassIgnoresEventsAfterUnregister() {
        // A sensor built, registered and unregistered at once; events are then fed straight into
        // onSensorChanged, bypassing the manager.
        GravityCompassSensor sensor = new GravityCompassSensor((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE), null);
        sensor.registerActivity(activity);
        sensor.unregister();
        sensor.onSensorChanged(SensorEventBuilder.newBuilder(sensorOf.get(Sensor.TYPE_MAGNETIC_FIELD), new float[] {30f, 30f, -40f}).build());
        sensor.onSensorChanged(SensorEventBuilder.newBuilder(sensorOf.get(Sensor.TYPE_GRAVITY), new float[] {0f, 0f, 9.81f}).build());
        // The azimuth stays exactly 0 because both readings arrived after unregister.
        assertEquals(0f, sensor.getOrientation()[0], 0f);
    }
}
