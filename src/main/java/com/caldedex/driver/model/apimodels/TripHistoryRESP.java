/*
 * Gson model of the trip history. data.driverRide carries the server's total count and a list of
 * Row entries. Each Row pairs its totals (price, time, distance) with the Rider and a short Trip
 * holding the status, start and end times, payment type and an optional Corporate.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Trip history (today or a week): the finished rides with the server's total count.
 */
public class TripHistoryRESP {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("data")
    @Expose
    public Data data;

    public static class Data {

        @SerializedName("driverRide")
        @Expose
        public DriverRide driverRide;
    }

    /**
     * count is a boxed Integer and rows is a list, and either is null when its key is missing, so
     * a caller neither shows nor sums them without a null check.
     */
    public static class DriverRide {

        @SerializedName("count")
        @Expose
        public Integer count;
        @SerializedName("rows")
        @Expose
        public List<Row> rows;
    }

    public static class Row {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("tripId")
        @Expose
        public Integer tripId;
        /**
         * totalPrice is a primitive double and reads as 0 when absent, unlike the boxed totalTime
         * and totalKm. With the units noted below, totalTime 5400 is 90 minutes and totalKm 12500
         * is 12.5 km.
         */
        @SerializedName("totalPrice")
        @Expose
        public double totalPrice;
        /** Seconds. */
        @SerializedName("totalTime")
        @Expose
        public Long totalTime;
        /** Metres. */
        @SerializedName("totalKm")
        @Expose
        public Double totalKm;
        @SerializedName("rider")
        @Expose
        public TripAvailableRESP.Rider rider;
        @SerializedName("trip")
        @Expose
        public Trip trip;
    }

    public static class Trip {

        @SerializedName("id")
        @Expose
        public Integer id;
        /** 5 finished; anything else counts as not completed. */
        @SerializedName("status")
        @Expose
        public Integer status;
        /** "yyyy-MM-dd HH:mm:ss". */
        @SerializedName("startTripDateTime")
        @Expose
        public String startTripDateTime;
        /** "yyyy-MM-dd HH:mm:ss". */
        @SerializedName("endTripDateTime")
        @Expose
        public String endTripDateTime;
        @SerializedName("paymentType")
        @Expose
        public Integer paymentType;
        /**
         * Stays null when the JSON has no corporate object, so reading companyName needs a null
         * check.
         */
        @SerializedName("corporate")
        @Expose
        public Corporate corporate;
    }

    public static class Corporate {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("companyName")
        @Expose
        public String companyName;
    }
}
