/*
 * Holds app-wide constants: identity values for the app, two links to its store listing, and the
 * name and keys of the app's settings store.
 */
package ru.belribex.smart.alarmbutton.AppData;

public final class Constans {

    /**
     * Static final primitives and strings are inlined into callers at compile time, so a change
     * here only takes effect in code that is recompiled.
     */
    public static final String APP_TYPE = "Android";
    public static final int APP_VERSION = 1;
    public static final int COMPANY_UID = 4114187;

    /**
     * Both point to the same listing: the market: URI is handled by an installed store app, the
     * https URL by a browser.
     */
    public static final String URL_MARKET_APP = "market://details?id=ru.belribex.smart.alarmbutton_chop_cerber";
    public static final String URL_MARKET_WEB = "https://play.google.com/store/apps/details?id=ru.belribex.smart.alarmbutton_chop_cerber";

    //настройки приложения
    public static final String APP_PREF = "alarm_button_cerber";
    /**
     * Each value is the key under which a setting is saved, so renaming one leaves data stored
     * under the old key unread.
     */
    public static final String APP_PREF_ID = "button_id";
    public static final String APP_PREF_FCM = "fcm_token";
    public static final String APP_PREF_DEMO = "demo_mode";
    public static final String APP_PREF_DEVMODE = "dev_mode";
    public static final String APP_PREF_NAME = "company_name";
    public static final String APP_PREF_UID = "company_uid";
    public static final String APP_PREF_GEO = "company_geo";
    public static final String APP_PREF_CITY = "company_city";
    public static final String APP_PREF_PHONE = "company_phone";
    public static final String APP_PREF_ADDS = "company_adds";

    public static final String APP_PREF_PH_DUTY = "phone_duty";
    public static final String APP_PREF_PH_USER = "phone_user";
    public static final String APP_PREF_PH_TECH = "phone_tech";

    /**
     * Keys for the last sent ticket and its time, followed by the user's profile fields.
     */
    public static final String APP_PREF_SEND_TICKET = "user_ticket";
    public static final String APP_PREF_SEND_TICKET_TIME = "user_ticket_time";
    public static final String APP_PREF_UNAME = "user_name";
    public static final String APP_PREF_USURNAME = "user_surname";
    public static final String APP_PREF_UPATRNAME = "user_patrname";
    public static final String APP_PREF_UPHONE1 = "user_phone1";
    public static final String APP_PREF_UPHONE2 = "user_phone2";
    public static final String APP_PREF_UEMAIL = "user_email";
    public static final String APP_PREF_UADDS = "user_adds";
    public static final String APP_PREF_UCITY = "user_city";
}
