package ru.belribex.smart.alarmbutton.AppData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

public class SettingManager {
    public static final String serverHost = "alarm-gateway.example";
    public static final int serverPort = 2022;
    public String buttonId = "";
    public boolean isDemo = false;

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


    public DateTime sendTicketTime = DateTime.Now();
    public boolean sendTicket = false;

    public String fcmToken = "";

    public boolean developerMode = false;

    private static SettingManager istance;
    private Context context;

    private static String deviceId = "";

    private SettingManager(Context context) {
        this.context = context;
        loadSettings();
    }

    @Override
    protected void finalize() throws Throwable {
        saveSettings();
        super.finalize();
    }

    public static SettingManager getInstance(Context context) {

        if (istance == null) {
            istance = new SettingManager(context);

        }

        return istance;
    }

    private SharedPreferences.Editor getSettingEditor() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_button_cerber", Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    public void loadSettings() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_button_cerber", Context.MODE_MULTI_PROCESS);
        if (sharedPreferences.contains("button_id")) {
            buttonId = sharedPreferences.getString("button_id", "");
        }
        if (sharedPreferences.contains("company_uid")) {
            companyUid = sharedPreferences.getInt("company_uid", -1);
        }
        if (sharedPreferences.contains("company_name")) {
            companyName = sharedPreferences.getString("company_name", "");
        }
        if (sharedPreferences.contains("company_city")) {
            companyCity = sharedPreferences.getString("company_city", "");
        }
        if (sharedPreferences.contains("company_adds")) {
            companyAdds = sharedPreferences.getString("company_adds", "");
        }
        if (sharedPreferences.contains("company_geo")) {
            companyGeo = sharedPreferences.getString("company_geo", "");
        }
        if (sharedPreferences.contains("company_phone")) {
            companyPhone = sharedPreferences.getString("company_phone", "");
        }
        if (sharedPreferences.contains("phone_duty")) {
            phoneDuty = sharedPreferences.getString("phone_duty", "");
        }
        if (sharedPreferences.contains("phone_user")) {
            phoneUser = sharedPreferences.getString("phone_user", "");
        }
        if (sharedPreferences.contains("phone_tech")) {
            phoneTech = sharedPreferences.getString("phone_tech", "");
        }
        if (sharedPreferences.contains("user_name")) {
            userName = sharedPreferences.getString("user_name", "");
        }
        if (sharedPreferences.contains("user_surname")) {
            userSurname = sharedPreferences.getString("user_surname", "");
        }
        if (sharedPreferences.contains("user_patrname")) {
            userPatrname = sharedPreferences.getString("user_patrname", "");
        }
        if (sharedPreferences.contains("user_email")) {
            userEmail = sharedPreferences.getString("user_email", "");
        }
        if (sharedPreferences.contains("user_phone1")) {
            userPhone1 = sharedPreferences.getString("user_phone1", "");
        }
        if (sharedPreferences.contains("user_phone2")) {
            userPhone2 = sharedPreferences.getString("user_phone2", "");
        }
        if (sharedPreferences.contains("user_city")) {
            userCity = sharedPreferences.getString("user_city", "");
        }
        if (sharedPreferences.contains("user_adds")) {
            userAdds = sharedPreferences.getString("user_adds", "");
        }
        if (sharedPreferences.contains("user_ticket_time")) {
            sendTicketTime = DateTime.parse(sharedPreferences.getString("user_ticket_time", DateTime.Now().toString()));

        }
        sendTicket = sharedPreferences.getBoolean("user_ticket", false);

        if (sharedPreferences.contains("fcm_token")) {
            fcmToken = sharedPreferences.getString("fcm_token", "");

        }

        developerMode = sharedPreferences.getBoolean("dev_mode", false);
        isDemo = sharedPreferences.getBoolean("demo_mode", false);
    }

    public void saveSettings() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("alarm_button_cerber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("button_id", buttonId);
        editor.putInt("company_uid", companyUid);
        editor.putString("company_name", companyName);
        editor.putString("company_city", companyCity);
        editor.putString("company_adds", companyAdds);
        editor.putString("company_phone", companyPhone);
        editor.putString("company_geo", companyGeo);
        editor.putString("user_name", userName);
        editor.putString("user_surname", userSurname);
        editor.putString("user_patrname", userPatrname);
        editor.putString("user_email", userEmail);
        editor.putString("user_phone1", userPhone1);
        editor.putString("user_phone2", userPhone2);
        editor.putString("user_city", userCity);
        editor.putString("user_adds", userAdds);
        editor.putString("user_ticket_time", sendTicketTime.toString());
        editor.putBoolean("user_ticket", sendTicket);

        editor.putString("fcm_token", fcmToken);

        editor.putBoolean("dev_mode", developerMode);
        editor.putBoolean("demo_mode", isDemo);

        editor.apply();
    }

    public static final String getDeviceID(Context context) {
        if (deviceId.isEmpty()) {
            String baseId = "", a = "90", b = "1f5h7q2y", c = "88", d;

            baseId = a;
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

                String devIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.ID + Build.MODEL + Build.PRODUCT;
                c = Encryption.MD5(devIDShort).substring(0, 15);
            } catch (Exception ex) {

            }
            d = Encryption.MD5(getDeviceName());
            hashId = Encryption.MD5(baseId) + b + c + d;
            deviceId = hashId;
        }
        return deviceId;
    }

    public static final String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public boolean checkSendTicket() {
        boolean res = false;
        if (sendTicket) {
            if (sendTicketTime.hours(new Date()) > 4) {
                sendTicket = false;
                getSettingEditor().putBoolean("user_ticket", sendTicket).apply();
            }
            res = sendTicket;
        }
        return res;
    }

    public void setSendTicket() {
        sendTicketTime = DateTime.Now();
        sendTicket = true;
        getSettingEditor().putString("user_ticket_time", sendTicketTime.toString()).putBoolean("user_ticket", sendTicket).apply();
    }

    public void setNullSendTicket() {
        sendTicketTime = new DateTime(0L);
        sendTicket = false;
        getSettingEditor().putString("user_ticket_time", sendTicketTime.toString()).putBoolean("user_ticket", sendTicket).apply();
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
        getSettingEditor().putString("button_id", this.buttonId).apply();
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
        getSettingEditor().putBoolean("demo_mode", this.isDemo).apply();

    }

    public void setCompany(int companyUid, String companyName, String companyCity, String companyAdds, String companyGeo, String companyPhone) {
        this.companyUid = companyUid;
        this.companyName = companyName;
        this.companyCity = companyCity;
        this.companyAdds = companyAdds;
        this.companyGeo = companyGeo;
        this.companyPhone = companyPhone;

        getSettingEditor()
                .putInt("company_uid", this.companyUid)
                .putString("company_name", this.companyName)
                .putString("company_city", this.companyCity)
                .putString("company_adds", this.companyAdds)
                .putString("company_geo", this.companyGeo)
                .putString("company_phone", this.companyPhone)
                .apply();
    }

    public void setCompanyContacts(String phoneDuty, String phoneUser, String phoneTech) {
        this.phoneDuty = phoneDuty;
        this.phoneUser = phoneUser;
        this.phoneTech = phoneTech;

        getSettingEditor()
                .putString("phone_duty", this.phoneDuty)
                .putString("phone_user", this.phoneUser)
                .putString("phone_tech", this.phoneTech)
                .apply();

    }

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
                .putString("user_name", this.userName)
                .putString("user_surname", this.userSurname)
                .putString("user_patrname", this.userPatrname)
                .putString("user_email", this.userEmail)
                .putString("user_phone1", this.userPhone1)
                .putString("user_phone2", this.userPhone2)
                .putString("user_city", this.userCity)
                .putString("user_adds", this.userAdds)
                .apply();
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        getSettingEditor()
                .putString("fcm_token", this.fcmToken)
                .apply();

    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
        getSettingEditor()
                .putBoolean("dev_mode", this.developerMode)
                .apply();
    }

    public void clearCompany(){
        setCompany(-1, "", "", "", "", "");
    }

    public boolean checkCompany() {
        return companyUid > 0;
    }

    public boolean checkUser() {
        if (this.userName.isEmpty() || this.userEmail.isEmpty() || this.userPhone1.isEmpty() || this.userCity.isEmpty() || this.userAdds.isEmpty())
            return false;
        return true;
    }
}
