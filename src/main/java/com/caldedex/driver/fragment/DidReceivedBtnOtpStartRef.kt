/*
 * Wraps one Home instance as a bound, mutable Kotlin property reference to its btnOtpStart Button,
 * so code holding this object can read or replace that field through get and set.
 */
package com.caldedex.driver.fragment

import android.widget.Button
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DidReceivedBtnOtpStartRef(homeFragment:Home) : MutablePropertyReference0(homeFragment) {

    override fun get():Any? {
        return (this.receiver as Home).btnOtpStart
    }

    /**
     * The nullable cast lets null clear the field; a non-Button value throws ClassCastException.
     */
    override fun set(value:Any?) {
        (this.receiver as Home).btnOtpStart = value as Button?
    }

    override val name:String
        get() = "btnOtpStart"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Home::class.java)
    }

    /**
     * Descriptor names the getter and its Button return type, in step with name.
     */
    override fun getSignature():String {
        return "getBtnOtpStart()Landroid/widget/Button;"
    }
}
