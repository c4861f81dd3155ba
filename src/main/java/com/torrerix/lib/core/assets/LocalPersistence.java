/*
 * Stores player state on the device in two ways: one serialized object in a private file, and
 * values in SharedPreferences. Player and PlaySession go into preferences as Gson JSON, while the
 * profile image, token, status-check time and unread count go in as plain values. Every
 * preferences method resolves its store through getSharedPreferences, so a caller may pass its own
 * SharedPreferences or null for the default named store. Missing values come back as null, an
 * empty string or zero.
 */
package com.torrerix.lib.core.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.torrerix.lib.core.utils.ImageDecoder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syrolin.beans.PlaySession;
import syrolin.beans.Player;

public class LocalPersistence {

    private static final Logger log = LoggerFactory.getLogger(LocalPersistence.class.getName());

    /**
     * Name of the default preferences store, used when callers pass null.
     */
    private static final String TORRERIX_LOCAL_STORAGE = "com.torrerix.1898727162126761452-pkr";
    /**
     * File name in the app's private files directory for the single serialized object; each write
     * replaces the previous one.
     */
    private static final String NON_DEFAULT_TORRERIX_LOCAL_STORAGE = "torrerix-1898727162126761452";

    private static final String PLAYER_DETAILS = "PLAYER_DETAILS";
    private static final String PLAY_SESSION_DETAILS = "PLAY_SESSION_DETAILS";
    private static final String PLAYER_PROFILE_IMAGE = "PlayerProfileImage";
    private static final String LAST_PLAYER_STATUS_CHECK = "LAST_PLAYER_STATUS_CHECK";
    private static final String NOTIFICATION_COUNT = "FIREBASE_UNREAD_NOTIFICATIONS";
    private static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    /**
     * Replaces the file's content with object via Java serialization; object and all it references
     * must be Serializable, otherwise the resulting IOException is printed and not rethrown, so
     * callers can't tell whether the save worked.
     */
    public static void writeObjectToFile(Context context, Object object) {
        FileOutputStream fos;
        ObjectOutputStream oos = null;
        try {
            fos = context
                    .openFileOutput(NON_DEFAULT_TORRERIX_LOCAL_STORAGE,
                            Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            fos.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the object saved by writeObjectToFile, or null when nothing has been saved, the
     * stream can't be read or its class is missing; callers must cast the result.
     */
    public static Object readObjectFromFile(Context context) {
        FileInputStream fileInputStream = null;
        ObjectInputStream ois = null;
        Object objectRead = null;
        try {
            fileInputStream = context.getApplicationContext().openFileInput(NON_DEFAULT_TORRERIX_LOCAL_STORAGE);
            ois = new ObjectInputStream(fileInputStream);
            objectRead = ois.readObject();
        } catch (FileNotFoundException e) {
            // nothing has been saved yet
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing ois also closes the file stream; the raw stream is closed here only when no
            // ObjectInputStream could be built over it.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return objectRead;
    }

    /**
     * Replaces any saved Player; Gson turns a null player into the text "null", which reads back
     * as null.
     */
    public static void savePlayerToSharedPrefs(SharedPreferences sharedPref, Context context, Player player) {
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);

        Gson gson = new Gson();
        String json = gson.toJson(player);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PLAYER_DETAILS, json);

        // commit writes synchronously; its boolean result is ignored here, as in the other save
        // and remove methods.
        editor.commit();
    }

    public static Player retrievePlayerFromSharedPrefs(SharedPreferences sharedPref, Context context) {
        Player player = null;

        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);
        String json = "";

        try {
            json = sharedPreferences.getString(PLAYER_DETAILS, "");
            // An empty string marks an absent value, so nothing stored gives a null Player; JSON
            // that Gson can't parse is logged and also gives null.
            if (!json.isEmpty()) {
                Gson gson = new Gson();
                player = gson.fromJson(json, Player.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return player;
    }

    /**
     * After removal, retrievePlayerFromSharedPrefs returns null again.
     */
    public static void removePlayerFromSharedPrefs(SharedPreferences sharedPref, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.remove(PLAYER_DETAILS);
        editor.commit();
    }

    public static void savePlayerProfileImageToSharedPrefs(SharedPreferences sharedPref, Context context, String playerProfileImageString) {

        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.putString(PLAYER_PROFILE_IMAGE, playerProfileImageString);

        editor.commit();
    }

    /**
     * The stored string is turned into a Bitmap by ImageDecoder; an empty value or a decoding
     * error gives null.
     */
    public static Bitmap retrievePlayerProfileImageFromSharedPrefs(SharedPreferences sharedPref, Context context) {

        Bitmap playerProfileImageBitmap = null;
        String playerProfileImageString = "";
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);

        try {
            playerProfileImageString = sharedPreferences.getString(PLAYER_PROFILE_IMAGE, "");

            if (!playerProfileImageString.isEmpty()) {
                playerProfileImageBitmap = ImageDecoder.getImageBitmap(playerProfileImageString);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return playerProfileImageBitmap;
    }

    public static void removePlayerProfileImageFromSharedPrefs(SharedPreferences sharedPref, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.remove(PLAYER_PROFILE_IMAGE);
        editor.commit();
    }

    public static void updateLastPlayerStatusCheckTime(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        // Stores the current time in milliseconds; retrieveLastPlayerStatusCheckTime returns 0
        // until this has run once.
        editor.putLong(LAST_PLAYER_STATUS_CHECK, System.currentTimeMillis());

        editor.commit();
    }

    public static Long retrieveLastPlayerStatusCheckTime(SharedPreferences sharedPref, Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);

        return sharedPreferences.getLong(LAST_PLAYER_STATUS_CHECK, 0);
    }

    public static void saveFirebaseTokenToSharedPrefs(SharedPreferences sharedPref, Context context, String token) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.putString(FIREBASE_TOKEN, token);

        editor.commit();
    }

    public static String retrieveFirebaseTokenFromSharedPrefs(SharedPreferences sharedPref, Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);

        // An empty string means no token was saved.
        return sharedPreferences.getString(FIREBASE_TOKEN, "");
    }

    public static void removeFirebaseTokenFromSharedPrefs(SharedPreferences sharedPref, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.remove(FIREBASE_TOKEN);
        editor.commit();
    }

    public static void saveFirebaseUnreadNotificationsToSharedPrefs(SharedPreferences sharedPref, Context context,
                                                                    int unreadNotifications) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.putInt(NOTIFICATION_COUNT, unreadNotifications);

        editor.commit();
    }

    public static int retrieveFirebaseUnreadNotificationsFromSharedPres(SharedPreferences sharedPref, Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);

        // Defaults to 0 when no count has been saved.
        return sharedPreferences.getInt(NOTIFICATION_COUNT, 0);
    }

