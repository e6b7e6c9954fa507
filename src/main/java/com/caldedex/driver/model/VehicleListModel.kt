/*
 * Describes one vehicle through nullable fields, mostly integer ids plus number, color and
 * registration, insurance and permit strings.
 */
package com.caldedex.driver.model

class VehicleListModel {

    /**
     * Every field starts null, so readers must null-check each value.
     */
    var id: Int? = null
    var makeId: Int? = null
    var vehicleModelId: Int? = null
    var year: Int? = null
    var vehicleNumber: String? = null
    var color: String? = null
    var tripCategoryId: Int? = null
    var seater: Int? = null
    var vehicleTypeId: Int? = null
    var vehicleRegistration: String? = null
    var vehicleInsurance: String? = null
    var vehiclePermit: String? = null
}
