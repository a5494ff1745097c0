/*
 * Carries a button id and a location; index starts at -1 and neither constructor changes it.
 */
package ru.belribex.smart.alarmbutton.Protocol;

public class DataAlarm {
    public String button_id;
    public String location;
    public int index = -1;

    public DataAlarm(){
        button_id = "";
        location = "";
    }

    public DataAlarm(String button_id, String location){
        this.button_id = button_id;
        this.location = location;
    }
}
