/*
 * Shared compile-time constants for the library: two integer request codes, names for a
 * shared-preferences file and a local persistence file, relative storage path fragments, and
 * string keys for stored or passed values such as player details, tokens and fragment tags. Being
 * static final primitives and strings, they are inlined into every class that uses them, so a
 * changed value takes effect only once those classes are rebuilt. Changing any key or file name
 * that has already been written to a device leaves the data saved under the old value unreachable.
 */
package com.torrerix.lib.core.utils;

public class TorreRixCoreLibConstants {

    /**
     * Integer request code 9000; the other request code here is 1000, so results matched against
     * both values cannot be confused.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String POCKET_REALMS_LOCAL_PERSISTENCE_FILE = "torrerix-1898727162126761452";
    /**
     * PagesView opens shared preferences under this name in private mode to read the saved player,
     * so renaming it loses preferences already stored on a device.
     */
    public static final String SHARED_PREFERENCES_KEY = "com.torrerix.1898727162126761452-pkr";

    /**
     * Every storage fragment begins with a slash, so it joins onto a base directory path by plain
     * concatenation without an extra separator.
     */
    public static final String GAMES_STORAGE = "/Games";
    public static final String GAMES_WEBVIEW_CACHE = "/webcache.zip";
    public static final String ONLINE_PERSISTENCE_STORAGE = "/TorreRix/OnlinePersistence";
    public static final String PICTURE_STORAGE = "/TorreRix/Media/Pictures";
    public static final String CHROMIUM_CACHE_STORAGE = "/cache/org.chromium.android_webview";

    public static final String ADMIN_CHANNEL_ID = "PocketRealmsNotification";

    public static final String PLAYER_HANDLE_PREFS = "PlayerHandlePrefs";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String WALLET_FRAGMENT = "WALLET_FRAGMENT";
    public static final String REWARDS_FRAGMENT = "REWARDS_FRAGMENT";
    public static final String NEW_PLAYER_MODE = "NEW_PLAYER_MODE";
    public static final String CONTROLLER_DETAIL_FILE = "gamedetails.json";
    public static final String CONTROLLER_DATA_FILE = "gamedetails.data";
    public static final String RED_PRODUCT = "RED_PRODUCT";
    public static final String RED_PRODUCT_PAYMENT_GATEWAY = "RED_PRODUCT_PAYMENT_GATEWAY";
    public static final String LAST_PLAYER_STATUS_CHECK = "LAST_PLAYER_STATUS_CHECK";
    public static final String PLAY_SESSION_DETAILS = "PLAY_SESSION_DETAILS";
    public static final String VOUCHER_DETAILS = "VOUCHER_DETAILS";
    public static final String VIEWED_TERMS_AND_CONDITIONS = "VIEWED_TERMS_AND_CONDITIONS";
    public static final String PREVIOUS_ACTIVITY = "PREVIOUS_ACTIVITY";
    public static final String GOOGLE_ACCOUNT = "GOOGLE_ACCOUNT";

    public static final String PLAYER_DETAILS = "PLAYER_DETAILS";
    public static final String PLAYER_TERMS = "PLAYER_TERMS";

    public static final String PLAYER_HANDLE = "PlayerHandle";

    public static final String PLAYER_PROFILE_IMAGE = "PlayerProfileImage";

    /**
     * Firebase Token
     */
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";

    /**
     * Firebase Unread Notifications count
     */
    public static final String FIREBASE_UNREAD_NOTIFICATIONS = "FIREBASE_UNREAD_NOTIFICATIONS";

    /**
     * Firebase Notification title key
     */
    public static final String NOTIFICATION_TITLE = "title";

    /**
     * Firebase Notification msg key
     */
    public static final String NOTIFICATION_MSG = "body";

    public static final String API_ENDPOINT = "API_ENDPOINT";

    /**
     * PLAYER LOOT
     */
    public static final String PLAYER_LOOT = "PLAYER_LOOT";
    public static final String PLAYER_REDS = "PLAYER_REDS";
    public static final String NAME = "name";
    public static final String REWARD_DETAILS = "REWARD_DETAILS";
    public static final String BARCODE_CONTENT = "BARCODE_CONTENT";
    public static final String BARCODE_URL_DETAILS = "BARCODE_URL_DETAILS";
    public static final String BARCODE_FROM_WEB = "BARCODE_FROM_WEB";

    public static final String ANDROID_ID = "ANDROID_ID";
    /**
     * Account type identifiers; com.google is the standard Android account type string for Google
     * accounts.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String IMAP_LEGACY_ACCOUNT_TYPE = "com.google.android.legacyimap";


    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    // (Notification count)
    public static final String BADGE_COUNT = "badgeCount";

    public static final String CONNECTION_OPENED = "Connected";
    public static final String CONNECTION_STARTED = "Connecting";

    public static final String APP_ID = "APP_ID";
}
