/*
 * Holds a packet type, a success flag, a message and a Gson JsonElement data tree; the empty
 * constructor leaves success false.
 */
package ru.belribex.smart.alarmbutton.Protocol;

import com.google.gson.JsonElement;

import ru.belribex.smart.alarmbutton.AppData.Enums;

public class PacketServer {
    public Enums.KnowPacketType querytype;
    public boolean success;
    public String message;
    public JsonElement data;

    public PacketServer(){
    }
}
