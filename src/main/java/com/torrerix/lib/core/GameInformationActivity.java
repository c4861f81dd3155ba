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
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.torrerix.lib.core.assets.AssetCache;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.assets.ControllerDetails;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.ui.IconType;
import com.torrerix.lib.core.ui.UIHelper;
import com.torrerix.lib.core.utils.AccelerationSensor;
import com.torrerix.lib.core.utils.GravityCompassSensor;
import com.torrerix.lib.core.utils.NetworkStateChangeReceiver;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;
import com.torrerix.lib.core.utils.RotationSensor;
import com.torrerix.lib.core.utils.TorreRixCoreLibConstants;
import com.torrerix.lib.core.utils.WifiStateHelper;
import com.torrerix.lib.core.view.PagesView;
import com.torrerix.lib.core.view.PagesViewInterface;
import com.torrerix.lib.core.view.PagesWebView;

import java.io.IOException;

import syrolin.beans.Player;
import torrerix.model.ConnectionListener;
import torrerix.model.ControlerModel;
import torrerix.model.ControlerModel.Protocol;

/**
 * The game screen. It is started with the game's URL (extra BARCODE_CONTENT), the player
 * (PLAYER_DETAILS, else the one stored at sign-in), the player's handle (PlayerHandle) and,
 * optionally, the profile image (PlayerProfileImage). It makes the game's model and its view (a
 * page drawn by the design's Lua scripts for S and H, a web page for WN), shows the loading screen
 * until the design is loaded, then the game.
 */
public class GameInformationActivity extends BaseActivity {

    private static final String TAG = "GameInformationActivity";

    protected String barcodeContent;
    protected String playerHandle;
    protected volatile Bitmap profileImage;
    protected ControlerModel controlerModel;
    protected ControllerCache controllerCache;
    protected PagesViewInterface pagesView;
    protected AssetCache assetCache;
    private boolean closed = false;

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
        sharedPreferences = getSharedPreferences(TorreRixCoreLibConstants.SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        barcodeContent = bundle.getString("BARCODE_CONTENT");
        player = (Player) bundle.getSerializable("PLAYER_DETAILS");
        if (player == null) {
            // A game started by another game (LaunchApp) gets no player: the signed-in one.
            player = LocalPersistence.retrievePlayerFromSharedPrefs(sharedPreferences, this);
        }
        playerHandle = bundle.getString("PlayerHandle");
        profileImage = bundle.getParcelable("PlayerProfileImage");
        if (profileImage == null) {
            // Else the account's photo, fetched off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    profileImage = LocalPersistence.retrievePlayerProfileImageFromSharedPrefs(sharedPreferences, context);
                }
            }).start();
        }
        // The upload queue and the game cache start with an activity; the views then use
        // getInstance().
        OnlinePersistenceManager.getInstance(this);
        registerNetworkReceivers();
        try {
            controllerCache = ControllerCache.newInstance(this);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            errorAlert();
            return;
        }
        if (barcodeContent != null) {
            startGame();
        }
    }

    /**
     * The model of the game URL and its view; the model connects, and gameReady follows once the
     * design is loaded.
     */
    private void startGame() {
        try {
            controlerModel = new ControlerModel(barcodeContent, player.getPlayerId(),
                    playerHandle != null ? playerHandle : player.getHandle());
        } catch (IllegalArgumentException e) {
            // Not a game URL (any scanned text): the error dialog, as for a design that can't be had.
            Log.e(TAG, e.getMessage(), e);
            errorAlert();
            return;
        }
        Protocol protocol = controlerModel.getProtocol();
        if (protocol == Protocol.WN) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            pagesView = new PagesWebView(this, this, controllerCache, androidId, controlerModel.getGameName(), protocol);
        } else {
            pagesView = new PagesView(this, this, controllerCache, protocol);
        }
        setContentView(pagesView.getView());
        controlerModel.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionStarted() {
            }

            @Override
            public void connectionOpened() {
            }

            @Override
            public void connectionReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameReady();
                    }
                });
            }

            @Override
            public void connectionReconnecting() {
            }

            @Override
            public void connectionReconnected() {
            }

            @Override
            public void connectionClose() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameClosed();
                    }
                });
            }
        });
        pagesView.setControlerModel(controlerModel);
        pagesView.getViewManager().setControlerModelReady(controlerModel);
    }

    /**
     * The design is loaded (none for WN): the game's details go to the game cache, its images and
     * fonts to an asset cache, and once the view is laid out Lua gets its bounds.
     */
    private void gameReady() {
        if (closed) {
            return;
        }
        ControllerDetails details = controllerCache.getControllerCache(controlerModel.getGameName());
        byte[] design = controlerModel.getKnownDesign();
        try {
            controllerCache.saveControllerDetails(controlerModel.getGameCode(), controlerModel.getGameName(),
                    controlerModel.getKnownDesignMd5(), details != null ? details.getSavedData() : null,
                    design != null ? design : new byte[0],
                    controlerModel.getProtocol() != Protocol.S ? barcodeContent : null, this);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        assetCache = new AssetCache(controlerModel, getCacheDir());
        pagesView.setAssetCache(assetCache);
        if (controlerModel.getProject() != null) {
            pagesView.getView().post(new Runnable() {
                @Override
                public void run() {
                    pagesView.createPageWidget();
                }
            });
        }
    }

    /**
     * The game ended: by the script (Close, LaunchApp) the screen closes; otherwise the connection
     * was lost or the design could not be had.
     */
    private void gameClosed() {
        if (closed || isFinishing()) {
            return;
        }
        if (pagesView.getViewManager().isClosingByIntention()) {
            finish();
        } else {
            errorAlert();
        }
    }

    @Override
    public void onBackPressed() {
        if (pagesView != null && pagesView.getViewManager().luaInterceptsBack()) {
            controlerModel.getLuaInterface().backPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ends the game: its details and online keys are saved and the model closed.
     */
    public void close() {
        if (!closed && pagesView != null) {
            closed = true;
            pagesView.close();
            controlerModel.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controlerModel == null) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                    ? (Bitmap) data.getExtras().get("data") : null;
            if (photo != null && assetCache != null) {
                assetCache.addImage(photoName, photo);
                controlerModel.getLuaInterface().photoCompleted(photoName, photo.getWidth(), photo.getHeight());
            } else {
                controlerModel.getLuaInterface().photoCompleted(null, 0, 0);
            }
        } else if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK && data != null
                && data.getStringExtra("SCAN_RESULT") != null) {
            controlerModel.getLuaInterface().scanCompleted(data.getStringExtra("SCAN_RESULT"));
        }
    }

    @Override
    protected void onDestroy() {
        close();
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

    /**
     * The image given at the start, else the photo of the signed-in account (null until fetched).
     */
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
