/*
 * Wraps a connection client in a process-wide singleton that tracks connection and authorization
 * state, turns app requests into packets, and passes server replies on to settings and registered
 * UI listeners. Each request method first checks tcpStatus and authStatus. If either is not ready,
 * it calls client.Start and delays the send to 2000 ms instead of 100 ms, then builds the packet
 * with PacketBuilder on a Timer thread. The client reports back through two listeners: reaching
 * Conneted triggers Auth, and an auth reply sets authStatus and chains the token, company and
 * profile requests. City and company lists are kept under separate locks and handed to
 * DelegateManager listeners.
 */
package ru.belribex.smart.alarmbutton.AlarmButton;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.NotificationManager;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCity;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCompany;
import ru.belribex.smart.alarmbutton.Protocol.DataAuth;
import ru.belribex.smart.alarmbutton.Protocol.DataCompany;
import ru.belribex.smart.alarmbutton.Protocol.DataListCityItem;
import ru.belribex.smart.alarmbutton.Protocol.DataProfile;
import ru.belribex.smart.alarmbutton.Protocol.PacketClient;

public class AlarmButton {
    public DelegateManager delegateManager = new DelegateManager();
    public CopmanyListManager copmanyListManager = new CopmanyListManager();
    public AlarmButtonClient client = new AlarmButtonClient();
    /**
     * Written only by listenerStatus; only Conneted counts as connected for isConnect and for the
     * request methods.
     */
    public Enums.AlarmButtonStatus tcpStatus = Enums.AlarmButtonStatus.WaitConnection;
    /**
     * Set true by an auth reply and reset to false when the status falls to WaitConnection or
     * Connection; request methods treat false like a missing connection.
     */
    public boolean authStatus = false;
    private Context conext = null;

    private static AlarmButton instance;
    private SettingManager setting;

    /**
     * Both listeners are added before client.Start, so they are in place when the client begins
     * reporting status and data.
     */
    private AlarmButton(Context context){
        conext = context;
        setting = SettingManager.getInstance(context);
        client.delegateManager.addListener(listenerStatus);
        client.delegateManager.addListener(listenersReceive);
        client.Start();
    }

    /**
     * Lazily creates the singleton from the first context passed; later calls ignore their context
     * argument.
     */
    public static AlarmButton getInstance(Context context){
        if(instance==null) instance = new AlarmButton(context);
        return instance;
    }

    public boolean isConnect(){
        return tcpStatus==Enums.AlarmButtonStatus.Conneted;
    }

    public void Restart(){
        client.Stop();
        client.Start();
    }

