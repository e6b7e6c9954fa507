package com.caldedex.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of driver/get-earning for a date range: the finished trips with fare, distance and time.
 */
public class MyEarningRESP {

    /** Boxed: the caller checks it for null first. */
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

        @SerializedName("driverEarning")
        @Expose
        public DriverEarning driverEarning;
    }

    public static class DriverEarning {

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
        /** "yyyy-MM-dd HH:mm:ss": the date part groups the chart bars. */
        @SerializedName("endTrip")
        @Expose
        public String endTrip;
        @SerializedName("totalPrice")
        @Expose
        public double totalPrice;
        /** Metres. */
        @SerializedName("totalKm")
        @Expose
        public double totalKm;
        /** Seconds. */
        @SerializedName("totalTime")
        @Expose
        public long totalTime;
    }
}
