/*
 * Registration request with name, contact, city, password pair, referral code and device details;
 * the full constructor fills every field except email.
 */
package com.caldedex.driver.model.apimodels

class RegisterPOST {
    lateinit var firstName: String
    lateinit var lastName: String
    /**
     * Has an initializer and no constructor parameter, so callers who need it assign it after
     * construction.
     */
    var email = ""
    var countryCode = 0
    var mobileNumber: Long = 0
    lateinit var city: String
    lateinit var password: String
    lateinit var confirmPassword: String
    lateinit var referralCode: String
    lateinit var deviceId: String
    lateinit var deviceType: String

    /**
     * Leaves every lateinit field unassigned; reading one before setting it throws
     * UninitializedPropertyAccessException.
     */
    constructor() {}

    constructor(
        firstName: String,
        lastName: String,
        countryCode: Int,
        mobileNumber: Long,
        city: String,
        password: String,
        confirmPassword: String,
        referralCode: String,
        deviceId: String,
        deviceType: String
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.countryCode = countryCode
        this.mobileNumber = mobileNumber
        this.city = city
        this.password = password
        this.confirmPassword = confirmPassword
        this.referralCode = referralCode
        this.deviceId = deviceId
        this.deviceType = deviceType
    }
}
