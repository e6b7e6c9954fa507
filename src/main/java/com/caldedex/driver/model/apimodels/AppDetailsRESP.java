/*
 * Gson model for the app version check: status and msg sit beside data, whose appVersionData gives
 * the app's name, type, version string and whether an update is forced.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of app-version/get-detail.
 */
public class AppDetailsRESP {

    /**
     * A primitive, so a missing or null status reads as false.
     */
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

        @SerializedName("appVersionData")
        @Expose
        public AppVersionData appVersionData;
    }

    public static class AppVersionData {

        @SerializedName("appName")
        @Expose
        public String appName;
        @SerializedName("appType")
        @Expose
        public String appType;
        @SerializedName("appVersion")
        @Expose
        public String appVersion;
        /**
         * A missing or null flag reads as false, meaning no forced update.
         */
        @SerializedName("forceUpdate")
        @Expose
        public boolean forceUpdate;
    }
}
