/*
 * Shows a game's web page in a full-screen Android WebView and links the page to native code in
 * both directions. The constructor restores the game's cached web data, sets up the view, and
 * registers the "TorreRix" JavaScript object, and setControlerModel then loads the game URL. The
 * Phase field tracks loading. onPageFinished moves it to StartingGame, or to Playing for the WN
 * protocol. The page's sendState("Started") moves it to Playing, and a console error during
 * loading moves it to Error. onDraw acts on the current phase through TRViewManager. Native events
 * reach the page through sendEvent as DOM CustomEvents with Gson JSON details, and close saves the
 * web cache after the WebView is destroyed.
 */
package com.torrerix.lib.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.torrerix.lib.core.GameInformationActivity;
import com.torrerix.lib.core.assets.AssetCache;
import com.torrerix.lib.core.assets.ControllerCache;
import com.torrerix.lib.core.assets.LocalPersistence;
import com.torrerix.lib.core.utils.TorreRixCoreLibConstants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import syrolin.rest.response.player.ResponseGetPlayerDataCalculated;
import syrolin.utils.GsonUtils;

import torrerix.model.ControlerModel;
import torrerix.model.GeneralInterface;

public class PagesWebView extends WebView implements PagesViewInterface, TRViewManager.ViewEventsPassthrough {

    private static final String TAG = "PagesWebView";
    private TRViewManager trViewManager;
    private ControlerModel controlerModel;
    /**
     * Starts as DownloadingUrl, or as Playing for WN. It is then written by onPageFinished, the
     * console callback and the JavaScript sendState bridge, and it is read by onDraw and the
     * console callback.
     */
    private Phase phase = Phase.DownloadingUrl;
    private double progress = 0;
    /**
     * Turns the event payload objects into the JSON that sendEvent puts in a CustomEvent's detail.
     */
    private Gson gson = GsonUtils.createGsonBuilder().create();
    /**
     * Handed back to the page unchanged by JavaScriptInterface.getMyId.
     */
    private String androidId;
    /**
     * Names the per-game cache both for the restore in the constructor and the save in close, and
     * also sets the app cache path.
     */
    private String gameName;
    /**
     * Picks the starting phase and is passed on to TRViewManager. onPageFinished and onDraw check
     * the model's protocol instead of this field.
     */
    private ControlerModel.Protocol protocol;
    private GameInformationActivity gameInformationActivity;
    private ControllerCache controllerCache;


