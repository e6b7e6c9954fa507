/*
 * Exposes the tvRating TextView of one MainActivity as a writable reference that reads and assigns
 * the view directly. The other overrides give reflection the name tvRating, the getter descriptor
 * and the owner class.
 */
package com.caldedex.driver.activity

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DidReceivedNotificationTvRatingRef(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).tvRating
    }

    override fun getSignature(): String {
        return "getTvRating()Landroid/widget/TextView;"
    }

    override val name: String get() {
        return "tvRating"
    }

    /**
     * A null value or a value that is not a TextView throws at the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).tvRating = value as TextView
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
