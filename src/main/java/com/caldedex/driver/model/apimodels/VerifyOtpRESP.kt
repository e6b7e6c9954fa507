/*
 * Gson-mapped reply to OTP verification with a status, message and a Data record holding the id,
 * mobile number and OTP.
 */
package com.caldedex.driver.model.apimodels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyOtpRESP {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    /**
     * Starts as false rather than null, so a reply with no status key leaves it false.
     */
    @SerializedName("status")
    @Expose
    var status: Boolean? = false

    inner class Data {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("mobileNumber")
        @Expose
        var mobileNumber: Long? = null

        @SerializedName("otp")
        @Expose
        var otp: Int? = null
    }
}
