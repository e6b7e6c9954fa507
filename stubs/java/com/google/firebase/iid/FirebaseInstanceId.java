// Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which needs the Firebase push service that
// can't be reached here: the instance id and token are made on the device from random UUIDs and kept in
// the application's SharedPreferences (or, with no application at hand, for the life of the process).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    /** Used only when no application context can be found. */
    private String processId;
    private String processToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** An already-completed task with this device's id and token (made on first use). */
    public Task<InstanceIdResult> getInstanceId() {
        final String[] idAndToken = idAndToken();
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return idAndToken[1];
            }
        };
        return Tasks.forResult(result);
    }

    private synchronized String[] idAndToken() {
        Context app = currentApplication();
        if (app == null) {
            if (processId == null) {
                processId = newId();
                processToken = newToken(processId);
            }
            return new String[]{processId, processToken};
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        if (id == null || token == null) {
            id = newId();
            token = newToken(id);
            prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).apply();
        }
        return new String[]{id, token};
    }

    /** 22 url-safe characters from a random UUID. */
    private static String newId() {
        UUID u = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits())
                .putLong(u.getLeastSignificantBits()).array();
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String newToken(String id) {
        return id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    /** The running application, as the framework's ActivityThread knows it (also under Robolectric). */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
