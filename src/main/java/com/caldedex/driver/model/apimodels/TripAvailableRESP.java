/*
 * Gson model of the ongoing-trip reply: data.trips is a list of Trip. Each Trip links rider,
 * driver, vehicle and trip category by id, carries status codes, payment type, price and times,
 * and nests a Rider and its TripAddress points. Rider and TripAddress are reused by
 * DriverRatingRESP, DriverPayoutDetailRESP and TripHistoryRESP, so changing a key here changes how
 * those replies parse too. Since a stored copy is read back with this same class, a renamed key
 * leaves that field empty when an earlier copy is read.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of driver/driver-on-going-trip (also stored whole as JSON under the preference
 * "onGoingTrip"). Trip is also the element type of the socket trip lists.
 */
public class TripAvailableRESP {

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

        @SerializedName("trips")
        @Expose
        public List<Trip> trips;
    }

    /**
     * Every field is boxed, so any key absent from the JSON reads as null. Callers comparing
     * status or isReturnTrip with a number must handle null first.
     */
    public static class Trip {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("riderId")
        @Expose
        public Integer riderId;
        @SerializedName("driverId")
        @Expose
        public Integer driverId;
        @SerializedName("vehicleId")
        @Expose
        public Integer vehicleId;
        @SerializedName("tripCategoryId")
        @Expose
        public Integer tripCategoryId;
        /** 0 none, 1 driver accepted, 2 driver cancelled, 3 rider cancelled, 4 started, 5 finished. */
        @SerializedName("status")
        @Expose
        public Integer status;
        /** 1 for a return trip. */
        @SerializedName("isReturnTrip")
        @Expose
        public Integer isReturnTrip;
        /**
         * The same key in DriverPayoutDetailRESP.Trip is documented as 1 cash, 2 wallet, 3 pass.
         */
        @SerializedName("paymentType")
        @Expose
        public Integer paymentType;
        @SerializedName("totalPrice")
        @Expose
        public Double totalPrice;
        @SerializedName("startTripDateTime")
        @Expose
        public String startTripDateTime;
        @SerializedName("endTripDateTime")
        @Expose
        public String endTripDateTime;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("rider")
        @Expose
        public Rider rider;
        @SerializedName("tripAddress")
        @Expose
        public List<TripAddress> tripAddress;
    }

    public static class Rider {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("firstName")
        @Expose
        public String firstName;
        @SerializedName("lastName")
        @Expose
        public String lastName;
        @SerializedName("countryCode")
        @Expose
        public Integer countryCode;
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("profilePicture")
        @Expose
        public String profilePicture;
    }

    public static class TripAddress {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("tripId")
        @Expose
        public Integer tripId;
        /** 1 boarding point, 2 destination. */
        @SerializedName("addressType")
        @Expose
        public Integer addressType;
        @SerializedName("address")
        @Expose
        public String address;
        /**
         * lat and lng are boxed Doubles and stay null when the server omits them, so they are
         * checked before a map position is built from them.
         */
        @SerializedName("lat")
        @Expose
        public Double lat;
        @SerializedName("lng")
        @Expose
        public Double lng;
    }
}
