/*
 * Exposes the rvTrips RecyclerView of one Home instance as a bound, mutable property reference;
 * get returns the current list view and set replaces it through that Home.
 */
package com.caldedex.driver.fragment

import android.support.v7.widget.RecyclerView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnMovePreviousRvTripsRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).rvTrips
    }

    /**
     * A null value clears the field; a non-RecyclerView value throws ClassCastException.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).rvTrips = value as RecyclerView?
    }

    override val name:String
        get() = "rvTrips"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Descriptor names the getter and its support-library RecyclerView return type.
     */
    override fun getSignature():String {
        return "getRvTrips()Landroid/support/v7/widget/RecyclerView;"
    }
}
