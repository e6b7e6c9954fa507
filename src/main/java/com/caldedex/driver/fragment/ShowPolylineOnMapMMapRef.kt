/*
 * Mutable property reference over Home.mMap for the Home handed in; get and set work on that
 * receiver's field directly.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowPolylineOnMapMMapRef(home: Home) : MutablePropertyReference0(home) {
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }

    override fun set(value: Any?) {
        (this.receiver as Home).mMap = value as GoogleMap?
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * The fixed name and the signature below must both match mMap, or reflective lookups through
     * this reference will not describe it correctly.
     */
    override val name: String get() {
        return "mMap"
    }

    override fun getSignature(): String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
