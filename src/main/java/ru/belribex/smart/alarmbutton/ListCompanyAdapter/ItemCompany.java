/*
 * Holds one company's uid, name, city, adds, phone and location for display. build copies each
 * field from a DataCompany record, and companyUid stays -1 on an item that is created without
 * build.
 */
package ru.belribex.smart.alarmbutton.ListCompanyAdapter;

import ru.belribex.smart.alarmbutton.Protocol.DataCompany;

public class ItemCompany {

    public int    companyUid  = -1;
    public String name        = "";
    public String city        = "";
    public String adds        = "";
    public String phone       = "";
    public String location    = "";

    public static ItemCompany build(DataCompany data) {

        ItemCompany item = new ItemCompany();

        item.companyUid = data.company_uid;
        item.name       = data.company_name;
        item.city       = data.company_city;
        item.adds       = data.company_adds;
        item.phone      = data.company_phone;
        item.location   = data.company_geo;

        return item;
    }
}