    /**
     * Unlike the other requests, when not connected this only starts the client and sends nothing.
     * It relies on the Conneted status callback to call Auth again.
     */
    public void Auth(){
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted){
            client.Start();
        }
        else {
            PacketClient data = PacketBuilder.Auth(conext);
            client.Send(data);
        }
    }

    /**
     * Example: when connected and authorized the delay is 100 ms; if either check fails, the
     * client is started and the token goes out after 2000 ms. Each call creates a new Timer, and
     * buttonId and fcmToken are read when the task runs, not when the call is made.
     */
    public void SendToken(){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.TokenSend(setting.buttonId, setting.fcmToken);
                client.Send(data);
            }
        }, delay);
    }

    public void GetCompany(){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus)  {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.GetCompany();
                client.Send(data);
            }
        }, delay);
    }

    /**
     * Same start-then-delay pattern; uid is captured by the task because it is effectively final.
     */
    public void SendTicket(int uid){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.SendTicket(uid);
                client.Send(data);
            }
        }, delay);
    }

    public void ClearCompany(){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.ClearCompany();
                client.Send(data);
            }
        }, delay);
    }

    public void GetProfile(){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.GetUserProfile();
                client.Send(data);
            }
        }, delay);
    }

    public void SetProfile(final String name, final String surname, final String patrname, final String email, final String phone1, final String phone2, final String city, final String adds){
        // In demo mode this returns before starting the client or scheduling anything, so no
        // profile change reaches the server.
        if(setting.isDemo) return;

        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                PacketClient data = PacketBuilder.SetUserProfile(name, surname, patrname, email, phone1, phone2, city, adds);
                client.Send(data);
            }
        }, delay);
    }

    public void SetDemo(boolean demo){
        // SetProfile sends nothing in demo mode, so the mode is stored after its profile is sent.
        setting.setDemo(false);
        // A true demo uploads a fixed sample profile, and false uploads all-empty fields.
        if(demo) SetProfile("Ivan", "Ivanov", "Ivanovich", "test@email.com", "79001111111", "79002222222", "Moscow", "Street, building, flat");
        else SetProfile("", "", "", "", "", "", "", "");
        setting.setDemo(demo);

        // Stop and Start force a fresh connection; once it reports Conneted, listenerStatus calls
        // Auth again.
        client.Stop();
        client.Start();
    }

    public void Alarm(final String location){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // buttonId is read from settings when the task runs, and location is passed
                // through unchanged.
                PacketClient data = PacketBuilder.Alarm(setting.buttonId, location);
                client.Send(data);
            }
        }, delay);
    }

    public void Location(final String location){
        int delay = 100;
        if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
            client.Start();
            delay = 2000;
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Same packet shape as Alarm, built with PacketBuilder.Location from the stored
                // buttonId and the given location.
                PacketClient data = PacketBuilder.Location(setting.buttonId, location);
                client.Send(data);
            }
        }, delay);
    }


    /**
     * Each list has its own lock.
     */
    private final Object lockCity = new Object();
    /**
     * Lives as long as the singleton and is only extended or updated by setListCity, so once
     * filled, loadListCity answers from it without a request.
     */
    private List<ItemCity> listCityItems = new ArrayList<>();

    private final Object lockCompany = new Object();
    /**
     * Rebuilt wholesale by setListCompany and emptied by loadListCompany before each request.
     */
    private List<ItemCompany> listCompany = new ArrayList<>();

    /**
     * Holds the cached city and company lists for the outer instance. The protected setters are
     * fed by listenersReceive, and the public load methods send requests.
     */
    public class CopmanyListManager{

        private ItemCity getItemCity(String name){
            synchronized (lockCity) {
                // Matches by name ignoring case and returns the first hit or null. setListCity
                // calls this while already holding lockCity; Java monitors are reentrant.
                for(ItemCity item:listCityItems) if(item.name.equalsIgnoreCase(name)) return item;
                return null;
            }
        }

        /**
         * Merges rather than replaces. Known cities, matched ignoring case, get their count
         * updated and new ones are appended. Cities absent from the new list stay. Listeners run
         * while lockCity is held.
         */
        protected void setListCity(List<DataListCityItem> list){
            synchronized (lockCity) {

                for(DataListCityItem data:list){
                    ItemCity item_old = getItemCity(data.city_name);
                    if(item_old!=null){
                        item_old.count = data.guard_count;
                    }
                    else {
                        listCityItems.add(ItemCity.build(data));
                    }
                }

                // The list is re-sorted after every merge, so appended cities fall into place by
                // name ignoring case, e.g. "moscow" sorts before "Omsk".
                Collections.sort(listCityItems, new Comparator<ItemCity>() {
                    @Override
                    public int compare(ItemCity o1, ItemCity o2) {
                        return o1.name.compareToIgnoreCase(o2.name);
                    }
                });

                delegateManager.callListCity(listCityItems);
            }
        }

        /**
         * Returns the list object itself, not a copy, so callers see later merges made by
         * setListCity.
         */
        public List<ItemCity> getListCity(){
            synchronized (lockCity){
                return listCityItems;
            }
        }

        /**
         * When cities are already cached, listeners get the cached list at once through
         * callListCity; otherwise it is requested with the usual 100 or 2000 ms delay, and the
         * reply arrives through onReceiveListCity.
         */
        public void loadListCity(){
            if(listCityItems==null || listCityItems.size()==0) {
                int delay = 100;
                if (tcpStatus != Enums.AlarmButtonStatus.Conneted || !authStatus) {
                    client.Start();
                    delay = 2000;
                }

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PacketClient data = PacketBuilder.GetListCity();
                        client.Send(data);
                    }
                }, delay);
            }
            else {
                delegateManager.callListCity(listCityItems);
            }
        }

        /**
         * Unlike the city list, the content is replaced: cleared, rebuilt in server order without
         * sorting, and then handed to listeners while lockCompany is held.
         */
        protected void setListCompany(List<DataCompany> list){
            synchronized (lockCompany){
                listCompany.clear();

                for(DataCompany data:list){
                    listCompany.add(ItemCompany.build(data));
                }

                delegateManager.callListCompany(listCompany);
            }
        }

        public List<ItemCompany> getListCompany(){
            synchronized (lockCompany){
                return listCompany;
            }
        }

        /**
         * Linear search by companyUid that returns the first match, or null when nothing matches,
         * for example before any list has arrived.
         */
        public ItemCompany getItemCompany(int uid){
            synchronized (lockCompany){
                for(ItemCompany item:listCompany) if(item.companyUid==uid) return item;
                return null;
            }
        }

        /**
         * Clearing first means getListCompany returns nothing from a previously chosen city while
         * the request for the new city is pending.
         */
        public void loadListCompany(final String city){
            synchronized (lockCompany){
                listCompany.clear();
            }
            int delay = 100;
            if(tcpStatus!=Enums.AlarmButtonStatus.Conneted || !authStatus) {
                client.Start();
                delay = 2000;
            }

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    PacketClient data = PacketBuilder.GetListCompany(city);
                    client.Send(data);
                }
            }, delay);
        }

    }

    /**
     * Stores the status in tcpStatus before switching on it, so the Auth call made on Conneted
     * sees the connected state and sends the packet instead of restarting the client.
     */
    private AlarmButtonClient.AlarmButtonStatusDelegate listenerStatus = new AlarmButtonClient.AlarmButtonStatusDelegate() {
        @Override
        public void onTcpStatus(Enums.AlarmButtonStatus status) {
            tcpStatus = status;
            switch (status){
                case Conneted:{
                    AlarmButton.this.Auth();
                    break;
                }
                // Any state other than connected drops authorization, so later requests restart
                // the client and wait 2000 ms.
                case WaitConnection:{
                    authStatus = false;
                    break;
                }
                case Connection:{
                    authStatus = false;
                    break;
                }
            }
        }

        @Override
        public void onUpdate() {
            // Pushes a system notification and tells every listener that an app update is
            // required.
            NotificationManager.getInstance(conext).pushEvent("Требуется обновление!", "Обновите приложение перейдя в Google Play");
            AlarmButton.this.delegateManager.callUpdate();
        }
    };

    private AlarmButtonClient.AlarmButtonReceiveDelegate listenersReceive = new AlarmButtonClient.AlarmButtonReceiveDelegate() {
        @Override
        public void onReceiveAuth(DataAuth auth) {
            // Authorization is marked first so the three follow-up requests see authStatus true
            // and use the 100 ms delay while tcpStatus is still Conneted. A null or empty
            // button_id leaves the stored id unchanged.
            authStatus = true;
            if(auth.button_id !=null && !auth.button_id.isEmpty()) setting.setButtonId(auth.button_id);
            SendToken();
            GetCompany();
            GetProfile();
        }

        @Override
        public void onReceiveCompany(DataCompany data) {
            // The company is stored even when company_uid is 0 or below; only a uid above 0 counts
            // as active. If checkCompany then reports no company, the city list is loaded so a
            // company can be chosen.
            setting.setCompany(data.company_uid, data.company_name, data.company_city, data.company_adds, data.company_geo, data.company_phone);
            setting.setCompanyContacts(data.phone_duty, data.phone_user, data.phone_tech);

            if(data.company_uid>0) delegateManager.callCompanyActive();
            else delegateManager.callCompanyDeactive();

            if(!setting.checkCompany()){
                copmanyListManager.loadListCity();
            }
        }

        @Override
        public void onReceiveProfile(DataProfile profile) {
            setting.setUserProfile(profile.user_name, profile.user_surname, profile.user_patrname, profile.email, profile.phone1, profile.phone2, profile.city, profile.adds);
            // The developer flag is written only when it differs from the stored value.
            if(setting.developerMode != profile.dev_mode){
                setting.setDeveloperMode(profile.dev_mode);
            }
            AlarmButton.this.delegateManager.callProfileReceive();
        }

        @Override
        public void onReceiveProfileEdit(boolean status) {
            AlarmButton.this.delegateManager.callProfileChange(status);
        }

        @Override
        public void onReceiveListCity(List<DataListCityItem> list) {
            // Null or empty lists are ignored, so listeners are not called and the cached data
            // stays as it was.
            if(list!=null && list.size()>0) {
                AlarmButton.this.copmanyListManager.setListCity(list);
            }
        }

        @Override
        public void onReceiveListCompany(List<DataCompany> list) {
            if(list!=null && list.size()>0) {
                AlarmButton.this.copmanyListManager.setListCompany(list);
            }
        }

        @Override
        public void onReceiveTicketStatus(boolean status) {
            // The ticket is recorded as sent whatever status the server returns, and that status
            // is then passed on to listeners.
            setting.setSendTicket();
            delegateManager.callCompanyTicket(status);
        }

    };

    /**
     * Keeps listeners in registration order with no duplicates; each call method invokes the
     * matching hook on every listener, on the thread that delivered the event.
     */
    public class DelegateManager {
        private List<IAlarmButtonDelegate> listenersDelegate = new ArrayList<>();

        public void addListener(IAlarmButtonDelegate l){
            if(!listenersDelegate.contains(l)) listenersDelegate.add(l);
        }

        public void removeListener(IAlarmButtonDelegate l){
            if(listenersDelegate.contains(l)) listenersDelegate.remove(l);
        }

        private void callCompanyActive(){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onCompanyActive();
        }

        private void callCompanyDeactive(){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onCompanyDeactive();
        }

        private void callListCity(List<ItemCity> list){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onListCity(list);
        }

        private void callListCompany(List<ItemCompany> list){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onListCompany(list);
        }

        private void callCompanyTicket(boolean status){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onCompanyTicketStatus(status);
        }

        private void callProfileChange(boolean status){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onProfileChange(status);
        }

        private void callProfileReceive(){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onProfileReceive();
        }

        private void callUpdate(){
            for (IAlarmButtonDelegate l:listenersDelegate) l.onUpdate();
        }
    }

    /**
     * Every hook has an empty body, so subclasses override only the events they care about.
     */
    public static abstract class IAlarmButtonDelegate{
        public void onCompanyActive(){};
        public void onCompanyDeactive(){};
        public void onListCity(List<ItemCity> list){};
        public void onListCompany(List<ItemCompany> list){};
        public void onCompanyTicketStatus(boolean status){};
        public void onProfileChange(boolean status){};
        public void onProfileReceive(){};
        public void onUpdate(){};
    }

}
