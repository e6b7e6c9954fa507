package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the rating screen: the driver's overall rating and the riders' feedback entries.
 */
public class DriverRatingRESP {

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

        /** The overall rating. */
        @SerializedName("rating")
        @Expose
        public Rating rating;
        /** The feedback entries. */
        @SerializedName("driverRating")
        @Expose
        public List<DriverRating> driverRating;
    }

    public static class Rating {

        /** Text such as "4.5"; empty when the driver has no rating yet. */
        @SerializedName("driverRating")
        @Expose
        public String driverRating;
    }

    public static class DriverRating {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("rating")
        @Expose
        public double rating;
        @SerializedName("comment")
        @Expose
        public String comment;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("rider")
        @Expose
        public TripAvailableRESP.Rider rider;
    }
}
