// Stand-in for Firebase's RemoteMessage (firebase-messaging), which needs the Firebase push service that
// can't be reached here: a message's data map and optional notification part, built by whoever delivers
// it (a run or a test) and handed to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(data == null
                ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
        this.notification = notification;
    }

    /** Never null; empty when the message carries no data. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
