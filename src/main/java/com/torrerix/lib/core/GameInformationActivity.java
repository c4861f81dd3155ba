package com.torrerix.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torrerix.lib.core.ui.IconType;
import com.torrerix.lib.core.ui.UIHelper;
import com.torrerix.lib.core.utils.AccelerationSensor;
import com.torrerix.lib.core.utils.GravityCompassSensor;
import com.torrerix.lib.core.utils.NetworkStateChangeReceiver;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;
import com.torrerix.lib.core.utils.RotationSensor;
import com.torrerix.lib.core.utils.WifiStateHelper;

import syrolin.beans.Player;
import torrerix.model.ControlerModel;

/**
 * The game screen. It is started with the game's URL (extra BARCODE_CONTENT), the player
 * (PLAYER_DETAILS), the player's handle (PlayerHandle) and, optionally, the profile image
 * (PlayerProfileImage).
 */
public class GameInformationActivity extends BaseActivity {

    protected String barcodeContent;
    protected String playerHandle;
    protected Bitmap profileImage;
    protected ControlerModel controlerModel;

    /** Request codes of the photo and the code scan the scripts ask for. */
    protected static final int REQUEST_TAKE_PHOTO = 1;
    protected static final int REQUEST_SCAN_CODE = 2;

    /** The image name the script gave TakePhoto. */
    protected String photoName;

    /** The model keys of the motion sensors' readings (see the README). */
    private static final String[] ACCELERATION_KEYS = {"accelerationX", "accelerationY", "accelerationZ"};
    private static final String[] ORIENTATION_KEYS = {"azimuth", "pitch", "pitchAxis"};
    private static final String[] ROTATION_KEYS = {"rotationX", "rotationY", "rotationZ"};

    private AccelerationSensor accelerationSensor;
    private GravityCompassSensor gravityCompassSensor;
    private RotationSensor rotationSensor;

    /** Puts each motion reading into the game's model. */
    private final SensorEventListener motionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    updateModel(ACCELERATION_KEYS, accelerationSensor.getAcceleration());
                    break;
                case Sensor.TYPE_GRAVITY:
                case Sensor.TYPE_MAGNETIC_FIELD:
                    updateModel(ORIENTATION_KEYS, gravityCompassSensor.getOrientation());
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    updateModel(ROTATION_KEYS, rotationSensor.getRotation());
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final NetworkStateChangeReceiver networkStateChangeReceiver = new NetworkStateChangeReceiver();

    /** Hands the network receiver's local broadcast on to WifiStateHelper. */
    private final BroadcastReceiver networkAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiStateHelper.setWiFiConnected(intent.getBooleanExtra(NetworkStateChangeReceiver.IS_NETWORK_AVAILABLE, false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        context = this;
        barcodeContent = bundle.getString("BARCODE_CONTENT");
        player = (Player) bundle.getSerializable("PLAYER_DETAILS");
        playerHandle = bundle.getString("PlayerHandle");
        profileImage = bundle.getParcelable("PlayerProfileImage");
        // The upload queue starts with an activity; the views then use getInstance().
        OnlinePersistenceManager.getInstance(this);
        registerNetworkReceivers();
    }

    @Override
    protected void onDestroy() {
        listenToAcceleration(false);
        listenToOrientation(false);
        unregisterNetworkReceivers();
        super.onDestroy();
    }

    private void registerNetworkReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(networkAvailableReceiver,
                new IntentFilter(NetworkStateChangeReceiver.NETWORK_AVAILABLE_ACTION));
        registerReceiver(networkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterNetworkReceivers() {
        unregisterReceiver(networkStateChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkAvailableReceiver);
    }

    /** Started and stopped by a script's SetAccelerometerModelOn. */
    public void listenToAcceleration(boolean on) {
        if (accelerationSensor == null) {
            accelerationSensor = new AccelerationSensor((SensorManager) getSystemService(SENSOR_SERVICE), motionListener);
        }
        if (on) {
            accelerationSensor.registerActivity(this);
        } else {
            accelerationSensor.unregister();
        }
    }

    /** Started and stopped by a script's SetOrientationModelOn. */
    public void listenToOrientation(boolean on) {
        if (gravityCompassSensor == null) {
            gravityCompassSensor = new GravityCompassSensor((SensorManager) getSystemService(SENSOR_SERVICE), motionListener);
            rotationSensor = new RotationSensor((SensorManager) getSystemService(SENSOR_SERVICE), motionListener);
        }
        if (on) {
            gravityCompassSensor.registerActivity(this);
            rotationSensor.registerActivity(this);
        } else {
            gravityCompassSensor.unregister();
            rotationSensor.unregister();
        }
    }

    private void updateModel(String[] keys, float[] values) {
        for (int i = 0; i < keys.length; i++) {
            controlerModel.updateModelData(keys[i], values[i]);
        }
    }

    public Bitmap getProfileImageBitmap() {
        return profileImage;
    }

    public GoogleAnalytics getGoogleAnalytics() {
        return GoogleAnalytics.getInstance(this);
    }

    /**
     * Tells the player that the game could not be loaded.
     */
    public void errorAlert() {
        UIHelper.alertOk(this, this, getString(R.string.server_connection_error),
                getString(R.string.server_connection_error_rationale), IconType.ERROR);
    }

    /**
     * Asks the camera for a photo; onActivityResult hands it to the script as the named image.
     */
    public void dispatchTakePictureIntent(final String imageName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoName = imageName;
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
            }
        });
    }

    /**
     * Asks a code scanner (the ZXing scanner's intent) for a QR code; onActivityResult hands its
     * text to the script.
     */
    public void dispatchScanCodeIntent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, REQUEST_SCAN_CODE);
            }
        });
    }

    /**
     * This screen has no extended components: none is built, as on the game server.
     */
    public Object buildComponent(String base, String[] parameters) {
        return null;
    }
}
