/*
 * Keeps a per-game folder on disk under one Games directory and mirrors each folder's
 * gamedetails.json in a map keyed by game name. A folder holds the design bytes
 * (gamedetails.data), the details JSON and a webcache folder with a zipped browser cache. The
 * single instance comes from newInstance, whose constructor reads all existing folders. The public
 * saveControllerDetails writes the data file first and then persists the details, either at once
 * or after refreshing the Game from the server when it is missing or over a day old.
 */
package com.torrerix.lib.core.assets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torrerix.lib.core.BaseActivity;
import com.torrerix.lib.core.service.ServiceDataProvider;
import com.torrerix.lib.core.utils.OnlinePersistenceManager;
import com.torrerix.lib.core.utils.ZipManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syrolin.rest.response.game.ResponseFindGame;

public class ControllerCache {
    private static final Logger log = LoggerFactory.getLogger(ControllerCache.class);
    private static final String TAG = "ControllerCache";
    private static ControllerCache cInstance = null;
    /**
     * Unknown JSON properties are ignored, so a gamedetails.json with fields ControllerDetails
     * lacks still loads.
     */
    private static ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private File location;
    /**
     * Keyed by the name stored inside each JSON, not by folder name; getControllerDetailsMap
     * returns this same map, so callers see and can change it.
     */
    private Map<String,ControllerDetails> controllerDetailsMap = new HashMap<>();

    /**
     * Fails when the path can't be created or is a file; otherwise reads every game folder before
     * returning.
     */
    private ControllerCache(File location) throws IOException {
        if (!location.exists()) {
            if (!location.mkdirs()) {
                throw new IOException("Unable to create ControllerCache can not create location");
            }
        } else if (!location.isDirectory()) {
            throw new IOException("Unable to create ControllerCache location needs to be a directory");
        }
        this.location = location;
        loadCache();
    }

    /**
     * Only the first call's activity picks the directory; later calls return the same instance and
     * ignore their argument. Synchronized so two first calls can't build two caches.
     */
    public static synchronized ControllerCache newInstance(Activity activity) throws IOException {
        if (cInstance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cInstance = new ControllerCache(new File(activity.getDataDir().getAbsolutePath() + "/Games"));
            } else {
                cInstance = new ControllerCache(new File(activity.getFilesDir().getAbsolutePath() + "/Games"));
            }
        }

