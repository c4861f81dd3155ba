/*
 * Connects a Lua-scripted game page to an Android View. It draws a loading screen until the model
 * has a page, then hands the canvas to the script's rePaint, forwards multi-touch to the script,
 * and repaints on every model change it listens to. setControlerModelReady must run once a model
 * exists: it connects the model, listens to page and loaded, and gives the script a
 * GeneralInterface whose callbacks reach device services, downloads, audio, images, QR codes,
 * analytics, a local server and online storage. Keys the script marks local are mirrored with a
 * type prefix into cached ControllerDetails, and keys marked online are grouped by data set for
 * saveOnlineKeys. close releases audio, stops the server, saves changed details and online data,
 * and clears the key sets.
 */
package com.torrerix.lib.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Charsets;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.ExitActivity;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.R;
import com.torrerix.lib.core.assets.AssetCache;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.assets.ControllerDetails;
import com.torrerix.lib.core.server.Server;
import com.torrerix.lib.core.service.PersistOnlineKeys;
import com.torrerix.lib.core.service.SavePlaySession;
import com.torrerix.lib.core.service.ServiceDataProvider;
import com.torrerix.lib.core.utils.ImageDecoder;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.LuaValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syrolin.beans.EventType;
import syrolin.beans.PlaySession;
import syrolin.beans.Player;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestGetPlayerDataCalculated;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import syrolin.rest.response.player.ResponseGetPlayerData;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated;

import snap.task.Task;
import snap.task.TaskManagerAsynchronous;

import torrerix.model.ControlerModel;
import torrerix.model.GeneralInterface;
import torrerix.model.ModelChangeListener;
import torrerix.model.StringEditType;

/**
 * This class manages the view of a Lua-scripted page.
 *
 */
public class TRViewManager implements ModelChangeListener, View.OnTouchListener {
    /** a logger */
    private static final Logger log = LoggerFactory.getLogger(TRViewManager.class);
    private static boolean SAVING = true;
    private GameInformationActivity gameInformationActivity;
    private View view;
    private AssetCache assetCache;
    private ControllerCache controllerCache;

    /**
     * The full progress bar image. It is used only through the clamped shader built in setBounds,
     * so the arc drawn by drawLoadScreen shows whatever part of this image lies under the swept
     * sector.
     */
    private Bitmap mBitmap;
    /**
     * Anti-aliased paint that carries the bitmap shader installed by setBounds; drawLoadScreen
     * fills its arc with it.
     */
    private Paint mPaint;
    /**
     * The bitmap's bounds after setBounds maps them through its scaling matrix, in view
     * coordinates; drawArc uses it as the oval, so the arc lines up with the shader image.
     */
    private RectF mOval;

    /**
     * Pixel size of the bar image, read in the constructor without decoding its pixels.
     */
    private Rect aSyroLinBounds;
    /**
     * Last size passed to setBounds. draw compares the view's size against these values, so any
     * resize, including the first draw of a laid-out view (both start at 0), rebuilds the shader
     * and oval.
     */
    private int oldWidth = 0;
    private int oldHeight = 0;
    /**
     * Loading fraction from 0 to 1 shown on the loading screen, set by setProgress or taken from
     * the model's loaded value in draw.
     */
    private double progress = 0;
    /**
     * Time of the first loading-screen frame; zero means loading has not yet been drawn.
     */
    private long startTime;
    /**
     * Estimated total load time in milliseconds, computed in drawLoadScreen as elapsed time
     * divided by progress.
     */
    private long estimatedEndTime;

    /**
     * Bound to the main looper, so orientation and keep-screen-on requests from the script run on
     * the main thread whatever thread the script calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Local server started by the script's LaunchServer; set back to null by StopServer and close
     * after stopping it.
     */
    private Server server = null;
    private ControlerModel controlerModel;
    /**
     * Cached per-game details holding the local key list, the local store and saved data; filled
     * by setControlerModelReady or lazily by getControllerDetails.
     */
    private ControllerDetails controllerDetails;
    private ControlerModel.Protocol protocol;
    /**
     * Set by saveController; close writes the details to the cache and saves online data only when
     * this is true.
     */
    private boolean controllerChanged = false;
    /**
     * True after the script's Close or LaunchApp, so callers of isClosingByIntention can tell a
     * close the script asked for from other closes.
     */
    private boolean closingByIntention = false;
    /**
     * Keep a list of local keys
     */
    private Set<String> localKeys = new HashSet<>();
    /**
     * Keep a list of online keys being used
     */
    private Set<String> allOnlineKeys = new HashSet<>();
    /**
     * Keep track of which data sets are groups
     */
    private Set<String> groupKeysSet = new HashSet<>();
    /**
     * Keep a list of online keys grouped by the data set they are from
     */
    private Map<String, Set<String>> onlineKeys = new HashMap<>();
    /**
     * Flag that we need to save the shared keys
     */
    private boolean onlineKeysChanged = false;

    /**
     * Supplies the player id and handle for online loads and saves, play session events and
     * LaunchApp; setPlayer must have run before any of these.
     */
    private Player player;
    private String apiUrl;

    /**
     * Pointer id to last reported position. Move events only report pointers whose position
     * changed since the value stored here.
     */
    private Map<Integer, Point> touchPointersInPlay = new HashMap<>();
    /** The design's audio playing, by file name */
    private Map<String, MediaPlayer> audioPlayers = new ConcurrentHashMap<>();
    /**
     * Name drawn at the top of the loading screen by drawGameName.
     */
    private String gameName;
    /**
     * When true, onTouch returns false so the view does not consume touches; set by the script's
     * TouchPassthrough.
     */
    private boolean touchPassthrough = false;
    private boolean interceptsBack = false;

    /**
     * Analytics tracker, created once by the first SetAnalyticsKey call; page and action calls
     * before that only log a warning.
     */
    private Tracker tracker = null;
    /**
     * Runs the script's text and image downloads off the calling thread; shut down first in close.
     */
    private TaskManagerAsynchronous<Task> taskManager = new TaskManagerAsynchronous<>(5);
    /**
     * The square the loading bar is fitted into, recomputed by setBounds.
     */
    private RectF progressBounds;

    /** Interface for views that want model and data events passed through to them */
    public interface ViewEventsPassthrough
    {
        /**
         * Receives the same GeneralInterface instance the script gets, at the end of
         * setControlerModelReady.
         */
        void setGeneralInterface(GeneralInterface generalInterface);
        /**
         * Called from modelChanged after a repaint is posted, for every key this manager listens
         * to; the Double and Boolean forms follow the same path.
         */
        void modelDataChanged(String key, String value);
        void modelDataChanged(String key, Double value);
        void modelDataChanged(String key, Boolean value);
        /**
         * Called with null scores when a ScoreBasic response carried none, so the view still gets
         * a reply.
         */
        void leaderboardResults(String dataSet, String field, ResponseGetPlayerDataCalculated.ScoresBasic scores);
        void pollResults(String dataSet, String field, ResponseGetPlayerDataCalculated.TopVotes votes);
        /**
         * Called after a data set's fetched values are written to the model, and also when every
         * fetch attempt failed and nothing was written.
         */
        void dataSetLoaded(String dataSet);
    }

