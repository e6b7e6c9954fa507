/*
 * Exposes reads and writes of Home.mMap as one property object, so code holding it reaches that
 * one map without keeping a direct Home reference.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Same bound mMap reference as SetTripAvailableViewMMapRef, tied to the Home passed in.
 */
internal class SetTripAvailableViewMMapRef2(home: Home) : MutablePropertyReference0(home) {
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
    /**
     * Gives the JVM descriptor of mMap's getter; together with name and owner it identifies the
     * property when the reference is inspected through reflection.
     */
    override fun getSignature(): String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