        return cInstance;
    }

    public File getLocation() {
        return location;
    }

    private void loadCache() {
        for (File singleCacheLocation : location.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        })) {
            loadCacheItem(singleCacheLocation);
        }
    }

    public ControllerDetails getControllerCache(String name) {
        return controllerDetailsMap.get(name);
    }

    public Map<String, ControllerDetails> getControllerDetailsMap() {
        return controllerDetailsMap;
    }

    /**
     * Maps a game name to its folder through String.hashCode, e.g. "a" hashes to 97 and gives
     * "Game97"; a negative hash keeps its minus sign.
     */
    private String nameToFile(String name) {
        return "Game" + name.hashCode();
    }

    private void deleteAllAt(File location) {
        if (location.exists()) {
            if (location.isDirectory()) {
                for (File child : location.listFiles()) {
                    if (location.isDirectory()) {
                        deleteAllAt(child);
                    } else {
                        child.delete();
                    }
                }
            }
            location.delete();
        }
    }

    /**
     * Unknown names are ignored; for a known one the game folder with its data, JSON and web cache
     * is deleted before the map entry is removed.
     */
    public void removeControllerDetails(String name) {
        if (getControllerCache(name) != null) {
            deleteAllAt(new File(this.location.getAbsolutePath() + "/" + nameToFile(name)));
            controllerDetailsMap.remove(name);
        }
    }

    /**
     * Favorites are games with a non-empty soloRunUrl, sorted by usedCount from highest to lowest,
     * e.g. counts 2, 7, 4 come out as 7, 4, 2.
     */
    public List<ControllerDetails> getFavorites() {
        List<ControllerDetails> favorites = new ArrayList<>();
        for (ControllerDetails controllerDetails : controllerDetailsMap.values()) {
            if (controllerDetails.getSoloRunUrl() != null && controllerDetails.getSoloRunUrl().length() > 0) {
                favorites.add(controllerDetails);
            }
        }

        Collections.sort(favorites, new Comparator<ControllerDetails>() {
            @Override
            public int compare(ControllerDetails lhs, ControllerDetails rhs) {
                return rhs.getUsedCount() - lhs.getUsedCount();
            }
        });

        return favorites;
    }

    /**
     * Creates the folder on first use, so callers can write into it right away; mkdirs also
     * creates the game folder if it is missing.
     */
    public File getWebCachePath(String gameName) {
        File webCacheFile = new File(this.location.getAbsolutePath() + "/" + nameToFile(gameName) + "/webcache");
        if (!webCacheFile.exists()) {
            webCacheFile.mkdirs();
        }
        return webCacheFile;
    }

    /**
     * Restores a browser cache saved by saveWebCache by unzipping it into location; if no zip was
     * saved, location is left as it is.
     */
    public void loadWebCache(String gameName, File location) throws IOException {
        Log.e(TAG,"Chromium Cache: " + location);
        String controllerWebCache  = getWebCachePath(gameName).getAbsolutePath() + "/webcache.zip";
        if (new File(controllerWebCache).exists()) {
            Log.e(TAG,"Load Web Cache: " + controllerWebCache);
            ZipManager.unzip(controllerWebCache, location.getAbsolutePath());
        }
    }

    /**
     * Zips location into the game's webcache.zip and then deletes location, so afterwards the only
     * copy is the zip that loadWebCache unpacks. Does nothing for a missing location or a null or
     * empty game name.
     */
    public void saveWebCache(String gameName, File location) throws Exception {
        if (location.exists() && gameName != null && gameName.length() > 0) {
            String controllerWebCache = getWebCachePath(gameName).getAbsolutePath() + "/webcache.zip";
            Log.e(TAG,"Save Web Cache: " + controllerWebCache);
            Log.e(TAG,"Chromium Cache: " + location);
            ZipManager.zip(location, controllerWebCache);
            deleteAllAt(location);
        }
    }

    private void logPath(File logThis) {
        Log.e("WebCache", "logPath: " + logThis.getAbsolutePath());
        for (File f : logThis.listFiles()) {
            if (f.isDirectory()) {
                logPath(f);
            } else {
                Log.e("WebCache", "logPath: " + f.getAbsolutePath() + "(" + f.length() + ")");
            }
        }
    }

    public void saveControllerDetails(final ControllerDetails controllerDetails,
                                      final Context context) throws IOException {
        if (controllerDetails != null) {
            // 86400000 ms is 24 hours, so details last refreshed more than a day ago, never
            // refreshed (lastTimeGameLoaded 0), or holding no Game are refreshed from the server
            // before being written.
            if (controllerDetails.getLastTimeGameLoaded() + 86400000l < System.currentTimeMillis()
                    || controllerDetails.getGame() == null) {
                // nacitaj detaily ak su starsie ako den
                OnlinePersistenceManager.getInstance().addTask(new OnlinePersistenceManager.PersistenceTaskTransient() {
                    @Override
                    public void persist(final Activity activity) throws IOException {
                        ServiceDataProvider serviceDataProvider = new ServiceDataProvider(BaseActivity.getApiEndpoint(context), context);
                        ResponseFindGame findGame = serviceDataProvider.findGameByCode(controllerDetails.getCode());
                        if(findGame != null && findGame.isOk()) {
                            controllerDetails.setGame(findGame.getGame());
                            controllerDetails.setLastTimeGameLoaded(System.currentTimeMillis());
                        }
                        // The details are written even when the lookup fails, keeping the old Game
                        // and timestamp, so the next save tries the server again.
                        saveControllerDetails(controllerDetails);
                    }
                });
            } else {
                // hned uloz
                saveControllerDetails(controllerDetails);
            }
            logPath(getWebCachePath(controllerDetails.getName()));
        }
    }

    /**
     * Every persist adds one to usedCount, which getFavorites sorts on, so the count grows with
     * each save of these details. The JSON in the game folder is overwritten before the object is
     * put into the map.
     */
    private void saveControllerDetails(ControllerDetails controllerDetails) throws IOException {
        controllerDetails.setUsedCount(controllerDetails.getUsedCount()+1);
        File locationFile = new File(this.location.getAbsolutePath() + "/" + nameToFile(controllerDetails.getName()));
        File persistedFile = new File(locationFile + "/gamedetails.json");
        objectMapper.writeValue(persistedFile, controllerDetails);
        controllerDetailsMap.put(controllerDetails.getName(), controllerDetails);
    }

    /**
     * Writes dataBytes over gamedetails.data, then updates the known details or creates new ones
     * and passes them on to be refreshed and persisted. An existing entry keeps its code,
     * usedCount and Game; dataMd5, savedData, dataFile and soloRunUrl are replaced.
     */
    public void saveControllerDetails(String code,
                                      String name,
                                      String dataMd5,
                                      String savedData,
                                      byte[] dataBytes, String soloRunUrl, Context context) throws IOException {
        File locationFile = new File(this.location.getAbsolutePath() + "/" + nameToFile(name));

        locationFile.mkdirs();

        File dataFile = new File(locationFile + "/gamedetails.data");
        FileOutputStream fileOutputStream = new FileOutputStream(dataFile);
        fileOutputStream.write(dataBytes);
        fileOutputStream.close();

        ControllerDetails controllerDetails = controllerDetailsMap.get(name);
        if (controllerDetails == null) {
            // dataFile is stored relative to location with a leading slash, which
            // loadControllerData appends to the cache path.
            controllerDetails = new ControllerDetails(name, code, dataMd5, savedData, "/" + nameToFile(name) + "/gamedetails.data");
            controllerDetailsMap.put(name, controllerDetails);
            controllerDetails.setSoloRunUrl(soloRunUrl);
        } else {
            controllerDetails.setDataMd5(dataMd5);
            controllerDetails.setSavedData(savedData);
            controllerDetails.setDataFile("/" + nameToFile(name) + "/gamedetails.data");
            controllerDetails.setSoloRunUrl(soloRunUrl);
        }
        saveControllerDetails(controllerDetails, context);
    }

    /**
     * The design bytes that saveControllerDetails kept for the game.
     */
    public byte[] loadControllerData(ControllerDetails controllerDetails) throws IOException {
        // The whole file is read into one array sized from its length; readFully throws if the
        // file yields fewer bytes.
        File dataFile = new File(this.location.getAbsolutePath() + controllerDetails.getDataFile());
        byte[] dataBytes = new byte[(int) dataFile.length()];
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(dataFile));
        dataInputStream.readFully(dataBytes);
        dataInputStream.close();
        return dataBytes;
    }

    /**
     * A folder with no gamedetails.json is skipped; unreadable JSON is logged and skipped, so one
     * bad folder doesn't stop the others from loading.
     */
    private void loadCacheItem(File location) {
        try {
            File persistedFile = new File(location + "/gamedetails.json");
            if (persistedFile.exists()) {
                ControllerDetails controllerDetails = objectMapper.readValue(persistedFile, ControllerDetails.class);
                controllerDetailsMap.put(controllerDetails.getName(), controllerDetails);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
