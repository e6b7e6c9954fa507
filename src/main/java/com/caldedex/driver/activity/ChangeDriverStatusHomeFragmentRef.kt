/*
 * Exposes one MainActivity's homeFragment as a bound, writable property reference: get and set act
 * directly on that activity, while name, getSignature and getOwner describe the property to Kotlin
 * reflection.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.fragment.Home
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class ChangeDriverStatusHomeFragmentRef(p: MainActivity) : MutablePropertyReference0(p){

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
     * The cast to non-null Home makes a null value or a value of any other type throw, so nothing
     * is stored.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).homeFragment = value as Home
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
