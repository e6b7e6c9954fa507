/*
 * Pairs a mobile number with an integer driver type; the empty constructor leaves mobileNumber
 * unassigned.
 */
package com.caldedex.driver.model.apimodels

class DriverTypePOST {
    lateinit var mobileNumber: String
    var driverType = 0

    constructor() {}
    constructor(mobileNumber: String, driverType: Int) {
        this.mobileNumber = mobileNumber
        this.driverType = driverType
    }
}
