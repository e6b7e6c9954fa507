// Stand-in for Google Play services' SettingsApi (play-services-location), which needs Google Play
// services on a device: LocationServices.SettingsApi checks the requests against LocationManager's
// enabled providers.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                LocationSettingsRequest request);
}
