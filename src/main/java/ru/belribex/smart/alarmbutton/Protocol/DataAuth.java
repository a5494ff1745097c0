package ru.belribex.smart.alarmbutton.Protocol;

public class DataAuth {
    public String device_id;
    public String button_id;
    public boolean demo;
    /**
     * Both constructors keep these defaults. Only a direct assignment changes them.
     */
    public String device_type = "Android";
    public int app_version = 1;

    /**
     * Empty strings rather than null, with demo off.
     */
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
