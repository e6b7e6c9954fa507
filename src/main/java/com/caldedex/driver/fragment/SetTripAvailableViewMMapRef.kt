/*
 * Bound mutable property reference to mMap on a single Home: get and set read and write that field
 * directly through the stored receiver.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SetTripAvailableViewMMapRef(home: Home) : MutablePropertyReference0(home) {
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }
    /**
     * The cast accepts null but throws ClassCastException for any non-null value that is not a
     * GoogleMap, and mMap then stays unchanged.
     */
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
