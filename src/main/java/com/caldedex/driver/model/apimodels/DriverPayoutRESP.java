/*
 * Gson model of the payout list: data wraps allPaymentData, with one AllPaymentDatum per date
 * giving its fare, commission and earning. Each amount is a boxed Double and stays null when its
 * key is absent, so callers check it before doing arithmetic.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payout list (driver payout screen): one row per payout date.
 */
public class DriverPayoutRESP {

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

        @SerializedName("allPaymentData")
        @Expose
        public List<AllPaymentDatum> allPaymentData;
    }

    public static class AllPaymentDatum {

        /** "yyyy-MM-dd". */
        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("fare")
        @Expose
        public Double fare;
        @SerializedName("commission")
        @Expose
        public Double commission;
        @SerializedName("earning")
        @Expose
        public Double earning;
    }
}
