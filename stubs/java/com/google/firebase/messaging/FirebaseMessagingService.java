// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging), which needs the Firebase push
// service that can't be reached here: a plain Service to subclass. A start intent delivers to it:
// ACTION_NEW_TOKEN with EXTRA_TOKEN calls onNewToken; any other intent becomes a RemoteMessage whose data
// are the intent's string extras and calls onMessageReceived (on the main thread, then the service stops).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("deprecation") // Bundle.get(String): the value's type is not known in advance
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                } else {
                    Map<String, String> data = new LinkedHashMap<>();
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            if (value instanceof String) data.put(key, (String) value);
                        }
                    }
                    onMessageReceived(new RemoteMessage(data));
                }
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
