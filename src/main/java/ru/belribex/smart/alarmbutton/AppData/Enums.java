/*
 * Groups the enum types used for screen kinds, settings sections, button connection states and
 * recognized packet types.
 */
package ru.belribex.smart.alarmbutton.AppData;

public final class Enums {

    public static enum FRAGMENT_TYPE{
        Information,
        Button,
        Setting,
        Profile,
        Developer,
        About
    }

    public static enum SETTING_TAG{
        Profile,
        Developer,
        About
    }

    public static enum AlarmButtonStatus{
        WaitConnection,
        Connection,
        Conneted
    }

    /**
     * Appending new constants leaves the ordinals of existing ones unchanged.
     */
    public static enum KnowPacketType{
        UpdateApp,
        Inconnect,
        Auth,
        GetCompany,
        ClearCompany,
        GetListCity,
        GetListCompany,
        SendTicket,
        GetUserProfile,
        SetUserProfile,
        Alarm,
        AlarmAccepted,
        TokenSend,
        LocationUpdate
    }
}
