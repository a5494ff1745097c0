/*
 * Pairs a button id with a token; the no-argument constructor sets both to empty strings.
 */
package ru.belribex.smart.alarmbutton.Protocol;

public class DataFcmToken {
    public String button_id;
    public String token;

    public DataFcmToken(){
        button_id = "";
        token = "";
    }

    public DataFcmToken(String button_id, String token){
        this.button_id = button_id;
        this.token = token;
    }
}
