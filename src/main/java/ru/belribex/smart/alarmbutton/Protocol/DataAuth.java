/*
 * Holds a device id, a button id and a demo flag, plus the app type and version. Both constructors
 * leave the type and version at their values from Constans.
 */
package ru.belribex.smart.alarmbutton.Protocol;

import ru.belribex.smart.alarmbutton.AppData.Constans;

public class DataAuth {
    public String device_id;
    public String button_id;
    public boolean demo;
    public String device_type = Constans.APP_TYPE;
    public int app_version = Constans.APP_VERSION;

    public DataAuth(){
        device_id = "";
        button_id = "";
        demo = false;
    }

    public DataAuth(String device_id,String button_id, boolean demo){
        this.device_id = device_id;
        this.button_id = button_id;
        this.demo = demo;
    }
}
