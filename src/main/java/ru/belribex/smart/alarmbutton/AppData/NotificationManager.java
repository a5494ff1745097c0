/*
 * Wraps the system notification service in an app-wide singleton that creates two channels on
 * first use and builds notifications on them. buildServices returns an unposted notification on
 * the sender channel for the caller to show. sendPush posts a tap-to-open notification on the main
 * channel that starts ActivityMain with its parent back stack, and pushEvent is sendPush with a
 * fixed color and id. The class also plays the default notification sound and clears the app's
 * notifications.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import ru.belribex.smart.alarmbutton.ActivityMain;
import ru.belribex.smart.alarmbutton.R;

/**
 * Shares its simple name with the system class, so the system type is always written fully
 * qualified in this file.
 */
public class NotificationManager {
    private android.app.NotificationManager notificationManager;
    /**
     * Notifications are posted under these channel ids. Once a channel exists, the system keeps
     * its importance, so changing the importance needs a new id.
     */
    final String CHANEL_ID_MAIN = "NOTIFICATION_alarmbutton";
    final String CHANEL_ID_SENDER = "NOTIFICATION_alarmbutton_sender";
    SettingManager setting;
    private Context context;
    /**
     * Built on the first getInstance call and kept for the life of the process, holding the
     * Context it was first given.
     */
    private static NotificationManager INSTANCE;

    private NotificationManager(Context context){
        this.context = context;
        this.setting = SettingManager.getInstance(context);
        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels must exist before anything is posted to them, hence their creation in the
        // constructor. Creating an existing id again leaves its importance as it was.
        createNotificationChannel();
    }

    public static NotificationManager getInstance(Context context){
        if(INSTANCE == null) {
            INSTANCE = new NotificationManager(context);
        }
        return INSTANCE;
    }

    private void createNotificationChannel(){
        // create android channel
        CharSequence name = context.getString(R.string.sys_channel_name);
        String description = context.getString(R.string.sys_channel_description);
        NotificationChannel androidChannel = new NotificationChannel(CHANEL_ID_MAIN, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel.setDescription(description);
        notificationManager.createNotificationChannel(androidChannel);

        name = context.getString(R.string.sys_channel2_name);
        description = context.getString(R.string.sys_channel2_description);
        NotificationChannel androidChannel2 = new NotificationChannel(CHANEL_ID_SENDER, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        androidChannel2.setDescription(description);
        notificationManager.createNotificationChannel(androidChannel2);
    }

    /**
     * Posting again with the same id replaces the shown notification instead of adding another.
     */
    public static final int PUSH_ID_EVENT = 150004;
    public static final int PUSH_ID_SERVICES = 150005;

    /**
     * Plays the default notification ringtone once; any error is printed and ignored.
     */
    public void playNotifSound(){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Строит обычное уведомление с заданными параметрами
    public Notification buildServices(String title, String message) {

        // No content intent is set and auto-cancel is off, so tapping it opens nothing and does
        // not dismiss it.
        Notification.Builder builder=new Notification.Builder(context,CHANEL_ID_SENDER);

        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // From API 26, the channel's importance decides how intrusive it is; this priority only
        // matters on older versions.
        builder.setPriority(Notification.PRIORITY_HIGH);

        builder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_location);

        return builder.build();
    }

    /**
     * colorLong is a color resource id that becomes the LED color. All calls share one
     * PendingIntent (request code 0, FLAG_UPDATE_CURRENT), which is updated to the latest intent.
     */
    public void sendPush (int colorLong, String title, String message, int pushId){
        //интент с операцией,которая должна происходить после нажатия на пуш
        Intent intent=new Intent(context, ActivityMain.class);
        // With CLEAR_TOP, if ActivityMain is already in the task, the activities above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //тут начианется построение пуша
        Notification.Builder builder=new Notification.Builder(context,CHANEL_ID_MAIN);

        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setPriority(Notification.PRIORITY_HIGH);

        // Lights, sound and vibration set here apply on versions without channels; from API 26,
        // the main channel's settings decide them.
        builder.setContentTitle(title)
                .setContentText(message)
                //мигание светом: 2 секунды горит, 2 секунды пауза
                .setLights(ContextCompat.getColor(context, colorLong), 2000, 2000)
                //включаем установку основных параметров оповещения - звук и вибрация
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                //установка вибрации
                //задержека,вибрация,задержка,вибрация
                .setVibrate(new long[] {0, 100,400,100})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                //закрыть пуш после нажатия
                .setAutoCancel(true)
                //картинка
                .setSmallIcon(R.drawable.ic_notification_logo);

        //создаем при помощи стэк билдера - который сам вставит в интент парент актвити,и еесли, он не запущен -запустит
        TaskStackBuilder stackBuilder=TaskStackBuilder.create(context);
        //стэкбилдер строит обратный стэк. сам вставит родительскую активти в верх стэка
        stackBuilder.addParentStack(ActivityMain.class);
        //добавляем наш инттент в стэк
        stackBuilder.addNextIntent(intent);
        //далее из стэка нужно скрестить пинтент - это как раз тот пендинг интент,который мы ищем
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //теперь его добавляем прямо в билдер
        builder.setContentIntent(pIntent);

        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        //отправляем все в менеджер на показ
        notificationManager.notify(pushId,notification);
    }

    /**
     * Uses a white LED color and the event id, so each event replaces the previous event
     * notification.
     */
    public void pushEvent(String title, String message){
        sendPush(
                R.color.colorPushWhite
                ,title
                ,message
                ,PUSH_ID_EVENT);
    }

    //Убрать все уведомления
    public void clearAllPush() {
        // Removes every notification this app has posted, regardless of channel or id.
        notificationManager.cancelAll();
    }
}
