/*
 * Gives read and write access to the llHeader LinearLayout of one MainActivity. get and set act on
 * that activity directly, and the other overrides describe the property to reflection by name,
 * descriptor and owner.
 */
package com.caldedex.driver.activity

import android.widget.LinearLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OnCreateLlHeaderRef(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).llHeader
    }

    override fun getSignature(): String {
        return "getLlHeader()Landroid/widget/LinearLayout;"
    }

    override val name: String get() {
        return "llHeader"
    }

    /**
     * A null value or a view that is not a LinearLayout throws at the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).llHeader = value as LinearLayout
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
