// Stand-in for Google Play services' GoogleApiClient (play-services-base), which needs Google Play
// services on a device: connect() reports onConnected on the main thread (posted) when the device has a
// LocationManager, else onConnectionFailed(API_UNAVAILABLE); the stand-in LocationServices then work
// through that LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is concrete and only Builder can construct it; in Play services, GoogleApiClient is
 * abstract and Builder returns an implementation.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    GoogleApiClient(Builder b) {
        context = b.context;
        connectionCallbacks = new CopyOnWriteArrayList<>(b.connectionCallbacks);
        failedListeners = new CopyOnWriteArrayList<>(b.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        mainHandler.post(() -> {
            if (state != CONNECTING) return;
            if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
                state = DISCONNECTED;
                ConnectionResult failure = new ConnectionResult(ConnectionResult.API_UNAVAILABLE);
                for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(failure);
                return;
            }
            state = CONNECTED;
            for (ConnectionCallbacks c : connectionCallbacks) c.onConnected(null);
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions> api) {
            if (api == null) throw new NullPointerException("Api must not be null");
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            if (callbacks == null) throw new NullPointerException("Listener must not be null");
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener == null) throw new NullPointerException("Listener must not be null");
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }
}
