/*
 * Exposes the mapView field of one Home instance as a bound, mutable property reference, typed as
 * a plain View, so holders can read or replace it.
 */
package com.caldedex.driver.fragment

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnMapReadyMapViewRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).mapView
    }

    /**
     * A null value clears the field; any View subclass is accepted.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).mapView = value as View?
    }

    override val name:String
        get() = "mapView"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Descriptor names the getter and its android View return type.
     */
    override fun getSignature():String {
        return "getMapView()Landroid/view/View;"
    }
}
