/*
 * Defines the message keys for a ListResourceBundle family as string constants numbered in
 * declaration order, and acts as the root bundle, which holds no entries. The locale subclasses
 * inherit these constants and map each one to its text. Callers pass a constant such as SAVE to
 * getString on the bundle chosen for a locale. The keys exist only as numbers generated when the
 * class loads, so callers and bundles must both use the constants and never the literal strings. A
 * lookup that no locale table answers falls back to this class and ends in
 * MissingResourceException.
 */
package syrolin.utils.i18n;

import java.io.Serializable;
import java.util.ListResourceBundle;

/**
 * Base bundle that only defines the message keys. The locale subclasses pair each key with its
 * text through getContents, and ResourceBundle.getBundle picks SyrolinMessages_en, _af or _zu
 * by the locale suffix of the class name.
 */
public class SyrolinMessages extends ListResourceBundle implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Static initializers run in textual order, so each key is the decimal string of its position
     * among these declarations. APP_NAME gets "0", APP_LOGO gets "1", and DETAILS_SAVED, the 73rd,
     * gets "72". Moving or inserting a declaration renumbers every key after it. That stays
     * consistent within one run only because the locale tables refer to these constants rather
     * than to the strings.
     */
    public static final String APP_NAME = generatedId();
    public static final String APP_LOGO = generatedId();
    public static final String LOGIN = generatedId();
    public static final String LOGOUT = generatedId();
    public static final String LOGOUT_RATIONALE = generatedId();
    public static final String REGISTER = generatedId();
    public static final String REGISTER_RATIONAL = generatedId();
    public static final String ADD = generatedId();
    public static final String UPDATE = generatedId();
    public static final String SAVE = generatedId();
    public static final String SEARCH = generatedId();
    public static final String LOOKUP = generatedId();
    public static final String CANCEL = generatedId();
    public static final String BACK = generatedId();
    public static final String YES = generatedId();
    public static final String NO = generatedId();
    public static final String OPTION_UPDATE = generatedId();
    public static final String OPTION_DELETE = generatedId();
    public static final String GOOGLE_SIGNIN = generatedId();
    public static final String FORGOT_PASSWORD = generatedId();
    public static final String SEARCH_YIELDED_NO_RESULTS = generatedId();
    public static final String USER_MENU_ITEM = generatedId();
    public static final String PLAYER_MENU_ITEM = generatedId();
    public static final String GAME_MENU_ITEM = generatedId();
    public static final String COMPANY_MENU_ITEM = generatedId();
    public static final String PRODUCT_MENU_ITEM = generatedId();
    public static final String lOGIN_VIEW_TITLE = generatedId();
    public static final String REGISTRATION_VIEW_TITLE = generatedId();
    public static final String USER_VIEW_TITLE = generatedId();
    public static final String PLAYER_VIEW_TITLE = generatedId();
    public static final String GAME_VIEW_TITLE = generatedId();
    public static final String COMPANY_VIEW_TITLE = generatedId();
    public static final String PRODUCT_VIEW_TITLE = generatedId();
    public static final String USER_DETAILS_TAB = generatedId();
    public static final String PLAYER_DETAILS_TAB = generatedId();
    public static final String GAME_DETAILS_TAB = generatedId();
    public static final String COMPANY_DETAILS_TAB = generatedId();
    public static final String PRODUCT_DETAILS_TAB = generatedId();
    public static final String SAVE_FAILED = generatedId();
    public static final String COMPANY_CAPTION = generatedId();
    public static final String GAME_CAPTION = generatedId();
    public static final String PLAYER_CAPTION = generatedId();
    public static final String PRODUCT_CAPTION = generatedId();
    public static final String NAME_CAPTION = generatedId();
    public static final String FIRSTNAME_CAPTION = generatedId();
    public static final String SURNAME_CAPTION = generatedId();
    public static final String EMAIL_CAPTION = generatedId();
    public static final String EMAIL_VALIDATION_ERROR = generatedId();
    public static final String CELLPHONE_CAPTION = generatedId();
    public static final String SYSTEM_USER_CAPTION = generatedId();
    public static final String CREATED_CAPTION = generatedId();
    public static final String LAST_SEEN_CAPTION = generatedId();
    public static final String HANDLE_CAPTION = generatedId();
    public static final String DESCRIPTION_CAPTION = generatedId();
    public static final String PUBLISHER_CAPTION = generatedId();
    public static final String GENRE_CAPTION = generatedId();
    public static final String RELEASED_CAPTION = generatedId();
    public static final String CONTACT_NUMBER_CAPTION = generatedId();
    public static final String LOCATION_CAPTION = generatedId();
    public static final String DOMAIN_CAPTION = generatedId();
    public static final String STATUS_CAPTION = generatedId();
    public static final String EXPIRY_CAPTION = generatedId();
    public static final String REDEMPTION_CAPTION = generatedId();
    public static final String SERVER_ISSUE = generatedId();
    public static final String SERVICE_ISSUE = generatedId();
    public static final String GAME_SAVED = generatedId();
    public static final String PLAYER_SAVED = generatedId();
    public static final String SYSTEM_USER_SAVED = generatedId();
    public static final String SAVE_FAILURE = generatedId();
    public static final String ACCOUNT_ISSUE = generatedId();
    public static final String ACCOUNT_SUSPENDED = generatedId();
    public static final String INADEQUATE_PERMISSIONS = generatedId();
    public static final String DETAILS_SAVED = generatedId();

    /**
     * This initializer runs after all 73 key fields above have already called generatedId on the
     * default value, so it sets the counter back to 0. A later call to generatedId therefore
     * returns "0" again, the same string as APP_NAME.
     */
    static int ids = 0;

    /**
     * Post-increment returns the current counter and then advances it, so the first call yields
     * "0" and the next yields "1". The counter is a plain static int with no synchronization.
     */
    public static String generatedId() {
        return new Integer(ids++).toString();
    }

    /**
     * An empty table makes this the root of the lookup chain. A key missing from a locale subclass
     * reaches this table, finds nothing, and getString then throws MissingResourceException
     * instead of returning null.
     */
    protected Object[][] getContents() {
        return new Object[0][];
    }
}
