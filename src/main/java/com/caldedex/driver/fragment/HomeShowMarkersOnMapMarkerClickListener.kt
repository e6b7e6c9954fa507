/*
 * Handles marker taps without consuming them: returning false lets the map run its default marker
 * behavior.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class HomeShowMarkersOnMapMarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }
}
