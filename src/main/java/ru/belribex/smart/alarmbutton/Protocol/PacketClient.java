/*
 * Pairs a query packet type with an untyped data object; the empty constructor leaves both null.
 */
package ru.belribex.smart.alarmbutton.Protocol;

import ru.belribex.smart.alarmbutton.AppData.Enums;

public class PacketClient {
    public Enums.KnowPacketType query;
    public Object data;

    public PacketClient(){
    }

    public PacketClient(Enums.KnowPacketType query, Object data){
        this.query = query;
        this.data = data;
    }
}
