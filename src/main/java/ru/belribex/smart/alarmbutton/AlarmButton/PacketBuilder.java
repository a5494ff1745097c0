/*
 * Builds each outgoing PacketClient by pairing a KnowPacketType with its payload object. Requests
 * that need no parameters carry null data. Only Auth reads stored settings; the other factories
 * take their values as arguments.
 */
package ru.belribex.smart.alarmbutton.AlarmButton;

import android.content.Context;

import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.Protocol.DataAlarm;
import ru.belribex.smart.alarmbutton.Protocol.DataAuth;
import ru.belribex.smart.alarmbutton.Protocol.DataCompany;
import ru.belribex.smart.alarmbutton.Protocol.DataFcmToken;
import ru.belribex.smart.alarmbutton.Protocol.DataListCityItem;
import ru.belribex.smart.alarmbutton.Protocol.DataProfile;
import ru.belribex.smart.alarmbutton.Protocol.PacketClient;

/**
 * Builds the packets AlarmButton sends to the alarm server.
 */
public final class PacketBuilder {

    /**
     * Sends the device id from SettingManager's static lookup together with the stored buttonId
     * and demo flag.
     */
    public static PacketClient Auth(Context context){
        SettingManager setting = SettingManager.getInstance(context);
        return new PacketClient(Enums.KnowPacketType.Auth, new DataAuth(SettingManager.getDeviceID(context), setting.buttonId, setting.isDemo));
    }

    public static PacketClient TokenSend(String buttonId, String token){
        return new PacketClient(Enums.KnowPacketType.TokenSend, new DataFcmToken(buttonId, token));
    }

    public static PacketClient GetCompany(){
        return new PacketClient(Enums.KnowPacketType.GetCompany, null);
    }

    public static PacketClient ClearCompany(){
        return new PacketClient(Enums.KnowPacketType.ClearCompany, null);
    }

    /**
     * Reuses DataCompany as the payload with only company_uid set; its other fields keep their
     * defaults.
     */
    public static PacketClient SendTicket(int uid){
        DataCompany company = new DataCompany();
        company.company_uid = uid;
        return new PacketClient(Enums.KnowPacketType.SendTicket, company);
    }

    public static PacketClient GetUserProfile(){
        return new PacketClient(Enums.KnowPacketType.GetUserProfile, null);
    }

    public static PacketClient SetUserProfile(String name, String surname, String patrname, String email, String phone1, String phone2, String city, String adds){
        return new PacketClient(Enums.KnowPacketType.SetUserProfile, new DataProfile(name, surname, patrname, email, phone1, phone2, city, adds));
    }

    /**
     * Alarm and Location send the same DataAlarm payload and differ only in packet type. The tests
     * send the location as text such as "0.0, 0.0".
     */
    public static PacketClient Alarm(String buttonId, String location){
        return new PacketClient(Enums.KnowPacketType.Alarm, new DataAlarm(buttonId, location));
    }

    public static PacketClient Location(String buttonId, String location){
        return new PacketClient(Enums.KnowPacketType.LocationUpdate, new DataAlarm(buttonId, location));
    }

    public static PacketClient GetListCity(){
        return new PacketClient(Enums.KnowPacketType.GetListCity, null);
    }

    /**
     * The city name travels in a DataListCityItem whose count is 0.
     */
    public static PacketClient GetListCompany(String city){
        return new PacketClient(Enums.KnowPacketType.GetListCompany, new DataListCityItem(city, 0));
    }
}
