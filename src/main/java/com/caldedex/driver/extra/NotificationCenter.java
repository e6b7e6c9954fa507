package com.caldedex.driver.extra;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Posts the app's events (socket messages, rating changes, the driver-blocked event) to the
 * screens that observe them. Observers are called on the posting thread, the main thread.
 */
public class NotificationCenter {

    public static final int TRIP_REQUEST = 1;
    public static final int TRIP_CANCELLED = 2;
    public static final int OTP_STATUS = 3;
    public static final int TRIP_ENDED = 4;
    public static final int PING = 5;
    public static final int TRIP_AVAILABLE = 6;
    public static final int DRIVER_RATING = 7;
    public static final int BLOCK_DRIVER = 8;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter instance = new NotificationCenter();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // a copy: an observer may remove itself while it is told
            for (NotificationCenterDelegate observer : new ArrayList<>(list)) {
                observer.didReceivedNotification(id, args);
            }
        }
    }
}
