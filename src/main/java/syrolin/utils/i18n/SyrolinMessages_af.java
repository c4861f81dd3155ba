/*
 * Supplies the text for the "af" locale as a fixed table of key constant and string, which
 * ListResourceBundle turns into its lookup map on first use. Its keys are the constants inherited
 * from SyrolinMessages, and its parent in the lookup chain is that class's empty table. A key
 * missing here therefore ends in MissingResourceException rather than in text from another locale.
 */
package syrolin.utils.i18n;

/**
 * Bundle for the "af" locale. Each row pairs a key constant from SyrolinMessages with its text.
 * If a key is listed twice, the later row wins, and a null key or value makes the first lookup
 * throw NullPointerException.
 */
public class SyrolinMessages_af extends SyrolinMessages{
    private static final long serialVersionUID = 1L;
    /**
     * Holds 73 rows, one for each key constant in SyrolinMessages, and its texts match those in
     * SyrolinMessages_en row for row. Row order does not affect lookups, because
     * ListResourceBundle copies the rows into a hash map the first time a key is requested.
     * Changing this array after that point has no effect on a bundle that has already loaded it. A
     * new key needs a row here as well, or af lookups fall through to the empty base table.
     */
    final static Object[][] contents_af = 
	{
         {APP_NAME, "Pocket Krew"}
        ,{APP_LOGO, "Pocket Krew Logo"}
        ,{LOGIN, "Login"}
        ,{LOGOUT, "Sign Out"}
        ,{LOGOUT_RATIONALE, "Are you sure you want to sign out?"}
        ,{REGISTER, "Register"}
        ,{REGISTER_RATIONAL, "You need to be registered to use this portal. Do you want to register?"}
        ,{ADD, "Add"}
        ,{UPDATE, "Update"}
        ,{SAVE, "Save"}
        ,{SEARCH, "Search"}
        ,{LOOKUP, "Lookup"}
        ,{CANCEL, "Cancel"}
        ,{BACK, "Back"}
        ,{YES, "Yes"}
        ,{NO, "No"}
        ,{OPTION_UPDATE, "Edit"}
        ,{OPTION_DELETE, "Delete"}
        ,{GOOGLE_SIGNIN, "Sign in with Google"}
        ,{FORGOT_PASSWORD, "Forgot Password"}
        ,{SEARCH_YIELDED_NO_RESULTS, "Search criteria yieled no results"}
        ,{USER_MENU_ITEM, "users"}
        ,{PLAYER_MENU_ITEM, "players"}
        ,{GAME_MENU_ITEM, "games"}
        ,{COMPANY_MENU_ITEM, "companies"}
        ,{PRODUCT_MENU_ITEM, "products"}
        ,{lOGIN_VIEW_TITLE, "Login"}
        ,{REGISTRATION_VIEW_TITLE, "Registration"}
        ,{USER_VIEW_TITLE, "Manage Users"}
        ,{PLAYER_VIEW_TITLE, "Manage Players"}
        ,{GAME_VIEW_TITLE, "Manage Games"}
        ,{COMPANY_VIEW_TITLE, "Manage Companies"}
        ,{PRODUCT_VIEW_TITLE, "Manage Vouchers"}
        ,{USER_DETAILS_TAB, "User Details"}
        ,{PLAYER_DETAILS_TAB, "Player Details"}
        ,{GAME_DETAILS_TAB, "Game Details"}
        ,{COMPANY_DETAILS_TAB, "Company Details"}
        ,{PRODUCT_DETAILS_TAB, "Voucher Details"}
        ,{SAVE_FAILED, "Save failed. Please try again"}
        ,{COMPANY_CAPTION, "Company"}
        ,{GAME_CAPTION, "Game"}
        ,{PLAYER_CAPTION, "Player"}
        ,{PRODUCT_CAPTION, "Product"}
        ,{NAME_CAPTION, "Name"}
        ,{FIRSTNAME_CAPTION, "Firstname"}
        ,{SURNAME_CAPTION, "Surname"}
        ,{EMAIL_CAPTION, "Email"}
        ,{EMAIL_VALIDATION_ERROR, "Please enter a valid email address"}
        ,{CELLPHONE_CAPTION, "Cellphone"}
        ,{SYSTEM_USER_CAPTION, "System User"}
        ,{CREATED_CAPTION, "Created"}
        ,{LAST_SEEN_CAPTION, "Last Seen"}
        ,{HANDLE_CAPTION, "Handle"}
        ,{DESCRIPTION_CAPTION, "Description"}
        ,{PUBLISHER_CAPTION, "Publisher"}
        ,{GENRE_CAPTION, "Genre"}
        ,{RELEASED_CAPTION, "Released"}
        ,{CONTACT_NUMBER_CAPTION, "Contact Number"}
        ,{LOCATION_CAPTION, "Location"}
        ,{DOMAIN_CAPTION, "Domain"}
        ,{STATUS_CAPTION, "Status"}
        ,{EXPIRY_CAPTION, "Expiry"}
        ,{REDEMPTION_CAPTION, "Redemption"}
        ,{SERVER_ISSUE, "The server had an issue processing your request."}
        ,{SERVICE_ISSUE, "Service Issue: "}
        ,{GAME_SAVED, "Game has been successfully saved."}
        ,{PLAYER_SAVED, "Player has been saved successfully."}
        ,{SYSTEM_USER_SAVED, "System User has been saved successfully."}
        ,{SAVE_FAILURE, "Save failed. Please try again."}
        ,{ACCOUNT_ISSUE, "There is an issue with your account. Please contact your administrator."}
        ,{ACCOUNT_SUSPENDED, "Your account has been suspended. Please contact your administrator."}
        ,{INADEQUATE_PERMISSIONS, "You do not have the necessary permissions to perform this action."}
        ,{DETAILS_SAVED, "Your details have been successfully saved."}
    };
    
    /**
     * Widens the inherited protected method to public and returns the shared static array itself.
     * Any caller that writes into the result changes the table for every instance of this class
     * that has not yet loaded its contents.
     */
    public Object[][] getContents() {
        return contents_af;
    }
}
