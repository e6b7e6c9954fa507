/*
 * Wraps the homeFragment of the MainActivity passed to the constructor as a bound, mutable
 * reference. Reads and writes go to that activity, and the name, descriptor and owner are
 * constants used by reflection.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.fragment.Home
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OnRequestPermissionsResultHomeFragmentRef(p: MainActivity) : MutablePropertyReference0(p){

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
     * The cast to non-null Home throws for null and for any other type.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).homeFragment = value as Home
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
