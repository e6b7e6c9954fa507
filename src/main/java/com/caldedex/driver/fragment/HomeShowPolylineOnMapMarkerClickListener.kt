/*
 * Returns false for every marker tap, so the map still does its default handling, such as showing
 * the info window.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class HomeShowPolylineOnMapMarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }
}
