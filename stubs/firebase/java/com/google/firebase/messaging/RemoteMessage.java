// Stand-in for Firebase Cloud Messaging's message: built from a Bundle whose "title" and "body"
// make its notification; a data-only message, with neither, has none.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        boolean hasNotification = bundle.containsKey("title") || bundle.containsKey("body");
        notification = hasNotification ? new Notification(bundle.getString("title"), bundle.getString("body")) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
