/*
 * Holds a company's details and phone numbers; every string starts empty and company_uid starts at
 * -1.
 */
package ru.belribex.smart.alarmbutton.Protocol;

public class DataCompany {
    public int company_uid = -1;
    public String company_name = "";
    public String company_city = "";
    public String company_adds = "";
    public String company_geo = "";
    public String company_phone = "";
    public String phone_duty = "";
    public String phone_user = "";
    public String phone_tech = "";
}
