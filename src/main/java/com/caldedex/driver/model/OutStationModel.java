package com.caldedex.driver.model;

import com.caldedex.driver.model.apimodels.TripAvailableRESP;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of trip/get-out-station-list: outstation trips the driver can accept or reject by id.
 */
public class OutStationModel {

    @SerializedName("status")
    @Expose
    public boolean status;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("data")
    @Expose
    public List<Datum> data;

    public static class Datum {

        /** The trip id (sent as tripId to accept or reject). */
        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("riderId")
        @Expose
        public Integer riderId;
        @SerializedName("status")
        @Expose
        public Integer status;
        @SerializedName("isReturnTrip")
        @Expose
        public Integer isReturnTrip;
        /** Pickup first, drop last. */
        @SerializedName("tripAddress")
        @Expose
        public List<TripAvailableRESP.TripAddress> tripAddress;
        @SerializedName("tripSchedule")
        @Expose
        public TripSchedule tripSchedule;
    }

    public static class TripSchedule {

        @SerializedName("id")
        @Expose
        public Integer id;
        /** The pickup time, shown as sent. */
        @SerializedName("tripSchedule")
        @Expose
        public String tripSchedule;
    }
}
