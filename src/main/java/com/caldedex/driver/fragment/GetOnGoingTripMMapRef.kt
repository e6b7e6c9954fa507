/*
 * Acts as a bound, mutable property reference to the mMap field of one Home instance, reading and
 * writing the GoogleMap through get and set.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GetOnGoingTripMMapRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).mMap
    }

    /**
     * A null value clears the field; a non-GoogleMap value throws ClassCastException.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).mMap = value as GoogleMap?
    }

    override val name:String
        get() = "mMap"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Getter name and GoogleMap return type here stay in step with name.
     */
    override fun getSignature():String {
        return "getMMap()Lcom/google/android/gms/maps/GoogleMap;"
    }
}
