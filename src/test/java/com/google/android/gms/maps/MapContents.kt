package com.google.android.gms.maps

/** What the map stand-in holds, for the app's tests. */
val GoogleMap.markerTitles: List<String?> get() = markers().map { it.title }
val GoogleMap.polylineCount: Int get() = polylines().size
