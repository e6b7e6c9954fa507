/*
 * Exposes the mGoogleApiClient field of one Home instance as a bound, mutable property reference,
 * so holders of this object can read or replace the GoogleApiClient through get and set.
 */
package com.caldedex.driver.fragment

import com.google.android.gms.common.api.GoogleApiClient
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class GetLocationGoogleApiClientRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).mGoogleApiClient
    }

    /**
     * A null value clears the client; a value of another type throws ClassCastException.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).mGoogleApiClient = value as GoogleApiClient?
    }

    override val name:String
        get() = "mGoogleApiClient"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Descriptor names the getter and its GoogleApiClient return type, matching name.
     */
    override fun getSignature():String {
        return "getMGoogleApiClient()Lcom/google/android/gms/common/api/GoogleApiClient;"
    }
}
