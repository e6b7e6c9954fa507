/*
 * Gson-mapped reply to an OTP request: status, message and field name wrap a nested Data record
 * carrying the id, mobile number and OTP.
 */
package com.caldedex.driver.model.apimodels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GenerateOtpRESP {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("field")
    @Expose
    var field: String? = null

    @SerializedName("msg")
    @Expose
    var msg: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    /**
     * Nested rather than inner, so it needs no enclosing GenerateOtpRESP instance.
     */
    class Data {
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
