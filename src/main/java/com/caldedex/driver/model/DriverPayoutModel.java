/*
 * Holds one payout row as four strings: date, tripFare, hahaCommunity and earning. Values are set
 * by the constructor and can be replaced by the setters, with no parsing or checks.
 */
package com.caldedex.driver.model;

public class DriverPayoutModel {
    private String date,tripFare,hahaCommunity,earning;

    /**
     * Stores each argument as given, null included.
     */
    public DriverPayoutModel(String date, String tripFare, String hahaCommunity, String earning) {
        this.date = date;
        this.tripFare = tripFare;
        this.hahaCommunity = hahaCommunity;
        this.earning = earning;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTripFare() {
        return tripFare;
    }

    public void setTripFare(String tripFare) {
        this.tripFare = tripFare;
    }

    public String getHahaCommunity() {
        return hahaCommunity;
    }

    public void setHahaCommunity(String hahaCommunity) {
        this.hahaCommunity = hahaCommunity;
    }

    public String getEarning() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }
}
