// Stand-in for Google Play services' LocationServices (play-services-location), which needs Google Play
// services on a device: FusedLocationApi hands on to android.location.LocationManager (so Robolectric's
// ShadowLocationManager can feed positions) and SettingsApi checks LocationManager's enabled providers.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new Fused();
    public static final SettingsApi SettingsApi = new SettingsCheck();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null) throw new NullPointerException("GoogleApiClient parameter is required.");
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    private static boolean enabled(LocationManager lm, String provider) {
        try {
            return lm.getAllProviders().contains(provider) && lm.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static final class Fused implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> registered = new IdentityHashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            requireConnected(client);
            LocationManager lm = locationManager(client);
            List<String> providers = lm.getAllProviders();
            Location best = null;
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!providers.contains(p)) continue;
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            requireConnected(client);
            if (listener == null) throw new NullPointerException("Listener must not be null");
            LocationManager lm = locationManager(client);
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                @SuppressWarnings("deprecation") // still abstract before API 29
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (registered) {
                android.location.LocationListener old = registered.remove(listener);
                if (old != null) lm.removeUpdates(old);
                // Fixes always arrive on the main looper, from one provider, at the fastest
                // interval and with no minimum distance. Play services delivers on the calling
                // thread's looper and fuses providers at the requested interval.
                lm.requestLocationUpdates(providerFor(lm, request.getPriority()), request.getFastestInterval(),
                        0f, forwarder, Looper.getMainLooper());
                registered.put(listener, forwarder);
            }
            // Success is always reported. If the fallback GPS provider does not exist,
            // LocationManager throws above instead of this returning a failed status.
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            requireConnected(client);
            android.location.LocationListener forwarder;
            synchronized (registered) {
                forwarder = registered.remove(listener);
            }
            if (forwarder != null) locationManager(client).removeUpdates(forwarder);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        /** High accuracy wants GPS; balanced and low power take the network provider where there is one. */
        private static String providerFor(LocationManager lm, int priority) {
            List<String> providers = lm.getAllProviders();
            if (priority == LocationRequest.PRIORITY_NO_POWER && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                return LocationManager.PASSIVE_PROVIDER;
            }
            if (priority != LocationRequest.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                return LocationManager.NETWORK_PROVIDER;
            }
            return LocationManager.GPS_PROVIDER;
        }
    }

    private static final class SettingsCheck implements SettingsApi {
        /**
         * SUCCESS when every request's provider is on (GPS for high accuracy, GPS or network otherwise);
         * else RESOLUTION_REQUIRED whose resolution opens the system location settings screen.
         */
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return new PendingResult<>(new LocationSettingsResult(
                        new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "no location service")));
            }
            boolean gps = enabled(lm, LocationManager.GPS_PROVIDER);
            boolean network = enabled(lm, LocationManager.NETWORK_PROVIDER);
            boolean ok = true;
            for (LocationRequest r : request.requests()) {
                if (r.getPriority() == LocationRequest.PRIORITY_NO_POWER) continue;
                if (r.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !(gps || network)) ok = false;
            }
            Status status;
            if (ok) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                // Play services' resolution shows a dialog in the app that turns location on
                // itself; this one only opens the system settings screen.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 23) flags |= PendingIntent.FLAG_IMMUTABLE;
                Intent open = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, open, flags);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location settings are off", resolution);
            }
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    }
}