    /**
     * Everything is set up here except the page itself, which loads only once setControlerModel
     * gives it a URL.
     */
    public PagesWebView(final Context context, final GameInformationActivity gameInformationActivity, final ControllerCache controllerCache, String androidId, String gameName, ControlerModel.Protocol protocol) {
        super(context);
        this.androidId = androidId;
        this.gameName = gameName;
        this.protocol = protocol;
        this.gameInformationActivity = gameInformationActivity;
        this.controllerCache = controllerCache;
        // The game's web cache, kept when it last closed, goes back into the WebView's cache
        try {
            controllerCache.loadWebCache(gameName, getChromiumCache());
        } catch (IOException e) {
            // If the restore fails, the error is only logged and the view is still built.
            Log.e(TAG, e.getMessage(), e);
        }
        // A WN game starts out as Playing, so isLoading is false and console errors never move it
        // to Error. onDraw skips all phase handling for WN.
        if (protocol == ControlerModel.Protocol.WN) {
            phase = Phase.Playing;
        }
        // The view manager gets this view so that it can call back the event methods below, such
        // as modelDataChanged and pollResults.
        trViewManager = new TRViewManager(this, gameInformationActivity, controllerCache, protocol);

        // The stored player is handed to the view manager before any page loads.
        trViewManager.setPlayer(LocalPersistence.retrievePlayerFromSharedPrefs(
                context.getSharedPreferences("com.torrerix.1898727162126761452-pkr", Context.MODE_PRIVATE), context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Sticky immersive mode is asked for once here, and the listener below puts it back
            // when the system bars come back.
            this.setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    SYSTEM_UI_FLAG_FULLSCREEN |
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Re-enter fullscreen whenever the system bars come back
        this.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the bars are showing. Only then are the flags set
                // again, which avoids setting them over and over when nothing changed.
                if ((visibility & SYSTEM_UI_FLAG_FULLSCREEN)==0) {
                    PagesWebView.this.setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE |
                            SYSTEM_UI_FLAG_FULLSCREEN |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

        final WebSettings webSettings = getSettings();
        // JavaScript has to be on. The bridges and the javascript: URLs sent by sendEvent and
        // onDraw depend on it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Each game gets its own app cache folder from controllerCache, keyed by gameName.
        webSettings.setAppCachePath(controllerCache.getWebCachePath(gameName).getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // From KitKat up the view draws in a hardware layer. Older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Normal caching applies, and only the first request in setControlerModel adds no-cache
        // headers.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        setWebViewClient(new PageWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing is turned off from Android O up, where the setting first exists.
            webSettings.setSafeBrowsingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            webSettings.setDisplayZoomControls(false);
        }
        // The name "TorreRix" has to match the script in onDraw, which calls TorreRix.sendState.
        addJavascriptInterface(new JavaScriptInterface(context), "TorreRix");

        setWebChromeClient(new WebChromeClient() {
            // This only calls super. The load screen progress comes from WebView.getProgress() in
            // onDraw, not from here.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                boolean result = super.onConsoleMessage(consoleMessage);
                System.out.println("TorreRix:WebView[" + consoleMessage.messageLevel().name() + "]:" + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                // Only an ERROR-level message during DownloadingUrl or StartingGame switches to
                // Error. Error itself is not loading, so errorAlert fires only once until the
                // phase changes again. For example, an error logged while Playing is just printed.
                if (phase != null && phase.isLoading() && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    phase = Phase.Error;
                    gameInformationActivity.errorAlert();
                }
                return result;
            }
        });
        setKeepScreenOn(true);
    }

    /**
     * When the page finishes loading it moves to StartingGame, where onDraw begins polling the
     * page state, or to Playing for WN. This reads controlerModel, which setControlerModel sets
     * before it starts the load.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (controlerModel.getProtocol() == ControlerModel.Protocol.WN) {
                phase = Phase.Playing;
            } else {
                phase = Phase.StartingGame;
            }
        }
    }

    /**
     * The event is turned into a javascript: URL and loaded on the UI thread, since the WebView
     * must be used from that thread and callers may not be on it. For example,
     * sendEvent("GroupDataLoaded", payload) loads javascript:document.dispatchEvent(new
     * CustomEvent('GroupDataLoaded',{detail:<payload JSON>})); and a null payload leaves out the
     * second argument.
     */
    private void sendEvent(final String eventName, final Object eventData) {
        gameInformationActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer buffer = new StringBuffer("javascript:document.dispatchEvent(new CustomEvent('").append(eventName).append("'");
                if (eventData != null) {
                    buffer.append(",{detail:").append(gson.toJson(eventData)).append("}");
                }
                buffer.append("));");
                loadUrl(buffer.toString());
            }
        });
    }


    /**
     * The three overloads send the same "ModelDataChanged" event. The page tells the value kind
     * apart by the payload's type field: TypeString, TypeBoolean or TypeDouble.
     */
    @Override
    public void modelDataChanged(String key, String value) {
        sendEvent("ModelDataChanged", new ModelChangedString(key, value));
    }

    @Override
    public void modelDataChanged(String key, Boolean value) {
        sendEvent("ModelDataChanged", new ModelChangedBoolean(key, value));
    }

    @Override
    public void modelDataChanged(String key, Double value) {
        sendEvent("ModelDataChanged", new ModelChangedDouble(key, value));
    }

    /**
     * The native data set load is passed to the page as a "GroupDataLoaded" event that names the
     * data set.
     */
    @Override
    public void dataSetLoaded(String dataSet) {
        sendEvent("GroupDataLoaded", new DataSetLoaded(dataSet));
    }

    /**
     * Poll votes for a data set and key reach the page as a "PollLoaded" event.
     */
    @Override
    public void pollResults(String dataSet, String key, ResponseGetPlayerDataCalculated.TopVotes votes) {
        sendEvent("PollLoaded", new PollLoaded(dataSet, key, votes));
    }

