/*
 * Exposes the driver data of a single MainActivity as a writable property reference. get returns
 * the activity's current driver, and set replaces it. The remaining overrides give reflection the
 * property name, the descriptor and the owner.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.model.apimodels.RegisterRESP
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OnCreateDriverRef(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).driver
    }

    override fun getSignature(): String {
        // The ${'$'} template produces a literal dollar sign, which JVM descriptors use to join
        // the nested DriverData class to RegisterRESP.
        return "getDriver()Lcom/caldedex/driver/model/apimodels/RegisterRESP${'$'}DriverData;"
    }

    override val name: String get() {
        return "driver"
    }

    /**
     * Only a non-null RegisterRESP.DriverData passes this cast, and anything else throws.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).driver = value as RegisterRESP.DriverData
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
