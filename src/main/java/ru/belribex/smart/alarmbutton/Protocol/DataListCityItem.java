/*
 * Holds a city name with its guard count; the no-argument constructor gives an empty name and a
 * zero count.
 */
package ru.belribex.smart.alarmbutton.Protocol;

public class DataListCityItem {
    public String city_name;
    public int guard_count;

    public DataListCityItem(){
        city_name = "";
        guard_count = 0;
    }

    public DataListCityItem(String city_name, int guard_count){
        this.city_name = city_name;
        this.guard_count = guard_count;
    }
}
