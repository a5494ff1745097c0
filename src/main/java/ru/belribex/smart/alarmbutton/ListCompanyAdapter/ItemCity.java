/*
 * Holds a city's name and company count for one list row; build copies city_name and guard_count
 * from a protocol record.
 */
package ru.belribex.smart.alarmbutton.ListCompanyAdapter;

import ru.belribex.smart.alarmbutton.Protocol.DataListCityItem;

public class ItemCity {

    public String name  = "";
    public int    count = 0;

    public static ItemCity build(DataListCityItem data) {

        ItemCity item = new ItemCity();

        item.name  = data.city_name;
        item.count = data.guard_count;

        return item;
    }
}
