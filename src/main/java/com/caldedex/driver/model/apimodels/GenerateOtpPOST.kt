/*
 * Holds a mobile number and OTP; after the no-arg constructor, reading mobileNumber before
 * assignment throws.
 */
package com.caldedex.driver.model.apimodels

import java.math.BigInteger

class GenerateOtpPOST {
    lateinit var mobileNumber: BigInteger
    var otp = 0

    constructor() {}
    constructor(mobileNumber: BigInteger, otp: Int) {
        this.mobileNumber = mobileNumber
        this.otp = otp
    }
}
