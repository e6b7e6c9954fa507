package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Driving requests the driver has received from vehicle owners (accept or reject each by its id,
 * sent as requestId).
 */
public class DrivingRequestRESP {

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

        @SerializedName("requestList")
        @Expose
        public List<RequestList> requestList;
    }

    public static class RequestList {

        /** The request id (Keys.requestId in accept/reject). */
        @SerializedName("id")
        @Expose
        public int id;
        /** 0 pending, 1 accepted, 2 rejected. */
        @SerializedName("status")
        @Expose
        public Integer status;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("updatedAt")
        @Expose
        public String updatedAt;
        /** The owner who sent the request. */
        @SerializedName("requestedBy")
        @Expose
        public MyDriverRESP.RequestedTo requestedBy;

        public int getId() {
            return id;
        }
    }
}
