/*
 * Property reference bound to one Home that forwards get and set straight to its mMap field,
 * without any caching or copying.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowMarkersOnMapMMapRef3(home: Home) : MutablePropertyReference0(home) {
    /**
     * Returns null while mMap is unset, since the value is read directly from the receiver each
     * time and never stored here.
     */
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }

    override fun set(value: Any?) {
        (this.receiver as Home).mMap = value as GoogleMap?
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    override val name: String get() {
        return "mMap"
    }

    override fun getSignature(): String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