    /**
     * Leaderboard scores for a data set and key reach the page as a "LeaderboardLoaded" event.
     */
    @Override
    public void leaderboardResults(String dataSet, String key, ResponseGetPlayerDataCalculated.ScoresBasic results) {
        sendEvent("LeaderboardLoaded", new LeaderboardLoaded(dataSet, key, results));
    }

    @Override
    public TRViewManager getViewManager() {
        return this.trViewManager;
    }

    @Override
    public void setKeepScreenOn(boolean on) {
        super.setKeepScreenOn(on);
    }

    /**
     * Each new size is passed to the view manager so that its load screen and overlay drawing fit
     * the view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        trViewManager.setBounds(w, h);
    }

    public void setAssetCache(AssetCache assetCache) {
        trViewManager.setAssetCache(assetCache);
    }

    @Override
    public void createPageWidget() {
        trViewManager.initPage();
    }

    /**
     * Runs on every redraw. It expects controlerModel to be set already, and for WN it adds
     * nothing to the WebView's own drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (controlerModel.getProtocol() != ControlerModel.Protocol.WN) {
            switch (phase) {
                case StartingGame:
                    // While starting, each frame runs a script that reports the page's
                    // torreRixState, if it has one, through sendState. This goes on until the page
                    // answers "Started" and the phase becomes Playing.
                    this.loadUrl("javascript:if (typeof torreRixState !=='undefined') TorreRix.sendState(torreRixState);");
                    break;
                case DownloadingUrl:
                    // WebView progress runs from 0 to 100 and the manager wants a fraction, so 45
                    // becomes 0.45 on the load screen.
                    trViewManager.setProgress(getProgress() / 100d);
                    trViewManager.drawLoadScreen(canvas, "downloaded");
                    this.loadUrl("javascript:if (typeof torreRixState !=='undefined') TorreRix.sendState(torreRixState);");
                    // The model is given to the manager only if it has none, so a model that is
                    // already set is kept.
                    if (trViewManager.getControlerModel() == null) {
                        trViewManager.setControlerModel(controlerModel);
                    }
                    trViewManager.draw(canvas);
                    break;
                case Playing:
                    if (trViewManager.getControlerModel() == null) {
                        trViewManager.setControlerModel(controlerModel);
                    }
                    // While playing, the manager draws its own layer on top of the web content.
                    trViewManager.draw(canvas);
                    break;
                case Error: // do nothing
            }
        }
    }


    @Override
    public void setControlerModel(ControlerModel controlerModel) {
        this.controlerModel = controlerModel;
        trViewManager.setControlerModel(controlerModel);
        trViewManager.setGameName(controlerModel.getGameName());
        Map<String, String> requestHeaders = new HashMap<>(2);
        requestHeaders.put("Pragma", "no-cache");
        requestHeaders.put("Cache-Control", "no-cache");
        this.loadUrl(controlerModel.getGameUrl(), requestHeaders);
    }

    public void setGeneralInterface(GeneralInterface generalInterface) {
        // Adds a second bridge named "TorreRixGeneralInterface". Objects added with
        // addJavascriptInterface show up in the page only after the next load, so this should run
        // before setControlerModel starts loading.
        this.addJavascriptInterface(new JSGeneralInterface(generalInterface), "TorreRixGeneralInterface");
    }

    /**
     * Called only by sendState, before JELLY_BEAN_MR1. On those versions the constructor cannot
     * call setMediaPlaybackRequiresUserGesture, so one touch-down is given to the view instead.
     * Only ACTION_DOWN is sent, with no matching up event.
     */
    public void simulateTouch() {
        // Fires a touch-down event at the view's on-screen position
        int[] xyLocation = new int[2];
        getLocationOnScreen(xyLocation);
        onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, xyLocation[0], xyLocation[1], 0));
    }



    @Override
    public void close() {
        // The view manager is closed first. The view is then hidden, destroyed and its cache
        // saved, all on the activity's UI thread and in that order.
        trViewManager.close();
        trViewManager.getGameInformationActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                destroy();
                try {
                    // Any exception from the save is caught and logged, so closing still finishes.
                    controllerCache.saveWebCache(gameName, getChromiumCache());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    /** The folder where the WebView (Chromium) keeps its cache. */
    private File getChromiumCache() {
        // Built from the app's data folder plus a library constant, so the restore and the save
        // use the same path.
        return new File(getContext().getApplicationInfo().dataDir + TorreRixCoreLibConstants.CHROMIUM_CACHE_STORAGE);
    }

    /**
     * Payload for a string model change. Gson turns its fields into the event detail, and type is
     * fixed to "TypeString" unless setType changes it.
     */
    static class ModelChangedString {
        public ModelChangedString(String key, String value) {
            this.key = key;
            this.value = value;
        }

        private String type = "TypeString";
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Same as ModelChangedString, but for Double values, with type "TypeDouble".
     */
    static class ModelChangedDouble {
        public ModelChangedDouble(String key, Double value) {
            this.key = key;
            this.value = value;
        }

        private String type = "TypeDouble";
        private String key;
        private Double value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Same as ModelChangedString, but for Boolean values, with type "TypeBoolean".
     */
    static class ModelChangedBoolean {
        public ModelChangedBoolean(String key, Boolean value) {
            this.key = key;
            this.value = value;
        }

        private String type = "TypeBoolean";
        private String key;
        private Boolean value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Boolean getValue() {
            return value;
        }

        public void setValue(Boolean value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Event detail that names only the data set that has loaded.
     */
    static class DataSetLoaded {
        public DataSetLoaded(String dataSet) {
            this.dataSet = dataSet;
        }

        private String dataSet;

        public String getDataSet() {
            return dataSet;
        }

        public void setDataSet(String dataSet) {
            this.dataSet = dataSet;
        }
    }

    /**
     * Event detail that carries the poll's top votes, together with the data set and key they
     * belong to.
     */
    static class PollLoaded {
        public PollLoaded(String dataSet, String key, ResponseGetPlayerDataCalculated.TopVotes results) {
            this.dataSet = dataSet;
            this.key = key;
            this.results = results;
        }

        private String dataSet;
        private String key;
        private ResponseGetPlayerDataCalculated.TopVotes results;

        public String getDataSet() {
            return dataSet;
        }

        public void setDataSet(String dataSet) {
            this.dataSet = dataSet;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ResponseGetPlayerDataCalculated.TopVotes getResults() {
            return results;
        }

        public void setResults(ResponseGetPlayerDataCalculated.TopVotes results) {
            this.results = results;
        }
    }

    /**
     * Event detail that carries basic leaderboard scores, together with the data set and key they
     * belong to.
     */
    static class LeaderboardLoaded {
        public LeaderboardLoaded(String dataSet, String key, ResponseGetPlayerDataCalculated.ScoresBasic results) {
            this.dataSet = dataSet;
            this.key = key;
            this.results = results;
        }

        private String dataSet;
        private String key;
        private ResponseGetPlayerDataCalculated.ScoresBasic results;

        public String getDataSet() {
            return dataSet;
        }

        public void setDataSet(String dataSet) {
            this.dataSet = dataSet;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ResponseGetPlayerDataCalculated.ScoresBasic getResults() {
            return results;
        }

        public void setResults(ResponseGetPlayerDataCalculated.ScoresBasic results) {
            this.results = results;
        }
    }

    /**
     * Called from page script as window.TorreRix. sentUrl and touchSimulated are one-time flags
     * for this instance, and the getters read the current controlerModel.
     */
    public class JavaScriptInterface {
        private Context mContext;
        private boolean sentUrl = false;
        private boolean touchSimulated = false;

        JavaScriptInterface(Context context) {
            mContext = context;
        }

        @android.webkit.JavascriptInterface
        public void sendState(String state) {
            // Only the exact string "Started" does anything. Other states, and null, leave the
            // phase as it is.
            if ("Started".equals(state)) {
                phase = Phase.Playing;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!touchSimulated) { // Make sure you only do this once
                        touchSimulated = true;
                        simulateTouch();
                    }
                }
            }
        }

        // Hands out the embedded URL until it has been sent once
        @android.webkit.JavascriptInterface
        public String getLocalUrl() {
            String url = null;
            if (!sentUrl) {
                String embeddedUrl = controlerModel.getEmbeddedUrl();
                // The flag turns on only for a non-null URL. While the model has no embedded URL,
                // the page can keep asking and gets null. After the first real URL is sent, every
                // later call returns null.
                sentUrl = embeddedUrl != null;
                url = embeddedUrl;
            }
            return url;
        }

        @android.webkit.JavascriptInterface
        public String getProtocol() {
            // Returns the protocol name from the model, not from the protocol field passed to the
            // constructor.
            return controlerModel.getProtocol().getProtocolName();
        }

        @android.webkit.JavascriptInterface
        public String getGameId() {
            return controlerModel.getGameId();
        }

        @android.webkit.JavascriptInterface
        public String getGameCode() {
            return controlerModel.getGameCode();
        }

        @android.webkit.JavascriptInterface
        public String getMyId() {
            // Returns the id passed to the constructor. It is not taken from the model.
            return androidId;
        }

        @android.webkit.JavascriptInterface
        public boolean amITheHost() {
            // Host status comes straight from the current model.
            return controlerModel.isAmITheHost();
        }

        @android.webkit.JavascriptInterface
        public String getSession() {
            return controlerModel.getSessionId();
        }

        @android.webkit.JavascriptInterface
        public String getGameName() {
            return controlerModel.getGameName();
        }

    }

    /**
     * JavaScript bridge that forwards calls to the GeneralInterface.
     */
    private class JSGeneralInterface {
        /**
         * Every call from the page is passed on to this object unchanged, with its return value.
         */
        private GeneralInterface generalInterface;

        private JSGeneralInterface(GeneralInterface generalInterface) {
            this.generalInterface = generalInterface;
        }

        @android.webkit.JavascriptInterface
        public void SetLandscape() {
            generalInterface.SetLandscape();
        }

        @android.webkit.JavascriptInterface
        public void Save(String value) {
            generalInterface.Save(value);
        }

        @android.webkit.JavascriptInterface
        public void SaveOnlineDataNow() {
            generalInterface.SaveOnlineDataNow();
        }

        @android.webkit.JavascriptInterface
        public void SetModelDataBoolean(String key, boolean value) {
            generalInterface.SetModelDataBoolean(key, value);
        }

        @android.webkit.JavascriptInterface
        public void SetModelDataDouble(String key, double value) {
            generalInterface.SetModelDataDouble(key, value);
        }

        @android.webkit.JavascriptInterface
        public void SetModelDataString(String key, String value) {
            generalInterface.SetModelDataString(key, value);
        }

        @android.webkit.JavascriptInterface
        public boolean GetModelDataBoolean(String key) {
            return generalInterface.GetModelDataBoolean(key);
        }

        @android.webkit.JavascriptInterface
        public double GetModelDataDouble(String key) {
            return generalInterface.GetModelDataDouble(key);
        }

        @android.webkit.JavascriptInterface
        public String GetModelDataString(String key) {
            return generalInterface.GetModelDataString(key);
        }

        @android.webkit.JavascriptInterface
        public String Load() {
            return generalInterface.Load();
        }

        @android.webkit.JavascriptInterface
        public void SetPortrait() {
            generalInterface.SetPortrait();
        }

        @android.webkit.JavascriptInterface
        public void StopSleep(boolean stop) {
            generalInterface.StopSleep(stop);
        }

        /**
         * Arrays passed from JavaScript arrive here as String[] and go on to
         * GeneralInterface.SendAction unchanged.
         */
        @android.webkit.JavascriptInterface
        public void SendAction(String action, String[] parameters) {
            generalInterface.SendAction(action, parameters);
        }

        @android.webkit.JavascriptInterface
        public void StartSystemAction(String action, String[] parameters) {
            generalInterface.StartSystemAction(action, parameters);
        }

        @android.webkit.JavascriptInterface
        public void InterceptsBack() {
            generalInterface.InterceptsBack();
        }

        @android.webkit.JavascriptInterface
        public void CloseTorreRix() {
            generalInterface.CloseTorreRix();
        }

        @android.webkit.JavascriptInterface
        public void Vibrate(double duration) {
            generalInterface.Vibrate(duration);
        }

        @android.webkit.JavascriptInterface
        public void SetAccelerometerModelOn(boolean on) {
            generalInterface.SetAccelerometerModelOn(on);
        }

        @android.webkit.JavascriptInterface
        public void SetOrientationModelOn(boolean on) {
            generalInterface.SetOrientationModelOn(on);
        }

        @android.webkit.JavascriptInterface
        public double GetDpi() {
            return generalInterface.GetDpi();
        }

        @android.webkit.JavascriptInterface
        public double GetSeconds() {
            return generalInterface.GetSeconds();
        }

        @android.webkit.JavascriptInterface
        public void Close() {
            generalInterface.Close();
        }

        /**
         * Unlike the other methods, this one asks controlerModel directly and does not go through
         * generalInterface.
         */
        @android.webkit.JavascriptInterface
        public String[] FindModelStringKeys(String filter) {
            return controlerModel.findModelStringKeys(filter);
        }

        @android.webkit.JavascriptInterface
        public String ReplaceWithModelStrings(String message) {
            return generalInterface.ReplaceWithModelStrings(message);
        }

        @android.webkit.JavascriptInterface
        public void AddGlobalKeys(String[] keys) {
            generalInterface.AddGlobalKeys(keys);
        }

        @android.webkit.JavascriptInterface
        public void SetLocalModelKeys(String[] keys, String dataSet) {
            generalInterface.SetLocalModelKeys(keys, dataSet);
        }

        @android.webkit.JavascriptInterface
        public void SetOnlineModelKeys(String[] keys, String dataSet, boolean group) {
            generalInterface.SetOnlineModelKeys(keys, dataSet, group);
        }

        @android.webkit.JavascriptInterface
        public void LoadOnlineModelKeys(String dataSet, boolean group) {
            generalInterface.LoadOnlineModelKeys(dataSet, group);
        }

        /**
         * Its result comes back later as a PollLoaded or LeaderboardLoaded event sent through
         * sendEvent.
         */
        @android.webkit.JavascriptInterface
        public void GetCalculatedPlayerData(String type, String dataSet, String group, boolean getSharedData) {
            generalInterface.GetCalculatedPlayerData(type, dataSet, group, getSharedData);
        }

        @android.webkit.JavascriptInterface
        public void EditModelString(String key, String currentValue, String hint, String stringEditType, int maxWords) {
            generalInterface.EditModelString(key, currentValue, hint, stringEditType, maxWords);
        }

        @android.webkit.JavascriptInterface
        public String GetBase64OfImage(String imageName, String format) {
            return generalInterface.GetBase64OfImage(imageName, format);
        }

        @android.webkit.JavascriptInterface
        public String CreateQRImage(String imageName, String data) {
            return generalInterface.CreateQRImage(imageName, data);
        }

        @android.webkit.JavascriptInterface
        public void TakePhoto(String imageName) {
            generalInterface.TakePhoto(imageName);
        }

        @android.webkit.JavascriptInterface
        public void GetProfileImage(String imageId) {
            generalInterface.GetProfileImage(imageId);
        }

        @android.webkit.JavascriptInterface
        public void ScanCode() {
            generalInterface.ScanCode();
        }

        @android.webkit.JavascriptInterface
        public void LaunchApp(String gameUrl) {
            generalInterface.LaunchApp(gameUrl);
        }

        @android.webkit.JavascriptInterface
        public void SetAnalyticsKey(String analyticsKey) {
            generalInterface.SetAnalyticsKey(analyticsKey);
        }

        @android.webkit.JavascriptInterface
        public void SetAnalyticsPage(String page) {
            generalInterface.SetAnalyticsPage(page);
        }

        @android.webkit.JavascriptInterface
        public void SetAnalyticsAction(String category, String action, String label) {
            generalInterface.SetAnalyticsAction(category, action, label);
        }
    }

    /**
     * isLoading is true for DownloadingUrl and StartingGame, which override it, and false for
     * Playing and Error, which use the base method. The console callback uses it to decide when an
     * error ends loading.
     */
    public enum Phase {
        DownloadingUrl {
            public boolean isLoading() {
                return true;
            }
        },
        StartingGame {
            public boolean isLoading() {
                return true;
            }
        },
        Playing,
        Error;

        public boolean isLoading() {
            return false;
        }
    }

}
