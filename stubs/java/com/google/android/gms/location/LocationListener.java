// Stand-in for Google Play services' fused LocationListener (play-services-location), which needs Google
// Play services on a device: told each new fix the stand-in FusedLocationApi gets from LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
