/*
 * Bound reference to Home.mMap whose get returns the live field value and whose set assigns it on
 * the constructor's Home.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowPolylineOnMapMMapRef3(home: Home) : MutablePropertyReference0(home) {
    override fun get(): Any? {
        return (this.receiver as Home).mMap
    }
    /**
     * Each call writes immediately, so a later get on this or any other reference bound to the
     * same Home sees the new map.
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
