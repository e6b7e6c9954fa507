/*
 * Wraps one MainActivity's homeFragment as a property reference whose get and set act on that
 * activity. The fixed name, getter descriptor and MainActivity owner identify the property to
 * Kotlin reflection.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.fragment.Home
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OnActivityResultHomeFragmentRef(p: MainActivity) : MutablePropertyReference0(p){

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
     * The non-null Home cast throws for null or for a value of the wrong type.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).homeFragment = value as Home
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
