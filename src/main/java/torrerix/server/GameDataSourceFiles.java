/*
 * Serves game data read from files registered per game id, caching each file's bytes with their
 * MD5 hex digest and reloading when the file's modification time changes. addFile must register a
 * game id before getGameData can return anything for it. The three synchronized maps hold the
 * shared state: game id to file, file to loaded data, and file to the timestamp seen at load.
 */
package torrerix.server;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.server.instance.GameData;

public class GameDataSourceFiles implements GameDataSource {

    private static final Logger log = LoggerFactory.getLogger(GameDataSourceFiles.class);

    private Map<String, File> gameIdDesignFiles = Collections.synchronizedMap(new HashMap<>());
    private Map<File, GameData> designFileGameData = Collections.synchronizedMap(new HashMap<>());
    private Map<File, Long> designFilesLastModified = Collections.synchronizedMap(new HashMap<>());

    public GameDataSourceFiles() {
    }

    public void addFile(String gameId, File file) {
        gameIdDesignFiles.put(gameId, file);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or null when the platform has no MD5
     * provider; for example, byte 0x0A becomes "0a". Even empty input yields a 16-byte digest, so
     * the builder is always created before toString.
     */
    public static String getMD5(byte[] bytes) {
        StringBuilder sb = null;
        String result;
        try {
            // take our MD5 hash
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // prepare the hash as a string, in hex format (we need 32 chars total)
                String hex = String.format("%02x", b & 0xFF);
                if (sb == null) {
                    sb = new StringBuilder(hex.length() * 16);
                }
                sb.append(hex);
            }
            result = sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            log.error(e.getMessage(), e);
            result = null;
        }
        return result;
    }

    /**
     * On an IOException nothing is cached, so the next getGameData call for the same id tries
     * again.
     */
    private void loadGame(String gameId) {
        try {
            File designFile = gameIdDesignFiles.get(gameId);
            byte bytes[] = new byte[(int) designFile.length()];
            RandomAccessFile raf = new RandomAccessFile(designFile, "r");
            raf.readFully(bytes);
            raf.close();
            designFileGameData.put(designFile, new GameData(bytes, getMD5(bytes)));
            designFilesLastModified.put(designFile, designFile.lastModified());
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

    }

    @Override
    public GameData getGameData(String gameId) {
        File designFile = gameIdDesignFiles.get(gameId);
        if (designFile != null) {
            // Reloads when either the data or the timestamp is missing, or when the file's current
            // timestamp differs from the one recorded at load.
            if (!designFileGameData.containsKey(designFile)
                    || !designFilesLastModified.containsKey(designFile)
                    || designFilesLastModified.get(designFile).longValue() != designFile.lastModified()) {
                // Locks on the File instance so only one thread reloads a given file. The
                // condition is checked again inside because another thread may have loaded the
                // file while this one waited.
                synchronized (designFile) {
                    if (!designFileGameData.containsKey(designFile)
                            || !designFilesLastModified.containsKey(designFile)
                            || designFilesLastModified.get(designFile).longValue() != designFile.lastModified()) {
                        loadGame(gameId);
                    }
                }
            }
        }
        // For an unknown game id designFile is null, and the lookup yields null.
        return designFileGameData.get(designFile);
    }

}
