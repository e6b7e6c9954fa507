/*
 * Lets callers read and assign the homeFragment of the MainActivity passed to the constructor.
 * Reflection identifies the property by its name, its getter descriptor and MainActivity's KClass.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.fragment.Home
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DidReceivedNotificationHomeFragmentRef(p: MainActivity) : MutablePropertyReference0(p){

    /**
     * The receiver is the activity given to the constructor, so this cast always sees a
     * MainActivity.
     */
    override fun get(): Any? {
        return (this.receiver as MainActivity).homeFragment
    }

    override fun getSignature(): String {
        return "getHomeFragment()Lcom/caldedex/driver/fragment/Home;"
    }

    override val name: String get() {
        return "homeFragment"
    }

    override fun set(value: Any?) {
        (this.receiver as MainActivity).homeFragment = value as Home
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
