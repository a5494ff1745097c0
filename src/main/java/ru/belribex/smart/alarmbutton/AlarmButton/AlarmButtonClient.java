/*
 * Carries packets between the app and the alarm server over a TcpClient and hands decoded replies
 * to registered listeners. Outgoing packets go through Send as Gson JSON followed by a newline.
 * Incoming bytes arrive through tcpDelegate and go to receive, which cuts them into lines.
 * dispatch parses each line into a PacketServer and routes it by querytype to one of
 * DelegateManager's call methods. Connection state lives in the volatile status field: the
 * TcpClient callback writes it and Start reads it.
 */
package ru.belribex.smart.alarmbutton.AlarmButton;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.TcpClient;
import ru.belribex.smart.alarmbutton.Protocol.DataAuth;
import ru.belribex.smart.alarmbutton.Protocol.DataCompany;
import ru.belribex.smart.alarmbutton.Protocol.DataListCityItem;
import ru.belribex.smart.alarmbutton.Protocol.DataProfile;
import ru.belribex.smart.alarmbutton.Protocol.PacketClient;
import ru.belribex.smart.alarmbutton.Protocol.PacketServer;

/**
 * Link to the alarm server: one JSON packet per line, UTF-8, over TcpClient. Received packets are
 * handed to the delegates on the socket's thread.
 */
public class AlarmButtonClient {
    private static final String LOG_TAG = "ALARM_BUTTON_CLIENT";

    /**
     * Screens register here through the two addListener overloads; each event reaches listeners in
     * the order they were added.
     */
    public DelegateManager delegateManager = new DelegateManager();

    private Gson gson = new Gson();
    /**
     * Volatile because the TcpClient callback writes it and Start reads it from the caller's
     * thread. It starts as Disconected, so the first Start connects.
     */
    private volatile TcpClient.TcpStatus status = TcpClient.TcpStatus.Disconected;
    /**
     * Bytes of a line not yet ended by '\n'; kept for the next read.
     */
    private ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

    /**
     * Stores the new state before telling listeners, so a listener that calls Start already sees
     * the new value.
     */
    private TcpClient.TcpClientDelegate tcpDelegate = new TcpClient.TcpClientDelegate() {
        @Override
        public void ConnectionStatus(TcpClient.TcpStatus tcpStatus) {
            status = tcpStatus;
            // Maps TcpClient states to listener states: Connection stays Connection, Connected
            // becomes Conneted, and Disconected becomes WaitConnection. A value not listed here
            // updates status but reaches no listener.
            switch (tcpStatus){
                case Connection: delegateManager.callTcpStatus(Enums.AlarmButtonStatus.Connection); break;
                case Connected: delegateManager.callTcpStatus(Enums.AlarmButtonStatus.Conneted); break;
                case Disconected: delegateManager.callTcpStatus(Enums.AlarmButtonStatus.WaitConnection); break;
            }
        }

        @Override
        public void DataReceive(String string_data, byte[] data) {
            // The string form is ignored and the raw bytes are used, so a multi-byte UTF-8
            // character split between two reads is decoded only after its bytes are joined.
            receive(data);
        }

        @Override
        public void SocketError(String error_msg) {
            // Only logged; listeners hear of a dropped link only through ConnectionStatus.
            Log.e(LOG_TAG, "socket error: " + error_msg);
        }
    };

    /**
     * Host and port are taken from SettingManager's static fields when this client is built.
     */
    private TcpClient tcpClient = new TcpClient(tcpDelegate, SettingManager.serverHost, SettingManager.serverPort);

    /**
     * Connects unless a connection is already being made or held.
     */
    public synchronized void Start(){
        // Returns while a connection is being made or held. Stop does not reset status itself, so
        // Start keeps refusing until the callback reports Disconected.
        if(status != TcpClient.TcpStatus.Disconected) return;
        tcpClient.Start();
    }

    public synchronized void Stop(){
        tcpClient.SocketStop();
    }

