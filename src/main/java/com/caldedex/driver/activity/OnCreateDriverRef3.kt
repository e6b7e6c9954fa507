/*
 * Binds to one MainActivity's driver property and forwards get and set to that activity. The fixed
 * metadata names the property driver, and the descriptor gives its type as the nested
 * RegisterRESP.DriverData.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.model.apimodels.RegisterRESP
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OnCreateDriverRef3(p: MainActivity) : MutablePropertyReference0(p){

    override fun get(): Any? {
        return (this.receiver as MainActivity).driver
    }

    override fun getSignature(): String {
        // The dollar sign inserted by ${'$'} marks DriverData as nested inside RegisterRESP in JVM
        // descriptor syntax.
        return "getDriver()Lcom/caldedex/driver/model/apimodels/RegisterRESP${'$'}DriverData;"
    }

    override val name: String get() {
        return "driver"
    }

    override fun set(value: Any?) {
        (this.receiver as MainActivity).driver = value as RegisterRESP.DriverData
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MainActivity::class.java)
    }

}
