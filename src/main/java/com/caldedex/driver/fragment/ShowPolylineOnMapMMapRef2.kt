/*
 * Wraps access to mMap on a single Home as a mutable property reference, with reads and writes
 * going straight to the field.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowPolylineOnMapMMapRef2(home: Home) : MutablePropertyReference0(home) {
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
     * Describes the getter as taking no arguments and returning GoogleMap, matching the type that
     * set casts its value to.
     */
    override fun getSignature(): String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
