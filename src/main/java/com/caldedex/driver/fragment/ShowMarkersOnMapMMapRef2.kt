/*
 * Reads and writes mMap on the Home given at construction, exposed as a mutable property reference
 * bound to that receiver.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowMarkersOnMapMMapRef2(home: Home) : MutablePropertyReference0(home) {
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }

    /**
     * Null clears mMap; a non-null value must be a GoogleMap or the cast throws ClassCastException
     * before anything is written.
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
