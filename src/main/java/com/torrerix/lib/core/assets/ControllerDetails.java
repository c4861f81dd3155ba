/*
 * Holds what ControllerCache keeps for one game and writes as gamedetails.json: its name and code,
 * a reference to the design data, the server Game with its refresh time, and a use counter.
 */
package com.torrerix.lib.core.assets;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import syrolin.beans.Game;

public class ControllerDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    private String dataMd5;
    /**
     * Path relative to the cache location, starting with a slash, e.g. "/Game97/gamedetails.data".
     */
    private String dataFile;
    private String savedData;
    /**
     * A non-empty value is what makes ControllerCache.getFavorites list this game.
     */
    private String soloRunUrl;
    private String[] localKeys;
    /**
     * Starts as an empty map; setLocalStore can replace it with any map, including null.
     */
    private Map<String, String> localStore = new HashMap<>();
    /**
     * Raised by one on every persist in ControllerCache and used to order favorites.
     */
    private int usedCount = 0;
    private Game game;
    /**
     * Milliseconds since the epoch; 0 means never refreshed, which makes the first save fetch the
     * Game.
     */
    private long lastTimeGameLoaded = 0;

    /**
     * Jackson's readValue in ControllerCache needs this no-argument constructor to rebuild the
     * object from JSON.
     */
    public ControllerDetails() {
    }

    public ControllerDetails(String name, String code, String dataMd5, String savedData, String dataFile) {
        this.name = name;
        this.code = code;
        this.dataMd5 = dataMd5;
        this.dataFile = dataFile;
        this.savedData = savedData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDataMd5() {
        return dataMd5;
    }

    public String getDataFile() {
        return dataFile;
    }

    public String getSoloRunUrl() {
        return soloRunUrl;
    }

    public void setSoloRunUrl(String soloRunUrl) {
        this.soloRunUrl = soloRunUrl;
    }

    public String getSavedData() {
        return savedData;
    }

    public void setSavedData(String savedData) {
        this.savedData = savedData;
    }

    public void setDataMd5(String dataMd5) {
        this.dataMd5 = dataMd5;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    public String[] getLocalKeys() {
        return localKeys;
    }

    public void setLocalKeys(String[] localKeys) {
        this.localKeys = localKeys;
    }

    public Map<String, String> getLocalStore() {
        return localStore;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public long getLastTimeGameLoaded() {
        return lastTimeGameLoaded;
    }

    public void setLastTimeGameLoaded(long lastTimeGameLoaded) {
        this.lastTimeGameLoaded = lastTimeGameLoaded;
    }

    public void setLocalStore(Map<String, String> localStore) {
        this.localStore = localStore;
    }
}
