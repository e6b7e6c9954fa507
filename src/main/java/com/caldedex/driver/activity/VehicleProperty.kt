/*
 * Acts as a bound, mutable Kotlin property reference to the vehicle property of one AddVehicleInfo
 * instance. Reads and writes go straight through the receiver given to the constructor, while
 * name, signature and owner describe the property for reflection. Setting a value that is not a
 * VehicleRESP.Vehicle throws a ClassCastException.
 */
package com.caldedex.driver.activity

import com.caldedex.driver.model.apimodels.VehicleRESP

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class VehicleProperty : MutablePropertyReference0 {
    override fun get(): Any? {
        return (receiver as AddVehicleInfo).vehicle
    }

    override fun set(value: Any?) {
        (receiver as AddVehicleInfo).vehicle = value as VehicleRESP.Vehicle
    }

    override val name: String get() {
        return "vehicle";
    }

    override fun getSignature(): String {
        return "getVehicle()Lcom/caldedex/driver/model/apimodels/VehicleRESP\$Vehicle;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddVehicleInfo::class.java)
    }

    constructor(info: AddVehicleInfo) : super(info) {

    }
}
