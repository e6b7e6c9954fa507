package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Session reply of login, register, getdriverbyid, socket-reconnection and online/status: the auth
 * token and the driver record. Also the "data" of OnlineOfflineRESP and SelectOptionRESP.
 */
public class RegisterRESP {

    @SerializedName("status")
    @Expose
    public boolean status;
    @SerializedName("msg")
    @Expose
    public String msg;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("driverData")
    @Expose
    public DriverData driverData;

    /** Kotlin callers read this as {@code isStatus}. */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /** Called from WebSocketController (Java). */
    public DriverData getDriverData() {
        return driverData;
    }

    public void setDriverData(DriverData driverData) {
        this.driverData = driverData;
    }

    /**
     * The driver's profile. Stored as JSON under the preference "driver" and read back with Gson, so
     * every field here survives that round trip.
     */
    public static class DriverData {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("firstName")
        @Expose
        public String firstName;
        @SerializedName("lastName")
        @Expose
        public String lastName;
        @SerializedName("email")
        @Expose
        public String email;
        @SerializedName("countryCode")
        @Expose
        public Integer countryCode;
        /** A String: it goes into an Intent extra read back with getString. */
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("city")
        @Expose
        public String city;
        /** "" (or absent) until the driver picks a type; Gson turns a JSON number into its text. */
        @SerializedName("driverType")
        @Expose
        public String driverType;
        @SerializedName("isDocumentUploaded")
        @Expose
        public boolean isDocumentUploaded;
        @SerializedName("isVerified")
        @Expose
        public Boolean isVerified;
        @SerializedName("isMobileVerified")
        @Expose
        public Boolean isMobileVerified;
        @SerializedName("carPoolStatus")
        @Expose
        public int carPoolStatus;
        @SerializedName("adminCarpoolStatus")
        @Expose
        public int adminCarpoolStatus;
        /** 0 while no occupation is chosen. */
        @SerializedName("priderId")
        @Expose
        public int priderId;
        @SerializedName("driverRating")
        @Expose
        public double driverRating;
        @SerializedName("profilePicture")
        @Expose
        public String profilePicture;
        @SerializedName("isOnline")
        @Expose
        public int isOnline;
        @SerializedName("tripStatus")
        @Expose
        public int tripStatus;
        @SerializedName("socketId")
        @Expose
        public String socketId;
        @SerializedName("deviceId")
        @Expose
        public String deviceId;
        @SerializedName("deviceType")
        @Expose
        public String deviceType;
        @SerializedName("referralCode")
        @Expose
        public String referralCode;
        @SerializedName("referredBy")
        @Expose
        public Integer referredBy;
        @SerializedName("lat")
        @Expose
        public double lat;
        /** JSON key "long" is a Java keyword. */
        @SerializedName("long")
        @Expose
        public double _long;
        @SerializedName("angle")
        @Expose
        public double angle;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("updatedAt")
        @Expose
        public String updatedAt;

        /** Called from WebSocketController (Java). */
        public double getDriverRating() {
            return driverRating;
        }

        public void setDriverRating(double driverRating) {
            this.driverRating = driverRating;
        }
    }
}
