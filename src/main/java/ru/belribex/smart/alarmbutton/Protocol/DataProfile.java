/*
 * Holds a user profile: names, email, two phones, city and address, plus inn, name and a dev_mode
 * flag.
 */
package ru.belribex.smart.alarmbutton.Protocol;

public class DataProfile {

    /**
     * inn, name and dev_mode are set only by their initializers, so they start empty or false
     * under either constructor.
     */
    public String inn = "";
    public String name = "";
    public String user_name;
    public String user_surname;
    public String user_patrname;
    public String email;
    public String phone1;
    public String phone2;
    public String city;
    public String adds;
    public boolean dev_mode = false;

    public DataProfile(){
        user_name = "";
        user_surname = "";
        user_patrname = "";
        email = "";
        phone1 = "";
        phone2 = "";
        city = "";
        adds = "";
    }

    /**
     * Arguments are stored as given, so a null argument stays null rather than becoming an empty
     * string.
     */
    public DataProfile(String user_name, String user_surname, String user_patrname, String email, String phone1, String phone2, String city, String adds){
        this.user_name = user_name;
        this.user_surname = user_surname;
        this.user_patrname = user_patrname;
        this.email = email;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.city = city;
        this.adds = adds;
    }
}