    public void Send(PacketClient packet){
        // The trailing newline is the frame end that the server's reader, like receive here,
        // splits on.
        tcpClient.Send((gson.toJson(packet) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits on the byte '\n', which never occurs inside a multi-byte UTF-8 sequence, so a split
     * never cuts a character. Example: reading "{a}\n{b" dispatches "{a}" and keeps "{b" buffered;
     * a following "}\n" dispatches "{b}". Lines are trimmed, so a "\r" before the newline is
     * dropped, and blank lines are skipped.
     */
    protected void receive(byte[] data){
        int start = 0;
        for(int i = 0; i < data.length; i++){
            if(data[i] != '\n') continue;
            lineBuffer.write(data, start, i - start);
            String line = new String(lineBuffer.toByteArray(), StandardCharsets.UTF_8).trim();
            // The buffer is emptied before dispatch, so the next line starts empty even if
            // handling this one throws.
            lineBuffer.reset();
            start = i + 1;
            if(!line.isEmpty()) dispatch(line);
        }
        // Keeps the tail after the last newline for the next read; when the data ends with '\n',
        // this writes zero bytes.
        lineBuffer.write(data, start, data.length - start);
    }

    /**
     * A line Gson cannot parse is logged and dropped. A JSON null or a packet without querytype is
     * ignored silently.
     */
    private void dispatch(String line){
        PacketServer packet;
        try {
            packet = gson.fromJson(line, PacketServer.class);
        } catch (Exception e){
            Log.e(LOG_TAG, "bad packet: " + line);
            return;
        }
        if(packet == null || packet.querytype == null) return;

        // SendTicket and SetUserProfile pass their success flag on in both cases, so listeners
        // learn of a refusal. Every other type is passed on only when success is true.
        switch (packet.querytype){
            case SendTicket:
                delegateManager.callTicketStatus(packet.success);
                return;
            case SetUserProfile:
                delegateManager.callProfileEdit(packet.success);
                return;
        }
        if(!packet.success) return;

        // packet.data is parsed into the payload type for the querytype. GetCompany and
        // ClearCompany both carry a DataCompany. The list replies need a TypeToken because the
        // element type of List is erased at runtime.
        switch (packet.querytype){
            case UpdateApp:
                delegateManager.callUpdate();
                break;
            case Auth:
                delegateManager.callAuth(gson.fromJson(packet.data, DataAuth.class));
                break;
            case GetCompany:
            case ClearCompany:
                delegateManager.callCompany(gson.fromJson(packet.data, DataCompany.class));
                break;
            case GetListCity:
                delegateManager.callListCity(gson.<List<DataListCityItem>>fromJson(packet.data, new TypeToken<List<DataListCityItem>>(){}.getType()));
                break;
            case GetListCompany:
                delegateManager.callListCompany(gson.<List<DataCompany>>fromJson(packet.data, new TypeToken<List<DataCompany>>(){}.getType()));
                break;
            case GetUserProfile:
                delegateManager.callProfile(gson.fromJson(packet.data, DataProfile.class));
                break;
            default:
                // Inconnect, Alarm, AlarmAccepted, TokenSend, LocationUpdate: no delegate takes them.
                break;
        }
    }

    /**
     * Holds status listeners, which hear about connection state and update notices, and receive
     * listeners, which get parsed replies. contains uses equals, so adding the same listener twice
     * keeps one entry. The call methods are private, so only tcpDelegate and dispatch fire them.
     */
    public class DelegateManager {
        private List<AlarmButtonStatusDelegate> listenersStatus = new ArrayList<>();
        private List<AlarmButtonReceiveDelegate> listenersReceive = new ArrayList<>();

        public void addListener(AlarmButtonStatusDelegate l){
            if(!listenersStatus.contains(l)) listenersStatus.add(l);
        }

        public void addListener(AlarmButtonReceiveDelegate l){
            if(!listenersReceive.contains(l)) listenersReceive.add(l);
        }

        private void callTcpStatus(Enums.AlarmButtonStatus status){
            for (AlarmButtonStatusDelegate l:listenersStatus) l.onTcpStatus(status);
        }

        private void callUpdate(){
            for (AlarmButtonStatusDelegate l:listenersStatus) l.onUpdate();
        }

        private void callAuth(DataAuth data){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveAuth(data);
        }

        private void callCompany(DataCompany data){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveCompany(data);
        }

        private void callProfile(DataProfile data){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveProfile(data);
        }

        private void callProfileEdit(boolean status){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveProfileEdit(status);
        }

        private void callListCity(List<DataListCityItem> list){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveListCity(list);
        }

        private void callListCompany(List<DataCompany> list){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveListCompany(list);
        }

        private void callTicketStatus(boolean status){
            for (AlarmButtonReceiveDelegate l:listenersReceive) l.onReceiveTicketStatus(status);
        }
    }

    /**
     * onTcpStatus follows each TcpClient state change. onUpdate fires on a successful UpdateApp
     * packet.
     */
    public interface AlarmButtonStatusDelegate {
        void onTcpStatus(Enums.AlarmButtonStatus status);
        void onUpdate();
    }

    /**
     * Each method matches one querytype in dispatch. The two boolean methods also fire when
     * success is false.
     */
    public interface AlarmButtonReceiveDelegate {
        void onReceiveAuth(DataAuth auth);
        void onReceiveCompany(DataCompany data);
        void onReceiveProfile(DataProfile profile);
        void onReceiveProfileEdit(boolean status);
        void onReceiveListCity(List<DataListCityItem> list);
        void onReceiveListCompany(List<DataCompany> list);
        void onReceiveTicketStatus(boolean status);
    }
}
