// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which needs Google
// Play services on a device: the calls LocationServices.FusedLocationApi answers through LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    /** Newest last-known fix of the GPS and network providers, or null. */
    Location getLastLocation(GoogleApiClient client);

    /** Registers (or re-registers) the listener; fixes arrive on the main thread. */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                 LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
