package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of driver/get-cms: one CMS page (terms, privacy, about, contact) with an HTML body.
 */
public class CMSDetailRESP {

    /** Boxed: callers check it for null first. */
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

        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("cmsData")
        @Expose
        public String cmsData;
    }
}
