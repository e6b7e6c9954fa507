/*
 * Gives read and write access to one MainActivity's homeFragment through a bound property
 * reference. Name, signature and owner come from fixed values, so they stay the same whatever the
 * activity holds.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.fragment.Home
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DidReceivedNotificationHomeFragmentRef2(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).homeFragment
    }

    override fun getSignature(): String {
        return "getHomeFragment()Lcom/caldedex/driver/fragment/Home;"
    }

    override val name: String get() {
        return "homeFragment"
    }

    /**
     * Assigning null or a value that is not a Home fails at the cast and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).homeFragment = value as Home
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
