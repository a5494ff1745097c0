/*
 * Receives Firebase Cloud Messaging messages and passes the title and body of the notification
 * payload to the app's NotificationManager.pushEvent, which posts them as an event notification.
 */
package ru.belribex.smart.alarmbutton;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.belribex.smart.alarmbutton.AppData.NotificationManager;

public class ServicesFcm extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification payload, so there is nothing to show.
        if (remoteMessage.getNotification() == null) return;
        NotificationManager notificationManager = NotificationManager.getInstance(this);
        notificationManager.pushEvent(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }
}