    /**
     * Installs itself as the touch listener except for protocol WN, whose touches stay with the
     * view, and loads the bar image for the loading arc. No model is held yet: setControlerModel
     * or setControlerModelReady must follow before draw can show the game.
     */
    public TRViewManager(View view, GameInformationActivity gameInformationActivity, ControllerCache controllerCache, ControlerModel.Protocol protocol)
    {
        this.gameInformationActivity = gameInformationActivity;
        this.view = view;
        this.controllerCache = controllerCache;
        this.protocol = protocol;
        if (protocol != ControlerModel.Protocol.WN)
            view.setOnTouchListener(this);

        Resources res = gameInformationActivity.getApplicationContext().getResources();
        mBitmap  = BitmapFactory.decodeResource(res, R.drawable.bar_full);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOval = new RectF();

        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, giving the image's
        // size without allocating a second bitmap.
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, R.drawable.bar_full, dimensions);
        aSyroLinBounds = new Rect(0, 0, dimensions.outWidth, dimensions.outHeight);
    }

    public GameInformationActivity getGameInformationActivity() {
        return this.gameInformationActivity;
    }

    /**
     * Must run before any online key load or save, Event action or LaunchApp, since those read the
     * player's id or handle.
     */
    public void setPlayer(Player player)
    {
        this.player = player;
    }

    /**
     * True once the script has called Close or LaunchApp.
     */
    public boolean isClosingByIntention()
    {
        return closingByIntention;
    }

    /**
     * Save online keys to the player data service
     * @param gameCode
     */
    public void saveOnlineKeys(final String gameCode) {
        // Nothing is queued unless a tracked online key changed since the last save and at least
        // one data set is registered.
        if (onlineKeysChanged && onlineKeys != null && onlineKeys.size() > 0) {
            // Locks onlineKeys, the same monitor SetOnlineModelKeys takes when adding a data set
            // and close takes when clearing the map.
            synchronized (onlineKeys) {
                List<RequestUpdatePlayerData> updates = new ArrayList<>();
                // One request per data set, carrying every key registered for it with the model's
                // current typed value; data sets marked as groups send group=true. E.g. data set
                // default with keys score and name yields one request holding two values.
                for (String dataSet : onlineKeys.keySet()) {
                    Set<String> keys = onlineKeys.get(dataSet);
                    RequestUpdatePlayerData update = new RequestUpdatePlayerData();
                    update.setPlayerId(player.getPlayerId());
                    update.setGameCode(gameCode);
                    update.setDataSet(dataSet);
                    update.setGroup(groupKeysSet.contains(dataSet));
                    for (String key : keys) {
                        update.getValues().put(key, controlerModel.getModelDataAsType(key));
                    }
                    updates.add(update);
                }

                // The requests are handed to the shared persistence manager; the changed flag is
                // reset as soon as they are queued, not when they are written.
                PersistOnlineKeys task = new PersistOnlineKeys(updates);
                OnlinePersistenceManager.getInstance().addTask(task);
                this.onlineKeysChanged = false;
            }
        }
    }

    /**
     * Load the model data keys from online storage
     * @param dataSet
     * @param playerId
     * @param controlerModel The controller model to set the loaded data on
     */
    public void loadOnlineKeys(final String dataSet, final String playerId, final ControlerModel controlerModel) {

        // Queues a transient task that fetches one data set for the player and writes each
        // returned value back into the model, then tells the passthrough view and the script that
        // the data set has loaded.
        OnlinePersistenceManager.PersistenceTaskTransient task = new OnlinePersistenceManager.PersistenceTaskTransient(){
            @Override
            public void persist(Activity activity) throws IOException {
                // A new data provider is built for each task, pointed at the app's API endpoint.
                ServiceDataProvider dataProvider = new ServiceDataProvider(BaseActivity.getApiEndpoint(gameInformationActivity.getApplicationContext()), gameInformationActivity.getApplicationContext());
                Map<String, Object> data = null;
                RequestGetPlayerData request = new RequestGetPlayerData();
                request.setPlayerId(playerId);
                request.setGameCode(controlerModel.getGameCode());
                request.setDataSet(dataSet);
                request.setGroup(groupKeysSet.contains(dataSet));

                // Up to five attempts, 100 ms apart, on a null or not-ok response; after five
                // failures data stays null and no value is written.
                for(int i = 0;i < 5;i++){
                    ResponseGetPlayerData response = dataProvider.getPlayerData(request);
                    if(response == null || !response.isOk()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }else{
                        data = response.getValues();
                        break;
                    }
                }
                if(data != null){
                    for(String key:data.keySet()){
                        if (data.containsKey(key)) {
                            Object value = data.get(key);
                            if (value != null) {
                                // Boolean, Double, Integer and Long values keep their types
                                // through the matching updateModelData overload; any other
                                // non-null value is stored as its string form, and null values are
                                // skipped.
                                if(value instanceof Boolean){
                                    controlerModel.updateModelData(key, ((Boolean) value).booleanValue());
                                } else if(value instanceof Double){
                                    controlerModel.updateModelData(key, ((Double) value).doubleValue());
                                } else if(value instanceof Integer){
                                    controlerModel.updateModelData(key, ((Integer) value).intValue());
                                } else if(value instanceof Long){
                                    controlerModel.updateModelData(key, ((Long) value).longValue());
                                } else {
                                    controlerModel.updateModelData(key, value.toString());
                                }
                            }
                        }
                    }
                }
                // These notifications come after the updates, so listeners can read the loaded
                // values; they run whether or not the fetch succeeded.
                if (view instanceof ViewEventsPassthrough) {
                    ((ViewEventsPassthrough)view).dataSetLoaded(dataSet);
                }
                controlerModel.getLuaInterface().onlineDataLoaded(dataSet);
            }
        };
        OnlinePersistenceManager.getInstance().addTask(task);

    }

    /**
     * Save the online model data for the current game
     */
    private void saveOnlineModelData()
    {
        // Uses the current model's game code, so a model must be set.
        saveOnlineKeys(controlerModel.getGameCode());
    }

    /**
     * Shuts down the download tasks, releases and forgets every audio player and stops the local
     * server; then, if a model is set, saves changed details and online data, clears the key sets
     * and closes the model.
     */
    public void close() {
        taskManager.shutdown();
        for(MediaPlayer audio : audioPlayers.values()) {
            audio.release();
        }
        audioPlayers.clear();

        if(server!=null) {
            server.stop();
            server=null;
        }
        ControlerModel controlerModel = getControlerModel();
        if(controlerModel!=null) {
            try {
                // Details and online data are saved only when saveController marked a change and
                // the model has a non-empty game code.
                if(controllerChanged) {
                    String gameName = controlerModel.getGameCode();
                    if (gameName != null && gameName.length() > 0) {
                        // If the cache write throws IOException, the online save after it is
                        // skipped and the error logged.
                        try {
                            controllerCache.saveControllerDetails(getControllerDetails(), getGameInformationActivity().getApplicationContext());
                            saveOnlineModelData();
                        } catch (IOException e) {
                            log.error(e.getMessage(), e);
                        }finally{
                            synchronized (localKeys) {
                                localKeys.clear();
                            }
                            synchronized (onlineKeys) {
                                onlineKeys.clear();
                            }
                            synchronized (allOnlineKeys) {
                                allOnlineKeys.clear();
                            }
                        }
                    }
                }
            }finally{
                // This outer finally clears the key sets on every path, including when nothing was
                // saved, so a later model starts without the old keys.
                synchronized (localKeys) {
                    localKeys.clear();
                }
                synchronized (onlineKeys) {
                    onlineKeys.clear();
                }
                synchronized (allOnlineKeys) {
                    allOnlineKeys.clear();
                }
            }
            // The model closes last, after saveOnlineModelData has read its values.
            controlerModel.close();
        }
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Record the display name of the game
     * @param gameName
     */
    public void setGameName(String gameName) {
        // drawGameName takes this string's length, so it must be non-null before the loading
        // screen is drawn.
        this.gameName = gameName;
    }

    /**
     * Set the size of the area we draw in
     * @param width
     * @param height
     */
    public void setBounds(int width, int height) {
        // The arguments are only recorded for draw's resize check; the progress square below is
        // computed from the view's current size.
        oldWidth = width;
        oldHeight = height;

        Matrix matrix = new Matrix();

        // Scale the shader bitmap into the progress bounds
        RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // The square's side is the smaller of 80% of the width and 60% of the height, centered in
        // the view: a 1000x1600 view gives min(800, 960) = 800, so the square runs from (100,400)
        // to (900,1200).
        int progressWindow = Math.min((view.getWidth() * 8) / 10, (view.getHeight() * 6) / 10);
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        progressBounds = new RectF(centerX - progressWindow / 2, centerY - progressWindow / 2, centerX + progressWindow / 2, centerY + progressWindow / 2);
        // CENTER keeps the bitmap's aspect ratio while fitting it in the square; the same matrix
        // positions the shader and, below, produces mOval, so the painted arc shows the image
        // exactly where it lies.
        matrix.setRectToRect(src, progressBounds, Matrix.ScaleToFit.CENTER);
        BitmapShader shader = new BitmapShader(mBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        // Map the bitmap bounds onto mOval.
        matrix.mapRect(mOval, src);
    }

    /**
     * Set the asset cache used for images
     * @param assetCache
     */
    public void setAssetCache(AssetCache assetCache){
        this.assetCache = assetCache;
    }

    /**
     * Page initialized
     * Gives model the bounds of the paint surface
     */
    public void initPage() {
        // Gives the script the drawing area; before layout the view reports 0x0, so this must run
        // once the view has its size.
        controlerModel.getLuaInterface().setBounds(0, 0, view.getWidth(), view.getHeight());
    }


    /**
     * postInvalidate may be called from threads other than the UI thread, which model callbacks
     * and download tasks need; a null part invalidates the whole view.
     */
    private void sendRepaintMethod(Rect part) {
        if (part != null) {
            view.postInvalidate(part.left,part.top,part.right,part.bottom);
        } else {
            view.postInvalidate();
        }

    }

    /**
     * Redraw whatever is on the current page.
     * @param canvas
     */
    public void draw(Canvas canvas) {
        // A size change since the last setBounds rebuilds the shader and progress square before
        // anything is drawn.
        if(oldWidth != view.getWidth() || oldHeight!=view.getHeight()){
            setBounds(view.getWidth(),view.getHeight());
        }
        // The game is drawn once the model has a page value, or straight away for protocol WN;
        // otherwise the loading screen shows the model's loaded value, or the last progress when
        // no model is set.
        if(controlerModel!=null && (controlerModel.getModelStringData("page") != null || controlerModel.getProtocol() == ControlerModel.Protocol.WN)) {
            drawGame(canvas);
        }else{
            System.out.println("page="+((controlerModel==null)?"No Model":controlerModel.getModelStringData("page")));
            progress = (controlerModel==null)?progress:controlerModel.getModelDoubleData("loaded");
            drawLoadScreen(canvas, "loaded");
        }
    }

    protected void drawGame(Canvas canvas) {
        // Saving the canvas state lets transforms the script applies in rePaint be undone before
        // the saving icon is drawn in plain view coordinates.
        int save = canvas.save();
        // Uses the system display metrics, not the view's, for the graphics wrapper.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

        CanvasGraphics graphics = new CanvasGraphics(canvas, assetCache, dm);
        this.controlerModel.getLuaInterface().rePaint(graphics);
        canvas.restoreToCount(save);
        if(OnlinePersistenceManager.getInstance().isPersisting()) {
            drawDataSavingIcon(canvas);
        }
    }

    /**
     * Draw loading indication
     * @param canvas
     */
    protected void drawDataSavingIcon(Canvas canvas) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        Drawable icon = ResourcesCompat.getDrawable(gameInformationActivity.getApplicationContext().getResources(), R.drawable.loading_image, null);
        // The icon is half the screen density wide, e.g. 240 px at 480 dpi, its height follows the
        // drawable's aspect ratio, and it sits centered at the top edge.
        int width = dm.densityDpi / 2;
        int height = width*icon.getIntrinsicHeight()/icon.getIntrinsicWidth();
        int x = view.getWidth()/2-width/2;
        // The alpha pulses with a 2000 ms period: the sine runs from -1 to 1, so alpha = sin*96 +
        // 159 ranges from 63 to 255, and is 159 when the sine is 0.
        double ticks = System.currentTimeMillis()*2*Math.PI/2000;
        int alpha = (int)(Math.sin(ticks)*96)+255-96;
        icon.setBounds(new Rect(x, 0, x + width, height));
        icon.setAlpha(alpha);
        icon.draw(canvas);
    }

    public void setProgress(double progress) {
        // Expects a fraction from 0 to 1. While a model exists and has no page, draw overwrites it
        // with the model's loaded value.
        this.progress = progress;
        sendRepaintMethod(null);
    }

    /**
     * Draw the TorreRix loading screen
     * @param canvas
     */
    protected void drawLoadScreen(Canvas canvas, String loadProgress) {

        // The drawables are fetched on each frame: the gradient fills the view, then the empty bar
        // fills the same square setBounds computes.
        Drawable gradient = ResourcesCompat.getDrawable(gameInformationActivity.getApplicationContext().getResources(), R.drawable.background_gradient, null);
        gradient.setBounds(new Rect(0, 0, view.getWidth(), view.getHeight()));
        gradient.draw(canvas);

        int progressWindow = Math.min((view.getWidth() * 8) / 10, (view.getHeight() * 6) / 10);
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        Rect progressBounds = new Rect(centerX - progressWindow / 2, centerY - progressWindow / 2, centerX + progressWindow / 2, centerY + progressWindow / 2);
        Drawable progressOverlay = ResourcesCompat.getDrawable(gameInformationActivity.getApplicationContext().getResources(), R.drawable.bar_empty, null);
        progressOverlay.setBounds(progressBounds);
        progressOverlay.draw(canvas);

        // startTime is taken on the first loading frame and not reset here, so the estimate counts
        // from when loading first showed.
        if(startTime==0){
            startTime = System.currentTimeMillis();
        }

        // Estimated total time is elapsed time over the fraction done: 3000 ms elapsed at 0.25
        // gives 12000 ms. It is skipped while progress is zero.
        if(progress != 0) {
            estimatedEndTime = (long)((System.currentTimeMillis() - startTime) / progress);
        }

        // Sweeps 360 degrees times progress, starting at 218.1 degrees, as a filled wedge painted
        // with the shader, so the full bar image shows through a growing sector; at 0.5 the sector
        // spans 180 degrees.
        canvas.drawArc(mOval, 218.1f, (float)(360*progress), true, mPaint);

        drawGameName(canvas);

        drawGameLoaded(canvas, progress, loadProgress);
    }

    /**
     * Draw the game name at the top of the loading screen
     * @param canvas
     */
    private void drawGameName(Canvas canvas) {
        // White text at 32 scaled pixels, wrapped by StaticLayout to 80% of the progress square's
        // width, centered horizontally and drawn 20 px below the top.
        String text = gameName;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(32 * dm.scaledDensity);
        textPaint.setColor(Color.WHITE);
        Typeface typeface = ResourcesCompat.getFont(gameInformationActivity.getApplicationContext(), R.font.ubuntu_regular);
        textPaint.setTypeface(typeface);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        int progressWindow = Math.min((view.getWidth() * 8) / 10, (view.getHeight() * 6) / 10);
        int textWidth = (int)(progressWindow * 0.8f);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, alignment,
                1.0F, 1.0F, true);
        canvas.save();
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Centers the text block: a 1000 px wide view with an 800 px square gives a 640 px text
        // width and an offset of (1000 - 640) / 2 = 180.
        float offsetX = (view.getWidth() - textWidth)/2;
        float offsetY = 20;
        canvas.translate(offsetX, offsetY);
        staticLayout.draw(canvas);
        canvas.restore();// restores the previous saved state which in this case is: translated = false;
    }

    /**
     * Draw TorreRix saying 'x% loaded'
     * @param canvas
     * @param betweenZeroAndOne
     */
    private void drawGameLoaded(Canvas canvas, double betweenZeroAndOne, String loadProgress) {
        // The percentage is truncated, so 0.999 shows 99; with loadProgress loaded the text reads
        // like 42% loaded.
        String text = ((int)(betweenZeroAndOne * 100))+"% "+loadProgress;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(18 * dm.scaledDensity);
        textPaint.setColor(Color.WHITE);
        Typeface typeface = ResourcesCompat.getFont(gameInformationActivity.getApplicationContext(), R.font.ubuntu_regular);
        textPaint.setTypeface(typeface);

        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        int progressWindow = Math.min((view.getWidth() * 8) / 10, (view.getHeight() * 6) / 10);
        int textWidth = (int)(progressWindow * 0.8f);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, alignment,
                1.0F, 1.0F, true);
        canvas.save();
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int h = bounds.height();
        float offsetX = (view.getWidth() - textWidth)/2;
        // Sets the text above the bottom edge by 20 px plus the glyph height times (line count +
        // 1): h = 30 on one line gives an offset of view height minus 80.
        float offsetY = view.getHeight() - 20 - h*(1+staticLayout.getLineCount());
        canvas.translate(offsetX, offsetY);
        staticLayout.draw(canvas);
        canvas.restore();// restores the previous saved state which in this case is: translated = false;
    }

    /**
     * Mark the game's details as changed, so that close saves them to the controller cache
     */
    private void saveController() {
        controllerChanged = true;
    }
    /**
     * The game's details from the controller cache; on a first play the cache holds them only
     * once the design is loaded, after setControlerModelReady, so they are looked up again
     */
    private ControllerDetails getControllerDetails() {
        // Returns null when no model is set or the cache has no entry for the game; Save, Load and
        // SetLocalModelKeys use the result directly, so they need a cached entry.
        if (controllerDetails == null && controlerModel != null) {
            controllerDetails = controllerCache.getControllerCache(controlerModel.getGameName());
        }
        return controllerDetails;
    }
    /**
     * Record a change to a model key, storing it locally if it is a local key
     * @param dataSet The model key
     * @param value The typed value to store
     */
    public void checkModelStorage(String dataSet, String value){
        // Any change to a registered online key marks online data as changed for the next
        // saveOnlineKeys, which is the only place the flag is cleared.
        this.onlineKeysChanged |= allOnlineKeys.contains(dataSet);
        // Local keys are written into the details' local store as prefixed strings such as D|3.5
        // and the details marked for saving in close; without cached details the value is not
        // kept. A null Double or Boolean is stored as null.
        if (localKeys.contains(dataSet) && getControllerDetails()!=null) {
            controllerDetails.getLocalStore().put(dataSet, value);
            saveController();
        }
    }
    /**
     * Handler to respond to game model changes and alert system to repaint
     */
    @Override
    public void modelChanged(String dataSet, String newV, String oldV) {
        // Every change to a listened key, including page and loaded, requests a full repaint
        // before the passthrough view and storage see it.
        sendRepaintMethod(null);
        if (view instanceof ViewEventsPassthrough) {
            ((ViewEventsPassthrough)view).modelDataChanged(dataSet, newV);
        }
        // Strings get the S| prefix, so abc is stored as S|abc; SetLocalModelKeys drops the
        // two-character prefix when restoring it.
        checkModelStorage(dataSet, "S|" + newV);

    }

    @Override
    public void modelChanged(String dataSet, Double newV, Double oldV) {
        sendRepaintMethod(null);
        if (view instanceof ViewEventsPassthrough) {
            ((ViewEventsPassthrough)view).modelDataChanged(dataSet, newV);
        }
        // Doubles become D| followed by Double.toString, e.g. D|2.0.
        checkModelStorage(dataSet, newV != null ? "D|" + newV.toString() : null);
    }

    @Override
    public void modelChanged(String dataSet, Boolean newV, Boolean oldV) {
        sendRepaintMethod(null);
        if (view instanceof ViewEventsPassthrough) {
            ((ViewEventsPassthrough)view).modelDataChanged(dataSet, newV);
        }
        // Booleans become B|true or B|false.
        checkModelStorage(dataSet, newV != null ? "B|" + newV.toString() : null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Protocol WN returns false without consuming, leaving touches to the view.
        if(controlerModel!=null && controlerModel.getProtocol() == ControlerModel.Protocol.WN)
            return false;
        try {
            // Touches reach the script only once a page is set; before that nothing is sent, yet
            // the event is still consumed unless passthrough is on.
            if (this.controlerModel != null && this.controlerModel.getModelStringData("page") != null) {
                switch (event.getActionMasked()) {
                    // A new pointer is reported to the script as pressed, with its pointer id as a
                    // string, and its position stored for later move checks.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        int actionIndex = event.getActionIndex();
                        int id = event.getPointerId(actionIndex);
                        Point position = new Point((int)event.getX(actionIndex), (int)event.getY(actionIndex));
                        this.controlerModel.getLuaInterface().pressed(""+id, position.x, position.y);
                        touchPointersInPlay.put(id, position);
                        break;
                    // MOVE events carry every active pointer. Only pointers whose integer position
                    // changed are sent again as pressed; updates are gathered in a separate map
                    // and applied after the loop, so the map being iterated is not changed.
                    case MotionEvent.ACTION_MOVE:
                        Map<Integer, Point> change = new HashMap<>();
                        for (Integer pid : touchPointersInPlay.keySet()) {
                            int pointerIndex = event.findPointerIndex(pid);
                            Point pos = new Point((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
                            Point oldPos = touchPointersInPlay.get(pid);
                            if (pos.x != oldPos.x || pos.y != oldPos.y) {
                                this.controlerModel.getLuaInterface().pressed(""+pid, pos.x, pos.y);
                                change.put(pid, pos);
                            }
                        }
                        touchPointersInPlay.putAll(change);
                        break;
                    // Up, pointer-up and cancel report the action's pointer as released at its
                    // position and drop it from the map.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        int releasedId = event.getPointerId(event.getActionIndex());
                        this.controlerModel.getLuaInterface().released("" + releasedId, (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()));
                        touchPointersInPlay.remove(releasedId);
                        break;
                }
            }
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }finally{
            // Exceptions from the script or pointer lookup are logged rather than thrown, and this
            // return decides consumption: true unless TouchPassthrough turned passthrough on.
            return !touchPassthrough;
        }
    }

    /**
     * @return If the view is supposed to intercept the back button.
     */
    public boolean luaInterceptsBack()
    {
        // Becomes true once the script calls InterceptsBack and is not reset in this class.
        return interceptsBack;
    }

    public ControlerModel getControlerModel() {
        return controlerModel;
    }

    /**
     * Only stores the model; setControlerModelReady also connects it, adds listeners and installs
     * the script interface.
     */
    public void setControlerModel(ControlerModel controlerModel){
        this.controlerModel = controlerModel;
    }

    /**
     * Reads the whole response as UTF-8: the \A delimiter matches only at the start of input, so
     * the scanner's single token is the entire stream, and an empty body yields an empty string.
     */
    private String readStringFromURL(String requestURL) throws IOException
    {
        Scanner scanner = new Scanner(new URL(requestURL).openStream(),
                "UTF-8");
        scanner.useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Call once a new controller is set
     * @param controlerModel
     */
    public void setControlerModelReady(final ControlerModel controlerModel)
    {
        this.controlerModel = controlerModel;
        // Details are looked up by game name; on a first play the cache may have none, leaving
        // controllerDetails null until getControllerDetails finds them.
        controllerDetails = controllerCache.getControllerCache(controlerModel.getGameName());
        try {
            // Only protocol S with cached details that carry an MD5 reuses the cached design.
            if (controlerModel.getProtocol() == ControlerModel.Protocol.S && controllerDetails != null
                    && controllerDetails.getDataMd5() != null) {
                // The design kept from the last play: the server sends it again only if it changed.
                controlerModel.setKnownDesign(controllerCache.loadControllerData(controllerDetails), controllerDetails.getDataMd5());
            }
            // A connect or design-load IOException is logged and setup continues, so listeners and
            // the script interface are still installed.
            controlerModel.connect();
        } catch (IOException e) {
            Log.e("Table Realms", "setControlerModel: "+e.getMessage(), e);
        }
        // Listening to page and loaded drives repaints, so the loading screen advances and the
        // game appears once page is set.
        controlerModel.addModelChangeListener("page", this);
        controlerModel.addModelChangeListener("loaded", this);
        // One interface per call; callbacks naming controlerModel use this method's parameter,
        // which shadows the field, so they keep using this model even if another is set later.
        final GeneralInterface generalInterface = new GeneralInterface() {

            // Creation time of the interface; GetSeconds measures from it, so 2500 ms later it
            // returns 2.5.
            private long startMillis = System.currentTimeMillis();

            @Override
            public void DownloadText(final String requestUrl)
            {
                // The fetch runs on the download task manager; results stays null on IOException,
                // and the script's downloadCompleted is called either way.
                taskManager.addTask(new Task() {
                    @Override
                    public void execute()
                    {
                        String results = null;
                        try {
                            results = readStringFromURL(requestUrl);
                        } catch (IOException e) {
                            log.error(e.getMessage(), e);
                        }
                        controlerModel.getLuaInterface().downloadCompleted(requestUrl, results);
                    }
                });
            }

            @Override
            public void DownloadImage(final String requestUrl, final String name)
            {
                // The decoded bitmap is cached under name, then the script gets that name, or null
                // when decoding gave no image.
                taskManager.addTask(new Task() {
                    @Override
                    public void execute()
                    {
                        Bitmap image = ImageDecoder.getImageBitmap(requestUrl);
                        assetCache.addImage(name, image);
                        controlerModel.getLuaInterface().downloadCompleted(requestUrl, (image == null) ? null : name);
                    }
                });
            }

            @Override
            public Boolean IsSaving() {
                return OnlinePersistenceManager.getInstance().isPersisting();
            }

            @Override
            public void SaveOnlineDataNow() {
                // Queues an online save now, still only when a tracked key has changed.
                saveOnlineModelData();
            }

            @Override
            public void TouchPassthrough(boolean on) {
                // Read at the end of every onTouch to decide whether the event is consumed.
                touchPassthrough = on;
            }

            @Override
            public void SetModelDataBoolean(String dataLabel, boolean newV) {
                controlerModel.updateModelData(dataLabel, newV);
            }

            @Override
            public void SetModelDataDouble(String dataLabel, double newV) {
                controlerModel.updateModelData(dataLabel, newV);
            }

            @Override
            public void SetModelDataString(String dataLabel, String newV) {
                controlerModel.updateModelData(dataLabel, newV);
            }

            @Override
            public boolean GetModelDataBoolean(String dataLabel) {
                // A missing boolean reads as false and a missing double as 0, so the script cannot
                // tell them from stored false or zero; GetModelDataString can return null.
                Boolean value = controlerModel.getModelBooleanData(dataLabel);
                System.out.println("getModelBooleanData("+dataLabel+")="+value);
                return (value == null) ? false : value.booleanValue();
            }

            @Override
            public double GetModelDataDouble(String dataLabel) {
                Double value = controlerModel.getModelDoubleData(dataLabel);
                System.out.println("GetModelDataDouble("+dataLabel+")="+value);
                return (value == null) ? 0d : value.doubleValue();
            }

            @Override
            public String GetModelDataString(String dataLabel) {
                String value = controlerModel.getModelStringData(dataLabel);
                System.out.println("GetModelDataString("+dataLabel+")="+value);
                return value;
            }

            @Override
            public void Repaint() {
                sendRepaintMethod(null);
            }

            @Override
            public void Vibrate(double time) {
                Vibrator vibrator = (Vibrator) gameInformationActivity.getSystemService(Context.VIBRATOR_SERVICE);
                // The time is truncated to whole milliseconds.
                vibrator.vibrate((long) time);
            }

            @Override
            public double GetDpi() {
                // Uses the view's own display metrics.
                return TRViewManager.this.view.getResources().getDisplayMetrics().densityDpi;
            }

            @Override
            public void SetLandscape() {
                // Orientation changes are posted to the main looper because the activity's
                // orientation must be set on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gameInformationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
            }

            @Override
            public void SetPortrait() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gameInformationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            }

            @Override
            public void StopSleep(final boolean on) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TRViewManager.this.view.setKeepScreenOn(on);
                    }
                });

            }

            @Override
            public void SendAction(final String actionName, String[] parameters) {
                // Passes the action and parameters straight to the model's command sender.
                controlerModel.sendCommand(actionName, parameters);
            }

            @Override
            public void StartSystemAction(final String systemActionName, final String[] params) {
                // Chooses by action name: Event records a play session, OpenUrl opens a link,
                // SendEmail opens a mail composer, AddCalender opens a calendar editor; other
                // names and null params do nothing.
                if("Event".equals(systemActionName)&& params!=null){
                    if(params.length>0){
                        String name = params[0];
                        PlaySession playSession = new PlaySession();
                        playSession.setPlayerId(player.getPlayerId());
                        playSession.setGame(controlerModel.getGameCode());
                        // Records the device's ANDROID_ID and model name with the session.
                        String androidId = Settings.Secure.getString(getGameInformationActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        playSession.setAndroidId(androidId);
                        playSession.setDeviceModel(Build.MODEL);
                        // EventType.valueOf throws IllegalArgumentException for a name that is not
                        // an enum constant, and that reaches the script's call.
                        playSession.setEventType(EventType.valueOf(name));
                        SavePlaySession savePlaySession = new SavePlaySession(playSession);
                        OnlinePersistenceManager.getInstance().addTask(savePlaySession);
                    }
                }else if("OpenUrl".equals(systemActionName) && params!=null){
                    // The intent starts on the UI thread; params[0] is parsed as a URI and shown
                    // with ACTION_VIEW, and empty params start nothing.
                    gameInformationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(params.length>0){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(params[0]));
                                gameInformationActivity.startActivity(intent);
                            }
                        }
                    });
                }else if("SendEmail".equals(systemActionName) && params!=null && params.length>0){
                    gameInformationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(params.length>0){
                                // Builds a mailto URI with an optional encoded subject: params
                                // {addr, Hi there} give mailto:addr?subject=Hi%20there.
                                String uri = "mailto:"+params[0];
                                if(params.length>1){
                                    uri+="?subject="+Uri.encode(params[1]);
                                }
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse(uri));
                                gameInformationActivity.startActivity(intent);
                            }
                        }
                    });
                }else if("AddCalender".equals(systemActionName) && params!=null && params.length>0){
                    gameInformationActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Needs a title at index 0 and a start at index 2; description at 1
                            // and end at 3 are optional. Times are multiplied by 1000, so they are
                            // given in seconds: a start of 1000 becomes 1000000 ms.
                            if(params.length>2 && params[0]!=null && params[2]!= null) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra("calendar_id", 1); //id of calendar element to add event to

                                intent.putExtra(CalendarContract.Events.TITLE, params[0] );

                                if(params.length>1 && params[1] != null) {
                                    intent.putExtra(CalendarContract.Events.DESCRIPTION, params[1]);
                                }
                                long start = -1;
                                // An unreadable start is logged and no intent is started; an
                                // unreadable end is logged and the event becomes all-day.
                                try {
                                    start = Long.parseLong(params[2]);
                                }catch(NumberFormatException e){
                                    log.error("Unable to read long for AddCalender ("+params[2]+")", e);
                                    return;
                                }
                                long end = -1;
                                if(params.length>3 && params[3] != null){
                                    try{
                                        end = Long.parseLong(params[3]);
                                    }catch(NumberFormatException e){
                                        log.error("Unable to read long for AddCalender ("+params[3]+")", e);
                                    }
                                }
                                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start*1000);
                                intent.putExtra(CalendarContract.Events.DTSTART, start*1000);


                                // -1 stands for no end, so any missing or unreadable end, or an
                                // end of exactly -1, gives an all-day event.
                                if(end != -1) {
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end*1000);
                                    intent.putExtra(CalendarContract.Events.DTEND, end*1000);
                                    intent.putExtra(CalendarContract.Events.ALL_DAY, false);
                                }else{
                                    intent.putExtra(CalendarContract.Events.ALL_DAY, true);
                                }

                                gameInformationActivity.startActivity(intent);
                            }else{
                                // Logs every parameter joined as [a, b], with null entries shown
                                // as null.
                                StringBuffer sb = new StringBuffer("[");
                                boolean first = true;
                                for(String s:params){
                                    if(first){
                                        first=false;
                                    }else{
                                        sb.append(", ");
                                    }
                                    sb.append(""+s);
                                }
                                sb.append("]");
                                log.error("Incorrect parameters sent to AddCalendar "+sb.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void InterceptsBack() {
                interceptsBack = true;
            }

            @Override
            public void CloseTorreRix() {

                // Finishes every activity in this task's affinity, then starts the exit activity
                // in a new, cleared task.
                getGameInformationActivity().finishAffinity();
                Intent intent = new Intent(getGameInformationActivity().getApplicationContext(), ExitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getGameInformationActivity().startActivity(intent);
            }

            @Override
            public double GetSeconds() {
                return ((double)(System.currentTimeMillis()-startMillis))/1000d;
            }

            @Override
            public void SetAccelerometerModelOn(boolean onOff) {
                gameInformationActivity.listenToAcceleration(onOff);
            }

            @Override
            public void SetOrientationModelOn(boolean onOff) {
                gameInformationActivity.listenToOrientation(onOff);
            }

            @Override
            public void Close() {
                // The flag is set before the model's close is posted to the UI thread, so it is
                // already true by the time the model closes.
                TRViewManager.this.closingByIntention = true;
                gameInformationActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlerModel.close();
                    }
                });
            }

            @Override
            public LuaValue FindModelStringKeys(String pattern) {
                // Turns matching key names into a Lua list; no matches give an empty list.
                String[] keys = controlerModel.findModelStringKeys(pattern);
                LuaValue[] data = new LuaValue[keys.length];
                for(int i=0;i<keys.length;i++)
                    data[i] = LuaValue.valueOf(keys[i]);
                return LuaValue.listOf(data);
            }

            @Override
            public String ReplaceWithModelStrings(String input) {
                return controlerModel.replaceWithModelStrings(input);
            }

            @Override
            public void AddGlobalKeys(String[] keys) {
                controlerModel.addGlobalKeys(keys);
            }

            @Override
            public void Save(String data) {
                // Saved data lives in the cached details and reaches the cache only when close
                // runs, which saveController arranges.
                getControllerDetails().setSavedData(data);
                saveController();
            }

            @Override
            public String Load() {
                return getControllerDetails().getSavedData();
            }

            @Override
            public void SetLocalModelKeys(String[] keys, String dataSet) {

                // Keys accumulate across calls, and the details' local key list is replaced by the
                // whole accumulated set each time.
                localKeys.addAll(Arrays.asList(keys));
                getControllerDetails().setLocalKeys(localKeys.toArray(new String[localKeys.size()]));
                for(String key:keys){
                    String existingString = getControllerDetails().getLocalStore().get(key);
                    if(existingString!=null){
                        // Values with the separator at index 1 are typed: B|true, D|2.5 and S|text
                        // are restored as boolean, double and string after dropping two
                        // characters, other letters in that form are skipped, and values without
                        // it are restored as plain strings.
                        if(existingString.indexOf("|")==1){
                            if(existingString.startsWith("B")){
                                controlerModel.updateModelData(key, Boolean.parseBoolean(existingString.substring(2)));
                            }else if(existingString.startsWith("D")){
                                controlerModel.updateModelData(key, Double.parseDouble(existingString.substring(2)));
                            }else if(existingString.startsWith("S")){
                                controlerModel.updateModelData(key, existingString.substring(2));
                            }
                        }else {
                            controlerModel.updateModelData(key, existingString);
                        }
                    }
                    // Registering after the restore keeps the restored values from reaching
                    // checkModelStorage when this manager was not already listening to the key.
                    controlerModel.addModelChangeListener(key, TRViewManager.this);
                }
                saveController();
            }

            @Override
            public void GetCalculatedPlayerData(String type, String dataSet, String group, final Boolean getSharedData) {

                // type must name a Function constant exactly; valueOf throws
                // IllegalArgumentException for any other string.
                final RequestGetPlayerDataCalculated.Function function = RequestGetPlayerDataCalculated.Function.valueOf(type);
                if(function == null){
                    log.error("Unknown value type '"+type+"'");
                    return;
                }
                OnlinePersistenceManager.PersistenceTaskTransient task = new OnlinePersistenceManager.PersistenceTaskTransient(){
                    @Override
                    public void persist(Activity activity) throws IOException {
                        ServiceDataProvider dataProvider = new ServiceDataProvider(BaseActivity.getApiEndpoint(gameInformationActivity.getApplicationContext()), gameInformationActivity.getApplicationContext());
                        RequestGetPlayerDataCalculated request = new RequestGetPlayerDataCalculated();

                        // group is sent as the request's field and getSharedData as its group
                        // flag.
                        request.setDataSet(dataSet);
                        request.setField(group);
                        request.setGroup(getSharedData);
                        request.setGameCode(controlerModel.getGameCode());
                        request.setPlayerId(player.getPlayerId());
                        request.setFunction(function);

                        ResponseGetPlayerDataCalculated response = dataProvider.getPlayerDataCalculated(request);

                        // A null or not-ok response delivers nothing to the script or the view.
                        if (response != null && response.isOk()) {
                            System.out.println("Got Scores sending to lua");
                            // ScoreBasic results go to the script's leaderboardLoaded and
                            // VotesBasic to topVotesLoaded, each also forwarded to a passthrough
                            // view; a missing payload is forwarded as null so both still get a
                            // reply.
                            switch(request.getFunction()){
                                case ScoreBasic:
                                    if(response.getScoresBasic() != null) {
                                        controlerModel.getLuaInterface().leaderboardLoaded(dataSet, group, response.getScoresBasic());
                                        if (view instanceof ViewEventsPassthrough) {
                                            ((ViewEventsPassthrough) view).leaderboardResults(dataSet, group, response.getScoresBasic());
                                        }
                                    }else{
                                        controlerModel.getLuaInterface().leaderboardLoaded(dataSet, group, null);
                                        if (view instanceof ViewEventsPassthrough) {
                                            ((ViewEventsPassthrough) view).leaderboardResults(dataSet, group, null);
                                        }
                                    }
                                    break;
                                case VotesBasic:
                                    if(response.getTopVotes() != null) {
                                        controlerModel.getLuaInterface().topVotesLoaded(dataSet, group, response.getTopVotes());
                                        if (view instanceof ViewEventsPassthrough) {
                                            ((ViewEventsPassthrough) view).pollResults(dataSet, group, response.getTopVotes());
                                        }
                                    } else {
                                        controlerModel.getLuaInterface().topVotesLoaded(dataSet, group, null);
                                        if (view instanceof ViewEventsPassthrough) {
                                            ((ViewEventsPassthrough) view).pollResults(dataSet, group, null);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                };
                OnlinePersistenceManager.getInstance().addTask(task);
            }

            @Override
            public void SetOnlineModelKeys(String[] keys, String dataSet, Boolean group) {
                // A null dataSet becomes default and a null group means not a group; once a data
                // set is marked as a group, nothing here unmarks it.
                if(dataSet == null){
                    dataSet = "default";
                }
                if(group==null){
                    group = false;
                }
                if(group) {
                    groupKeysSet.add(dataSet);
                }
                // Keys join allOnlineKeys, which checkModelStorage tests, and the data set's key
                // set, which saveOnlineKeys sends; a repeated key is kept once.
                List<String> keyList = Arrays.asList(keys);
                allOnlineKeys.addAll(keyList);
                if(!onlineKeys.containsKey(dataSet)) {
                    synchronized (onlineKeys) {
                        onlineKeys.put(dataSet, new HashSet<String>());
                    }
                }
                onlineKeys.get(dataSet).addAll(keyList);
                // Stored values are fetched in a queued task, the details are marked for saving,
                // and this manager listens to every key so later changes mark online data as
                // changed.
                loadOnlineKeys(dataSet, player.getPlayerId(), controlerModel);
                saveController();
                for(String key:keys){
                    controlerModel.addModelChangeListener(key, TRViewManager.this);
                }
            }

            @Override
            public void LoadOnlineModelKeys(String dataSet, Boolean group) {
                // Fetches a data set without registering its keys for saving; only an explicit
                // TRUE marks it as a group.
                if(Boolean.TRUE.equals(group)) {
                    groupKeysSet.add(dataSet);
                }
                loadOnlineKeys(dataSet, player.getPlayerId(), controlerModel);
            }

            @Override
            public void SetOfflineMode() {
                controlerModel.goOfflineButKeepRunning();
            }

            @Override
            public void EndHostSession() {
                controlerModel.sendCloseGame();
            }

            @Override
            public void AddFlag(final String flag) {
                controlerModel.addFlag(flag);
            }

            @Override
            public void SetAnalyticsKey(final String id) {
                // Only the first key creates a tracker, with a 10-second local dispatch period,
                // exception reporting, the game name and the design's default page as first
                // screen; later calls just log a warning.
                if(tracker==null){
                    tracker = gameInformationActivity.getGoogleAnalytics().newTracker(id);
                    gameInformationActivity.getGoogleAnalytics().setLocalDispatchPeriod(10);
                    tracker.enableExceptionReporting(true);
                    tracker.setAppName(getControlerModel().getGameName());
                    tracker.setScreenName(getControlerModel().getProject().getDesign().getDefaultPage());
                    tracker.send(new HitBuilders.ScreenViewBuilder()
                            .setNewSession()
                            .build());
                }else {
                    log.warn("Attempt to set analytics key twice!");
                }
            }

            @Override
            public void SetAnalyticsPage(final String page) {
                // Sends a screen view under the given page name, or only warns when no tracker
                // exists.
                if(tracker!=null) {
                    tracker.setScreenName(page);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }else{
                    log.warn("Analytics page send but no tracker set!");
                }
            }

            @Override
            public void SetAnalyticsAction(String category, String action, String label) {
                // Sends an event hit with the category, action and label, or only warns when no
                // tracker exists.
                if(tracker!=null) {
                    // Build and send an Event.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category).setAction(action).setLabel(label).build());
                }else{
                    log.warn("Analytics action send but no tracker set!");
                }
            }

            @Override
            public void EditModelString(final String key, final String currentValue, final String hint, final String stringStringEditType, final int maxWords) {
                gameInformationActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The edit type is matched by exact enum name, and any unmatched name
                        // falls back to String.
                        StringEditType subType = null;
                        for (StringEditType type : StringEditType.values()) {
                            if (type.name().equals(stringStringEditType)) {
                                subType = type;
                            }
                        }
                        if(subType==null){
                            subType = StringEditType.String;
                        }
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getGameInformationActivity());
                        dialog.setTitle((hint!=null)?hint:"Enter Text");

                        final EditText input = new EditText(getGameInformationActivity());
                        // Number, Password, String and Name each map to the input type shown.
                        switch(subType){
                            case Number:input.setInputType(InputType.TYPE_CLASS_NUMBER);break;
                            case Password:input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);break;
                            case String:input.setInputType(InputType.TYPE_CLASS_TEXT);break;
                            case Name:input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);break;
                        }
                        input.setText(currentValue);
                        dialog.setView(input);
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = input.getText().toString();
                                // The model changes only when the text differs from currentValue,
                                // so OK on unchanged text fires no change.
                                if(text != null && !text.equals(currentValue)){
                                    controlerModel.updateModelData(key, text);
                                }
                                InputMethodManager imm = (InputMethodManager)getGameInformationActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);

                            }
                        });
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                InputMethodManager imm = (InputMethodManager)getGameInformationActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, 0);
                            }
                        });
                        // The soft keyboard is forced open before the dialog shows; both buttons
                        // toggle it again when pressed.
                        InputMethodManager imm = (InputMethodManager)getGameInformationActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        dialog.show();
                    }
                });
            }

            @Override
            public String LoadImageFromBase64(String imageId, String base64) {
                try {
                    // Decodes the base64 text, caches the bitmap under imageId and returns a Lua
                    // table literal such as {name='logo',width=64,height=32}; any exception,
                    // including bytes that decode to no image, is logged and yields null.
                    byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                    assetCache.addImage(imageId, image);

                    return "{"+
                            "name='"+imageId+"'"+
                            ",width="+image.getWidth()+
                            ",height="+image.getHeight()+
                            "}";
                }catch(Exception e){
                    log.warn(e.getMessage(), e);
                }
                return null;
            }

            @Override
            public void GetProfileImage(String imageId) {
                // Caches the activity's profile bitmap under the given id.
                Bitmap bitmap = TRViewManager.this.gameInformationActivity.getProfileImageBitmap();
                assetCache.addImage(imageId, bitmap);
            }

            @Override
            public String GetBase64OfImage(String imageOrAssetName, String formatString) {
                // jpg in any letter case encodes JPEG at quality 80 and any other format gives
                // PNG; the DEFAULT flag wraps the base64 text into lines, and an image missing
                // from the cache returns null.
                Bitmap bitmap = assetCache.getImage(imageOrAssetName);
                String result = null;
                if(bitmap!=null){
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if("jpg".equalsIgnoreCase(formatString)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        byteArrayImage = Base64.encode(byteArrayImage, Base64.DEFAULT);
                        System.out.println("!!!Image Bytes Size=" + byteArrayImage.length);
                        result = new String(byteArrayImage, Charsets.UTF_8);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] byteArrayImage = baos.toByteArray();
                        byteArrayImage = Base64.encode(byteArrayImage, Base64.DEFAULT);
                        System.out.println("!!!Image Bytes Size=" + byteArrayImage.length);
                        result = new String(byteArrayImage, Charsets.UTF_8);

                    }
                }
                return result;
            }

            @Override
            public String CreateQRImage(String imageName, String data) {
                try{
                    // Encodes at error correction level L and draws one pixel per module, black
                    // when set and white otherwise; the array is indexed row first, so pixel (j,
                    // i) takes bits[i][j]. Returns the same table literal form as
                    // LoadImageFromBase64, or null on any exception.
                    ByteMatrix matrix = Encoder.encode(data, ErrorCorrectionLevel.L).getMatrix();
                    int imgSize = matrix.getWidth();
                    Bitmap newBitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_4444);
                    byte[][] bits = matrix.getArray();
                    for (int i = 0; i < imgSize; i++) {
                        for (int j = 0; j < imgSize; j++) {
                            if(bits[i][j]!=0){
                                newBitmap.setPixel(j, i, 0xFF000000);
                            } else {
                                newBitmap.setPixel(j, i, 0xFFFFFFFF);
                            }
                        }
                    }
                    assetCache.addImage(imageName, newBitmap);


                    return "{"+
                            "name='"+imageName+"'"+
                            ",width="+newBitmap.getWidth()+
                            ",height="+newBitmap.getHeight()+
                            "}";
                }catch(Exception e){
                    log.error(e.getMessage(), e);
                }
                return null;
            }

            @Override
            public void TakePhoto(String imageName) {
                // Delegates to the activity, passing the name the photo should be cached under.
                TRViewManager.this.getGameInformationActivity().dispatchTakePictureIntent(imageName);
            }

            @Override
            public void ScanCode() {
                TRViewManager.this.getGameInformationActivity().dispatchScanCodeIntent();
            }

            @Override
            public void LaunchApp(final String newUrl) {
                // Close sets the flag and posts one model close; this runnable then closes the
                // model again and restarts GameInformationActivity in a new, cleared task, passing
                // the URL as BARCODE_CONTENT with the player's handle and profile image.
                final Context mainContext = TRViewManager.this.gameInformationActivity.getApplicationContext();
                Close();
                TRViewManager.this.closingByIntention = true;
                gameInformationActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlerModel.close();
                        Bundle extras = new Bundle();
                        extras.putString("BARCODE_CONTENT", newUrl);
                        extras.putString("PlayerHandle", player.getHandle());
                        Bitmap profileImage = gameInformationActivity.getProfileImageBitmap();
                        extras.putParcelable("PlayerProfileImage", profileImage);

                        Intent intent = new Intent(mainContext, GameInformationActivity.class);
                        intent.putExtra("BARCODE_CONTENT", newUrl);
                        intent.putExtras(extras);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mainContext.startActivity(intent);
                    }
                });
            }

            @Override
            public String LaunchServer() {
                // Ends the current host session, starts a local Server from the design and MD5 the
                // model holds, then points the model at the server's URL with a Reconnect(1000)
                // flag and forces a reconnect; IOExceptions are logged.
                EndHostSession();
                try {
                    server = new Server(controlerModel.getKnownDesign(), controlerModel.getKnownDesignMd5(), controlerModel.getGameName(), controlerModel.getGameCode());
                    controlerModel.setLoadedUrl(server.getUrl());
                    controlerModel.addFlag("Reconnect(1000)");
                    controlerModel.forceReconnect();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
                // Returns the URL of whatever server the field holds after the attempt, or the
                // string null when it is empty.
                return (server!=null)?server.getUrl():"null";
            }

            @Override
            public void StopServer() {
                // Stops and forgets the local server; does nothing when none is running.
                if(server!=null){
                    server.stop();
                    server=null;
                }
            }

            @Override
            public Object BuildExtendedComponent(String base, String[] parameters) {
                // Delegates component building to the activity.
                return gameInformationActivity.buildComponent(base, parameters);
            }

            @Override
            public String AdjustAudio(String audioKey, double volume, double pan, boolean loop) {
                // pan scales one channel down: left gain is volume*min(1, 1 - pan) and right is
                // volume*min(1, 1 + pan), so pan 0.5 at volume 0.8 gives left 0.4 and right 0.8.
                // An unknown key returns null.
                MediaPlayer audio = audioPlayers.get(audioKey);
                if(audio == null) {
                    return null;
                }
                // pan runs from -1 (left only) through 0 (both) to 1 (right only)
                audio.setVolume((float) (volume * Math.min(1, 1 - pan)), (float) (volume * Math.min(1, 1 + pan)));
                audio.setLooping(loop);
                return audioKey;
            }

            @Override
            public String PlayAudio(String audioKey, double volume, double pan, boolean loop) {
                // A player already on this key is stopped first, so each key plays one sound at a
                // time; the file comes from the design's asset cache, and a preparation failure
                // releases the new player and returns null.
                StopAudio(audioKey);
                File file = assetCache.getAudio(audioKey);
                if(file == null) {
                    log.warn("No audio '"+audioKey+"' in the design");
                    return null;
                }
                MediaPlayer audio = new MediaPlayer();
                try {
                    audio.setDataSource(file.getAbsolutePath());
                    audio.prepare();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                    audio.release();
                    return null;
                }
                // Stored before AdjustAudio, which looks the player up by key.
                audioPlayers.put(audioKey, audio);
                AdjustAudio(audioKey, volume, pan, loop);
                audio.start();
                return audioKey;
            }

            @Override
            public void StopAudio(String audioKey) {
                // Removing the player from the map means close will not release it a second time.
                MediaPlayer audio = audioPlayers.remove(audioKey);
                if(audio != null) {
                    audio.stop();
                    audio.release();
                }
            }

        };
        // The script receives the interface here, and a passthrough view gets the same instance.
        controlerModel.getLuaInterface().setLuaToEnvionmentInterface(generalInterface);
        if(view instanceof ViewEventsPassthrough){
            ((ViewEventsPassthrough)view).setGeneralInterface(generalInterface);
        }

    }

}
