/*
 * Gson-mapped driver account record with nullable fields for identity, contact details, car,
 * driver type and verification flags; any key missing from the JSON leaves its field null.
 */
package com.caldedex.driver.model.apimodels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiRESP {
    @SerializedName("carId")
    @Expose
    var carId: Int? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("countryCode")
    @Expose
    var countryCode: Int? = null

    @SerializedName("driverType")
    @Expose
    var driverType: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Boolean? rather than Boolean, so callers must handle null separately from false.
     */
    @SerializedName("isDocumentUploaded")
    @Expose
    var isDocumentUploaded: Boolean? = null

    @SerializedName("isVerified")
    @Expose
    var isVerified: Boolean? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    /**
     * Long, not Int, so numbers beyond the Int range fit.
     */
    @SerializedName("mobileNumber")
    @Expose
    var mobileNumber: Long? = null

    @SerializedName("password")
    @Expose
    var password: String? = null
}
