/*
 * When the map becomes ready, stores it in a shared reference cell, drops a marker at the shared
 * coordinates, centres the camera there, hides zoom buttons, then animates to zoom 16 over 2000
 * ms.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.caldedex.driver.R
import kotlin.jvm.internal.Ref

internal class OpenPickUpRequestMapReadyCallback(private val map: Ref.ObjectRef<Any?>, private val latitude: Ref.DoubleRef, private val longitude: Ref.DoubleRef) : OnMapReadyCallback {
    override fun onMapReady(googleMap:GoogleMap) {

        // Writing into the shared ObjectRef hands the map to every holder of that cell; the lines
        // below read it back through the same cell.
        map.element = googleMap

        // Coordinates are read only now, so whatever values the DoubleRefs hold when the map is
        // ready are the ones used.
        val latLng = LatLng(latitude.element, longitude.element)

        (map.element as GoogleMap).addMarker(MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map))
                .position(latLng)
                .title(""))
        (map.element as GoogleMap).moveCamera(CameraUpdateFactory.newLatLng(latLng))
        // The camera is centred first with moveCamera, so the later animation changes only zoom,
        // not position.
        val uiSettings = (map.element as GoogleMap).uiSettings
        uiSettings.isZoomControlsEnabled = false

        (map.element as GoogleMap).animateCamera(CameraUpdateFactory.zoomTo(16f), 2000, null)

    }
}
