package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Drivers who drive for others (driver only) and can be sent a request.
 */
public class CaldeDexDriverRESP {

    @SerializedName("status")
    @Expose
    public boolean status;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("data")
    @Expose
    public Data data;

    public static class Data {

        @SerializedName("driverList")
        @Expose
        public List<MyDriverRESP.RequestedTo> driverList;
    }
}
