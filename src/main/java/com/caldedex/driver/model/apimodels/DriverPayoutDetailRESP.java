/*
 * Gson model of one payout date's trip entries. The top level carries status, msg and data; data
 * holds the entry count and a list of PassBook rows, and each row nests its Trip, whose addresses
 * reuse TripAvailableRESP.TripAddress. Nothing here parses or checks values. Gson fills the public
 * fields by their SerializedName keys, and a key missing from the JSON leaves its field null, or
 * false for the primitive status.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pass book of one payout date (driver/pass-book-date): one row per finished trip.
 */
public class DriverPayoutDetailRESP {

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

        /** The day's number of entries over all pages. */
        @SerializedName("count")
        @Expose
        public int count;
        @SerializedName("passBook")
        @Expose
        public List<PassBook> passBook;
    }

    public static class PassBook {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("tripId")
        @Expose
        public Integer tripId;
        /** "yyyy-MM-dd HH:mm:ss". */
        @SerializedName("endTrip")
        @Expose
        public String endTrip;
        /**
         * totalPrice and commissionAmount are boxed Doubles, so an entry without them reads as
         * null rather than 0 and must be checked before unboxing.
         */
        @SerializedName("totalPrice")
        @Expose
        public Double totalPrice;
        @SerializedName("commissionAmount")
        @Expose
        public Double commissionAmount;
        @SerializedName("trip")
        @Expose
        public Trip trip;
    }

    public static class Trip {

        @SerializedName("id")
        @Expose
        public Integer id;
        /** 1 cash, 2 wallet, 3 pass. */
        @SerializedName("paymentType")
        @Expose
        public Integer paymentType;
        @SerializedName("tripAddress")
        @Expose
        public List<TripAvailableRESP.TripAddress> tripAddress;
    }
}
