// Stand-in for Firebase's RemoteMessage (firebase-messaging), which needs the Firebase push service that
// can't be reached here: a message's data map (no notification part), built by whoever delivers
// it (a run or a test) and handed to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data == null
                ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
    }

    /** Never null; empty when the message carries no data. */
    public Map<String, String> getData() {
        return data;
    }

    /** The stand-in delivers data messages only: there is no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        public String getTitle() {
            return null;
        }

        public String getBody() {
            return null;
        }
    }
}
