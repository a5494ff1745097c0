/*
 * Foreground service that, when location permission is granted, sends the current location to the
 * alarm button every 5 seconds and stops itself after 10 minutes. startSender launches it as a
 * foreground service; onStartCommand calls StartSender, which stops any other instance still
 * running, promotes this one to the foreground with a notification and starts the timers.
 * StopSender cancels both timers, leaves the foreground and calls stopSelf, and onDestroy cancels
 * the timers again. The static lastService holds the most recently started instance.
 */
package ru.belribex.smart.alarmbutton;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.LocationHelper;
import ru.belribex.smart.alarmbutton.AppData.NotificationManager;

public class ServiceSendLocation  extends Service {

    /**
     * Set in StartSender so that a later start on another instance can stop this one.
     */
    private static ServiceSendLocation lastService;

    private Timer timerSender = new Timer(), timerClose = new Timer();

    private LocationHelper locationHelper;
    private AlarmButton alarmButton;

    public static void startSender(Context context){
        Intent intent = new Intent(context, ServiceSendLocation.class);
        // A service started this way has to call startForeground within a short time limit;
        // StartSender does so after its one-second sleep.
        context.startForegroundService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("DEVELOPER", "--- services create");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The base onStartCommand is what calls onStart, and onStartCommand is overridden here
        // without calling super, so start requests normally reach StartSender only through
        // onStartCommand.
        StartSender();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StartSender();
        // START_STICKY lets the system recreate the service after it is killed, which calls
        // StartSender again and restarts the 10-minute limit.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimerClose();
        stopTimerSender();
        Log.d("DEVELOPER", "--- onHandleIntent");
    }

    protected void StartSender(){


        //============================== Стоп предыдущий запуск.
        // A repeated start of this same instance only restarts its timers below.
        if (lastService != null && lastService != this){ lastService.StopSender(); }
        Log.d("DEVELOPER", "--- StartSender");
        //============================== Инициализация Форграунда.
        try{ Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

        lastService = this;

        Context context = getApplicationContext();

        NotificationManager notificationManager = NotificationManager.getInstance(context);
        Notification notification = notificationManager.buildServices(getString(R.string.sys_channel2_name), null);

        Log.d("DEVELOPER", "--- call startForeground");
        // 10005 is the id of the notification shown while the service is in the foreground.
        startForeground(10005, notification);

        //============================== Инициализация сервисов.
        if (LocationHelper.checkLocationPermission(context)) {

            if (locationHelper == null) { locationHelper = LocationHelper.getInstance(context); }
            // The send timer starts only when location permission is granted.
            alarmButton = AlarmButton.getInstance(context);

            //============================== Пуск таймеров.
            startTimerSender();
        }
        // Fires once after 10 * 60 * 1000 = 600000 ms and calls StopSender from the timer
        // thread, with or without location permission.
        startTimerClose();
    }

    public void StopSender(){
        Log.d("DEVELOPER", "--- StopSender");
        //============================== Остановка таймеров и сервисов.
        stopTimerClose();
        stopTimerSender();

        //============================== Закрытие Форграунда.
        stopForeground(true);

        stopSelf();
    }

    //============================================================================ TimerSender
    //=========================================================================================================
    protected void startTimerSender(){
        if (timerSender != null) { timerSender.cancel(); }
        timerSender = new Timer();
        timerSender.schedule(new TimerTask() {
            // The first send happens 5000 ms after the start and then every 5000 ms.
            @Override public void run() { sendLocation(); } }, 5 * 1000, 5 * 1000);
    }

    protected void stopTimerSender() {
        if (timerSender != null) { timerSender.cancel(); }
        // Nulled after cancelling; the start method checks for null before cancelling, so stop and
        // start can come in any order.
        timerSender = null;
    }

    //============================================================================ TimerSender Close
    //=========================================================================================================
    protected void startTimerClose() {
        if (timerClose != null) { timerClose.cancel(); }
        timerClose = new Timer();
        timerClose.schedule(new TimerTask() {
            @Override public void run() { StopSender(); } }, 10 * 60 * 1000);
    }

    protected void stopTimerClose() {
        if (timerClose != null) { timerClose.cancel(); }
        timerClose = null;
    }

    //============================================================================ SEND LOCATION
    //=========================================================================================================
    protected void sendLocation(){
        try {
            // Any exception, for example while locationHelper or alarmButton is still null, is
            // printed and swallowed; an uncaught exception would end the Timer thread and stop the
            // sends that follow.
            String location = locationHelper.getLocationProperty().toString();
            alarmButton.Location(location);
            Log.d("DEVELOPER", "--- send location: " + location);
        }catch (Exception e) { e.printStackTrace(); }
    }

}