    /**
     * A non-null sharedPref is used as is, so callers can point every method at another store;
     * with null the private default store is opened from context, which must then be non-null.
     */
    private static SharedPreferences getSharedPreferences(SharedPreferences sharedPref, Context context) {
        SharedPreferences sharedPreferences;
        if (sharedPref == null) {
            sharedPreferences = context.getSharedPreferences(LocalPersistence.TORRERIX_LOCAL_STORAGE,
                    Context.MODE_PRIVATE);
        } else {
            sharedPreferences = sharedPref;
        }
        return sharedPreferences;
    }

    /**
     * Serialized with Gson like Player; retrievePlaySessionFromSharedPrefs reverses it and returns
     * null for a missing or unparsable value.
     */
    public static void savePlaySessionToSharedPrefs(SharedPreferences sharedPref, Context context, PlaySession playSession) {
        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        Gson gson = new Gson();
        String json = gson.toJson(playSession);

        editor.putString(PLAY_SESSION_DETAILS, json);

        editor.commit();
    }

    public static PlaySession retrievePlaySessionFromSharedPrefs(SharedPreferences sharedPref, Context context) {
        PlaySession playSession = null;

        SharedPreferences sharedPreferences = getSharedPreferences(sharedPref, context);
        String json = "";

        try {
            json = sharedPreferences.getString(PLAY_SESSION_DETAILS, "");
            if (!json.isEmpty()) {
                Gson gson = new Gson();
                playSession = gson.fromJson(json, PlaySession.class);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return playSession;
    }

    public static void removePlaySessionFromSharedPrefs(SharedPreferences sharedPref, Context context) {

        SharedPreferences.Editor editor = getSharedPreferences(sharedPref, context).edit();

        editor.remove(PLAY_SESSION_DETAILS);
        editor.commit();
    }
}
