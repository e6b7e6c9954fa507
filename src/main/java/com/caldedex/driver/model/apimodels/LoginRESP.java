package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the mobile and e-mail change (driver/editprofile/mobile, driver/editprofile/email): a new
 * token and the updated driver record.
 */
public class LoginRESP {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("driverData")
    @Expose
    public RegisterRESP.DriverData driverData;
}
