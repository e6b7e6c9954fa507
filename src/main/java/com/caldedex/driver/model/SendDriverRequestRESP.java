package com.caldedex.driver.model;

import com.caldedex.driver.model.apimodels.TripAvailableRESP;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip request sent to the driver over the socket. Its TripAddress is also read on its own as a
 * list (DidReceivedTripAddressListType).
 */
public class SendDriverRequestRESP {

    @SerializedName("en")
    @Expose
    public String en;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("data")
    @Expose
    public Data data;

    public static class Data {

        @SerializedName("tripId")
        @Expose
        public Integer tripId;
        @SerializedName("riderId")
        @Expose
        public Integer riderId;
        @SerializedName("tripCategoryId")
        @Expose
        public Integer tripCategoryId;
        @SerializedName("isReturnTrip")
        @Expose
        public Integer isReturnTrip;
        @SerializedName("tripAddress")
        @Expose
        public List<TripAddress> tripAddress;
    }

    /** The trip's addresses, as in the on-going trips. */
    public static class TripAddress extends TripAvailableRESP.TripAddress {
    }
}
