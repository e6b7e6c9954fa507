/*
 * Bound mutable reference to mMap of the Home passed in; every get and set goes to that one
 * instance through the receiver.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowMarkersOnMapMMapRef(home: Home) : MutablePropertyReference0(home) {
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }

    override fun set(value: Any?) {
        (this.receiver as Home).mMap = value as GoogleMap?
    }

    /**
     * Reports Home as the declaring class, looked up through Reflection, so reflective callers see
     * mMap as a member of Home.
     */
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
