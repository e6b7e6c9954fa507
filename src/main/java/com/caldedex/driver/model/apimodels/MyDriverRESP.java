package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The owner's drivers: each accepted request with the driver it went to.
 */
public class MyDriverRESP {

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
        public List<AcceptedRequest> requestList;
    }

    public static class AcceptedRequest {

        /** The request id. */
        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("status")
        @Expose
        public Integer status;
        /** The driver the request went to. */
        @SerializedName("requestedTo")
        @Expose
        public RequestedTo requestedTo;
        /** The vehicle assigned to that driver, or null; any JSON shape is kept as is. */
        @SerializedName("vehicle")
        @Expose
        public Object vehicle;

        public int getId() {
            return id;
        }

        public RequestedTo getRequestedTo() {
            return requestedTo;
        }

        public Object getVehicle() {
            return vehicle;
        }
    }

    /** A driver as the server sends one; also the owner of a driving request, a vehicle's driver and a driver for hire. */
    public static class RequestedTo {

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
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("city")
        @Expose
        public String city;
        @SerializedName("profilePicture")
        @Expose
        public String profilePicture;
        @SerializedName("isVerified")
        @Expose
        public boolean isVerified;
        @SerializedName("drivingLicense")
        @Expose
        public DrivingLicense drivingLicense;

        public int getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getCity() {
            return city;
        }

        public boolean getIsVerified() {
            return isVerified;
        }

        public DrivingLicense getDrivingLicense() {
            return drivingLicense;
        }
    }

    /** Driving licence details, also a licence document's data (GetDocumentRESP). */
    public static class DrivingLicense {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("licenseNumber")
        @Expose
        public String licenseNumber;
        /** Fixed English name, as in DrivingLicenseUpload.dummyVehicleTypes. */
        @SerializedName("vehicleType")
        @Expose
        public String vehicleType;
        /** ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
        @SerializedName("issuedOn")
        @Expose
        public String issuedOn;
        /** ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
        @SerializedName("expiryDate")
        @Expose
        public String expiryDate;
        @SerializedName("licensePhoto")
        @Expose
        public String licensePhoto;

        public String getLicenseNumber() {
            return licenseNumber;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
