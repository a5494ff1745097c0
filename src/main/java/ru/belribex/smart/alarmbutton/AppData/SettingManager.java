/*
 * Keeps the app's persistent settings in one process-wide instance backed by SharedPreferences:
 * button id, company, contact phones, user profile, ticket flag, push token, and demo and
 * developer flags. The constructor loads the stored keys into public fields. Each setter updates
 * its fields and writes only its own keys with apply(), while saveSettings writes a bulk set at
 * once. checkSendTicket expires the ticket flag once its timestamp ages past the limit.
 * getDeviceID builds and caches a device identifier from Build properties, the ANDROID_ID and
 * Encryption.MD5 results.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

public class SettingManager {
    /**
     * Fixed server endpoint; unlike the instance fields below, it is never read from or written to
     * preferences.
     */
    public static final String serverHost = "alarm-gateway.example";
    public static final int serverPort = 2022;
    public String buttonId = "";
    public boolean isDemo = false;

    /**
     * -1 means no company is bound; checkCompany treats any value up to 0 as none, and
     * clearCompany resets it to -1.
     */
    public int companyUid = -1;
    public String companyName = "";
    public String companyCity = "";
    public String companyAdds = "";
    public String companyGeo = "";
    public String companyPhone = "";
    public String phoneDuty = "";
    public String phoneUser = "";
    public String phoneTech = "";
    public String userName = "";
    public String userSurname = "";
    public String userPatrname = "";
    public String userEmail = "";
    public String userPhone1 = "";
    public String userPhone2 = "";
    public String userCity = "";
    public String userAdds = "";


    /**
     * Time of the last setSendTicket; it is stored as its toString() form and read back with
     * DateTime.parse, so the two must round-trip.
     */
    public DateTime sendTicketTime = DateTime.Now();
    public boolean sendTicket = false;

    public String fcmToken = "";

    public boolean developerMode = false;

    /**
     * Single shared instance, created lazily by getInstance; it keeps the Context passed on the
     * first call.
     */
    private static SettingManager istance;
    private Context context;

    /**
     * Cached result of getDeviceID, static so it is built once per process; empty means not built
     * yet.
     */
    private static String deviceId = "";

    /**
     * Private so instances come only from getInstance; the fields are filled from preferences
     * before the instance is handed out.
     */
    private SettingManager(Context context) {
        this.context = context;
        loadSettings();
    }

    @Override
    protected void finalize() throws Throwable {
        saveSettings();
        super.finalize();
    }

    /**
     * Returns the shared instance, creating and loading it on the first call; later calls ignore
     * their context argument.
     */
    public static SettingManager getInstance(Context context) {

        if (istance == null) {
            istance = new SettingManager(context);

        }

        return istance;
    }

    /**
     * Opens a fresh editor on the app's preference file; each setter chains its puts onto one such
     * editor and finishes with apply(), which writes asynchronously.
     */
    private SharedPreferences.Editor getSettingEditor() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constans.APP_PREF, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    /**
     * String and int fields are overwritten only when their key exists, so a missing key keeps the
     * field's current value, which is its initializer on the first load. The three boolean flags
     * are read unconditionally with false as default, so a missing key resets them to false on
     * every reload.
     */
    public void loadSettings() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constans.APP_PREF, Context.MODE_MULTI_PROCESS);
        if (sharedPreferences.contains(Constans.APP_PREF_ID)) {
            buttonId = sharedPreferences.getString(Constans.APP_PREF_ID, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UID)) {
            companyUid = sharedPreferences.getInt(Constans.APP_PREF_UID, -1);
        }
        if (sharedPreferences.contains(Constans.APP_PREF_NAME)) {
            companyName = sharedPreferences.getString(Constans.APP_PREF_NAME, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_CITY)) {
            companyCity = sharedPreferences.getString(Constans.APP_PREF_CITY, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_ADDS)) {
            companyAdds = sharedPreferences.getString(Constans.APP_PREF_ADDS, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_GEO)) {
            companyGeo = sharedPreferences.getString(Constans.APP_PREF_GEO, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_PHONE)) {
            companyPhone = sharedPreferences.getString(Constans.APP_PREF_PHONE, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_PH_DUTY)) {
            phoneDuty = sharedPreferences.getString(Constans.APP_PREF_PH_DUTY, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_PH_USER)) {
            phoneUser = sharedPreferences.getString(Constans.APP_PREF_PH_USER, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_PH_TECH)) {
            phoneTech = sharedPreferences.getString(Constans.APP_PREF_PH_TECH, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UNAME)) {
            userName = sharedPreferences.getString(Constans.APP_PREF_UNAME, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_USURNAME)) {
            userSurname = sharedPreferences.getString(Constans.APP_PREF_USURNAME, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UPATRNAME)) {
            userPatrname = sharedPreferences.getString(Constans.APP_PREF_UPATRNAME, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UEMAIL)) {
            userEmail = sharedPreferences.getString(Constans.APP_PREF_UEMAIL, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UPHONE1)) {
            userPhone1 = sharedPreferences.getString(Constans.APP_PREF_UPHONE1, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UPHONE2)) {
            userPhone2 = sharedPreferences.getString(Constans.APP_PREF_UPHONE2, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UCITY)) {
            userCity = sharedPreferences.getString(Constans.APP_PREF_UCITY, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_UADDS)) {
            userAdds = sharedPreferences.getString(Constans.APP_PREF_UADDS, "");
        }
        if (sharedPreferences.contains(Constans.APP_PREF_SEND_TICKET_TIME)) {
            // The default given to getString is never used here, because the key was checked just
            // above.
            sendTicketTime = DateTime.parse(sharedPreferences.getString(Constans.APP_PREF_SEND_TICKET_TIME, DateTime.Now().toString()));

        }
        sendTicket = sharedPreferences.getBoolean(Constans.APP_PREF_SEND_TICKET, false);

        if (sharedPreferences.contains(Constans.APP_PREF_FCM)) {
            fcmToken = sharedPreferences.getString(Constans.APP_PREF_FCM, "");

        }

        developerMode = sharedPreferences.getBoolean(Constans.APP_PREF_DEVMODE, false);
        isDemo = sharedPreferences.getBoolean(Constans.APP_PREF_DEMO, false);
    }

    /**
     * Writes the fields in one batch with apply(). The duty, user and tech phones are not part of
     * this batch; setCompanyContacts is what stores those three keys.
     */
    public void saveSettings() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constans.APP_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constans.APP_PREF_ID, buttonId);
        editor.putInt(Constans.APP_PREF_UID, companyUid);
        editor.putString(Constans.APP_PREF_NAME, companyName);
        editor.putString(Constans.APP_PREF_CITY, companyCity);
        editor.putString(Constans.APP_PREF_ADDS, companyAdds);
        editor.putString(Constans.APP_PREF_PHONE, companyPhone);
        editor.putString(Constans.APP_PREF_GEO, companyGeo);
        editor.putString(Constans.APP_PREF_UNAME, userName);
        editor.putString(Constans.APP_PREF_USURNAME, userSurname);
        editor.putString(Constans.APP_PREF_UPATRNAME, userPatrname);
        editor.putString(Constans.APP_PREF_UEMAIL, userEmail);
        editor.putString(Constans.APP_PREF_UPHONE1, userPhone1);
        editor.putString(Constans.APP_PREF_UPHONE2, userPhone2);
        editor.putString(Constans.APP_PREF_UCITY, userCity);
        editor.putString(Constans.APP_PREF_UADDS, userAdds);
        editor.putString(Constans.APP_PREF_SEND_TICKET_TIME, sendTicketTime.toString());
        editor.putBoolean(Constans.APP_PREF_SEND_TICKET, sendTicket);

        editor.putString(Constans.APP_PREF_FCM, fcmToken);

        editor.putBoolean(Constans.APP_PREF_DEVMODE, developerMode);
        editor.putBoolean(Constans.APP_PREF_DEMO, isDemo);

        editor.apply();
    }

    /**
     * Builds the identifier once and returns the cached copy afterwards. The result is MD5(baseId)
     * + b + c + d. Exceptions in the try block are swallowed, so any part it had not yet changed
     * keeps its start value.
     */
    public static final String getDeviceID(Context context) {
        if (deviceId.isEmpty()) {
            // Start values of the parts; b and c keep these if the try block fails before
            // assigning them.
            String baseId = "", a = "90", b = "1f5h7q2y", c = "88", d;

            baseId = a;
            // baseId is the two-character prefix followed by one digit per Build field, that
            // field's length modulo 10. For example, a BRAND of length 6 adds "6" and a MODEL of
            // length 12 adds "2", giving 15 characters in all.
            baseId += Build.BOARD.length() % 10;
            baseId += Build.BRAND.length() % 10;
            baseId += Build.CPU_ABI.length() % 10;
            baseId += Build.DEVICE.length() % 10;
            baseId += Build.DISPLAY.length() % 10;
            baseId += Build.HOST.length() % 10;
            baseId += Build.ID.length() % 10;
            baseId += Build.MANUFACTURER.length() % 10;
            baseId += Build.MODEL.length() % 10;
            baseId += Build.PRODUCT.length() % 10;
            baseId += Build.TAGS.length() % 10;
            baseId += Build.TYPE.length() % 10;
            baseId += Build.USER.length() % 10;
            String hashId = "";
            try {
                //ANDROID_ID differs from device to device
                b += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                // c becomes the first 15 characters of the MD5 of the joined Build fields. If
                // substring threw, c would stay at its start value while b already holds the
                // appended ANDROID_ID.
                String devIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.ID + Build.MODEL + Build.PRODUCT;
                c = Encryption.MD5(devIDShort).substring(0, 15);
            } catch (Exception ex) {

            }
            // d is computed outside the try, so an exception from this call reaches the caller and
            // nothing is cached.
            d = Encryption.MD5(getDeviceName());
            hashId = Encryption.MD5(baseId) + b + c + d;
            deviceId = hashId;
        }
        return deviceId;
    }

    /**
     * Human-readable label: manufacturer, model, the word "Android" and the OS release, joined by
     * spaces.
     */
    public static final String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * When the flag is set and sendTicketTime.hours(now) exceeds 4, the flag is cleared in memory
     * and in preferences and false is returned. When the flag is unset, false is returned without
     * looking at the time.
     */
    public boolean checkSendTicket() {
        boolean res = false;
        if (sendTicket) {
            if (sendTicketTime.hours(new Date()) > 4) {
                sendTicket = false;
                getSettingEditor().putBoolean(Constans.APP_PREF_SEND_TICKET, sendTicket).apply();
            }
            res = sendTicket;
        }
        return res;
    }

    /**
     * Marks a ticket as sent now, writing time and flag in one apply so a later loadSettings sees
     * both.
     */
    public void setSendTicket() {
        sendTicketTime = DateTime.Now();
        sendTicket = true;
        getSettingEditor().putString(Constans.APP_PREF_SEND_TICKET_TIME, sendTicketTime.toString()).putBoolean(Constans.APP_PREF_SEND_TICKET, sendTicket).apply();
    }

    /**
     * Clears the ticket state, storing a DateTime built from 0L rather than the current time.
     */
    public void setNullSendTicket() {
        sendTicketTime = new DateTime(0L);
        sendTicket = false;
        getSettingEditor().putString(Constans.APP_PREF_SEND_TICKET_TIME, sendTicketTime.toString()).putBoolean(Constans.APP_PREF_SEND_TICKET, sendTicket).apply();
    }

    /**
     * Updates the field and persists only the button id key; the same pattern holds for the other
     * single-value setters below.
     */
    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
        getSettingEditor().putString(Constans.APP_PREF_ID, this.buttonId).apply();
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
        getSettingEditor().putBoolean(Constans.APP_PREF_DEMO, this.isDemo).apply();

    }

    /**
     * Stores all six company values together; a companyUid of 0 or less makes checkCompany report
     * no company.
     */
    public void setCompany(int companyUid, String companyName, String companyCity, String companyAdds, String companyGeo, String companyPhone) {
        this.companyUid = companyUid;
        this.companyName = companyName;
        this.companyCity = companyCity;
        this.companyAdds = companyAdds;
        this.companyGeo = companyGeo;
        this.companyPhone = companyPhone;

        getSettingEditor()
                .putInt(Constans.APP_PREF_UID, this.companyUid)
                .putString(Constans.APP_PREF_NAME, this.companyName)
                .putString(Constans.APP_PREF_CITY, this.companyCity)
                .putString(Constans.APP_PREF_ADDS, this.companyAdds)
                .putString(Constans.APP_PREF_GEO, this.companyGeo)
                .putString(Constans.APP_PREF_PHONE, this.companyPhone)
                .apply();
    }

    /**
     * These three keys are persisted only here.
     */
    public void setCompanyContacts(String phoneDuty, String phoneUser, String phoneTech) {
        this.phoneDuty = phoneDuty;
        this.phoneUser = phoneUser;
        this.phoneTech = phoneTech;

        getSettingEditor()
                .putString(Constans.APP_PREF_PH_DUTY, this.phoneDuty)
                .putString(Constans.APP_PREF_PH_USER, this.phoneUser)
                .putString(Constans.APP_PREF_PH_TECH, this.phoneTech)
                .apply();

    }

    /**
     * Persists the whole profile in one apply; a null for any field that checkUser tests makes
     * checkUser throw NullPointerException.
     */
    public void setUserProfile(String userName, String userSurname, String userPatrname, String userEmail, String userPhone1, String userPhone2, String userCity, String userAdds) {
        this.userName = userName;
        this.userSurname = userSurname;
        this.userPatrname = userPatrname;
        this.userEmail = userEmail;
        this.userPhone1 = userPhone1;
        this.userPhone2 = userPhone2;
        this.userCity = userCity;
        this.userAdds = userAdds;

        getSettingEditor()
                .putString(Constans.APP_PREF_UNAME, this.userName)
                .putString(Constans.APP_PREF_USURNAME, this.userSurname)
                .putString(Constans.APP_PREF_UPATRNAME, this.userPatrname)
                .putString(Constans.APP_PREF_UEMAIL, this.userEmail)
                .putString(Constans.APP_PREF_UPHONE1, this.userPhone1)
                .putString(Constans.APP_PREF_UPHONE2, this.userPhone2)
                .putString(Constans.APP_PREF_UCITY, this.userCity)
                .putString(Constans.APP_PREF_UADDS, this.userAdds)
                .apply();
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        getSettingEditor()
                .putString(Constans.APP_PREF_FCM, this.fcmToken)
                .apply();

    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
        getSettingEditor()
                .putBoolean(Constans.APP_PREF_DEVMODE, this.developerMode)
                .apply();
    }

    /**
     * Resets the company to the same values the fields start with and persists them.
     */
    public void clearCompany(){
        setCompany(-1, "", "", "", "", "");
    }

    public boolean checkCompany() {
        return companyUid > 0;
    }

    /**
     * Only name, email, first phone, city and address must be non-empty; userSurname, userPatrname
     * and userPhone2 may be blank.
     */
    public boolean checkUser() {
        if (this.userName.isEmpty() || this.userEmail.isEmpty() || this.userPhone1.isEmpty() || this.userCity.isEmpty() || this.userAdds.isEmpty())
            return false;
        return true;
    }
}
