/*
 * Supplies the Zulu texts for the application's message keys through getContents, grouped as menu
 * items, view titles, detail tabs, save errors, then captions and status messages. Only the texts
 * are set here; the keys come from the parent.
 */
package syrolin.utils.i18n;

/**
 * Zulu texts for the keys declared on SyrolinMessages. Each row pairs one key constant with its
 * display text, and the key constants are used exactly as the parent names them.
 */
public class SyrolinMessages_zu extends SyrolinMessages {

    /**
     * Fixes the serialization version id, which Java serialization uses in place of a computed
     * default whenever the class is serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Column 0 holds the key and column 1 the text. The table is static and package-private, so
     * all instances share it and other classes in the package can read it. Some keys share a text:
     * SAVE_FAILED and SAVE_FAILURE read the same, as do NAME_CAPTION and FIRSTNAME_CAPTION, so
     * each must be edited separately. SERVICE_ISSUE ends with a colon and a space, leaving room
     * for text placed after it.
     */
    static final Object[][] contents_zu = new Object[][] {

            {APP_NAME, "Pocket Krew"},
            {APP_LOGO, "Pocket Krew Logo"},
            {LOGIN, "Ngena ngemvume"},
            {LOGOUT, "Phuma ngemvume"},
            {LOGOUT_RATIONALE, "Uqinisekile ukuthi ufuna ukuphuma ngemvume?"},
            {REGISTER, "Bhalisa"},
            {REGISTER_RATIONAL, "Udinga ukurejistwa ukusebenzisa le portal. Ufuna ukurejistwa?"},
            {ADD, "Engeza"},
            {UPDATE, "Ukubuyekeza"},
            {SAVE, "Yonga"},
            {SEARCH, "Funa"},
            {LOOKUP, "Bheka"},
            {CANCEL, "Khansela"},
            {BACK, "Ngemuva"},
            {YES, "Yebo"},
            {NO, "Cha"},
            {OPTION_UPDATE, "Hlela"},
            {OPTION_DELETE, "Susa"},
            {GOOGLE_SIGNIN, "Ngena ngemvume nge-Google"},
            {FORGOT_PASSWORD, "Ukhohlwe iphasiwedi"},
            {SEARCH_YIELDED_NO_RESULTS, "I-criteria yokusesha ayikho imiphumela"},

            {USER_MENU_ITEM, "abasebenzisi"},
            {PLAYER_MENU_ITEM, "abadlali"},
            {GAME_MENU_ITEM, "imidlalo"},
            {COMPANY_MENU_ITEM, "izinkampani"},
            {PRODUCT_MENU_ITEM, "imikhiqizo"},
            {lOGIN_VIEW_TITLE, "Ngena ngemvume"},
            {REGISTRATION_VIEW_TITLE, "Ukurejistwa"},
            {USER_VIEW_TITLE, "Lawula Abasebenzisi"},
            {PLAYER_VIEW_TITLE, "Phatha Abadlali"},
            {GAME_VIEW_TITLE, "Phatha imidlalo"},
            {COMPANY_VIEW_TITLE, "Manage Companies"},
            {PRODUCT_VIEW_TITLE, "Manage Vouchers"},

            {USER_DETAILS_TAB, "Imininingwane yomsebenzisi"},
            {PLAYER_DETAILS_TAB, "Imininingwane yoMdlali"},
            {GAME_DETAILS_TAB, "Imininingwane yegeyimu"},
            {COMPANY_DETAILS_TAB, "Company Details"},
            {PRODUCT_DETAILS_TAB, "Voucher Details"},

            {SAVE_FAILED, "Ukulondoloza kuhlulekile. Ngicela uzame futhi."},


            {COMPANY_CAPTION, "Inkampani"},
            {GAME_CAPTION, "Umdlalo"},
            {PLAYER_CAPTION, "Umdlali"},
            {PRODUCT_CAPTION, "Umkhiqizo"},
            {NAME_CAPTION, "Igama"},
            {FIRSTNAME_CAPTION, "Igama"},
            {SURNAME_CAPTION, "Isibongo"},
            {EMAIL_CAPTION, "I-imeyili"},
            {EMAIL_VALIDATION_ERROR, "Ngicela ufake ikheli le-imeyili elilungile"},
            {CELLPHONE_CAPTION, "Umakhalekhukhwini"},
            {SYSTEM_USER_CAPTION, "Umsebenzisi wesistimu"},
            {CREATED_CAPTION, "Kudalwe"},
            {LAST_SEEN_CAPTION, "Kugcine ukubonakala"},
            {HANDLE_CAPTION, "Isibambo"},
            {DESCRIPTION_CAPTION, "Incazelo"},
            {PUBLISHER_CAPTION, "Umshicileli"},
            {GENRE_CAPTION, "Uhlobo"},
            {RELEASED_CAPTION, "Kukhishwe"},
            {CONTACT_NUMBER_CAPTION, "Izinombolo zocingo"},
            {LOCATION_CAPTION, "Indawo"},
            {DOMAIN_CAPTION, "Isizinda"},
            {STATUS_CAPTION, "Isimo"},
            {EXPIRY_CAPTION, "Ukuphela kwesikhathi"},
            {REDEMPTION_CAPTION, "Ukuhlengwa"},
            {SERVER_ISSUE, "Iseva inenkinga yokucubungula isicelo sakho."},
            {SERVICE_ISSUE, "Isevisi ibhukwana: "},
            {GAME_SAVED, "Igeyimu igcinwe ngempumelelo."},
            {PLAYER_SAVED, "Umdlali uye walondolozwa ngempumelelo."},
            {SYSTEM_USER_SAVED, "Umsebenzisi wesistimu uye walondolozwa ngempumelelo."},
            {SAVE_FAILURE, "Ukulondoloza kuhlulekile. Ngicela uzame futhi."},
            {ACCOUNT_ISSUE, "Kukhona inkinga nge-akhawunti yakho. Sicela uxhumane nomlawuli wakho."},
            {ACCOUNT_SUSPENDED, "I-akhawunti yakho imisiwe okwesikhashana. Sicela uxhumane nomlawuli wakho."},
            {INADEQUATE_PERMISSIONS, "Awunazo izimvume ezidingekayo zokwenza lesi senzo."},
            {DETAILS_SAVED, "Imininingwane yakho igcinwe ngempumelelo."}
    };

    /**
     * Returns the shared static array itself rather than a copy, so a change made through the
     * result is seen by every later caller.
     */
    @Override
    public Object[][] getContents() {
        return contents_zu;
    }

}
