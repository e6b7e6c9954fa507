/*
 * Maps a server reply through Gson into a status flag, two strings msg and field, and a data
 * payload, plus three inner classes: Data, DriverData and AssignTo. Each field is tied to its JSON
 * key by @SerializedName, so Java names may differ from the keys, as with "long" read into _long.
 * Data holds a DriverData and DriverData holds an AssignTo, forming one nested chain, while the
 * top-level data field is typed RegisterRESP instead of Data. Getters and setters only move values
 * in and out, with no checks or conversions.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson through reflection; with no constructor declared, the default one leaves every
 * field null until set.
 */
public class OnlineOfflineRESP {
    /**
     * A boxed Boolean, so a reply without "status" leaves it null rather than false; unboxing it
     * then throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("field")
    @Expose
    private String field;
    /**
     * Parsed as RegisterRESP, the same type WebSocketController reads from a socket-reconnect
     * reply's "data"; the inner Data class below plays no part in this key.
     */
    @SerializedName("data")
    @Expose
    private RegisterRESP data;

    /**
     * Returns the boxed value as it is, null included.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public RegisterRESP getData() {
        return data;
    }

    public void setData(RegisterRESP data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so building one with new needs an enclosing OnlineOfflineRESP, as
     * in outer.new AssignTo(); in this file it is reached only through DriverData.assignTo.
     */
    public class AssignTo {

        /**
         * Primitive ints default to 0, so a reply that leaves out "id" or any other int key in
         * this class reads the same as one that sends 0.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("vehicleTypeId")
        @Expose
        private int vehicleTypeId;
        @SerializedName("makeId")
        @Expose
        private int makeId;
        @SerializedName("vehicleModelId")
        @Expose
        private int vehicleModelId;
        /**
         * A whole number such as 2019 fits; a fractional JSON value like 2019.5 fails Gson's int
         * parsing and aborts reading the whole reply.
         */
        @SerializedName("year")
        @Expose
        private int year;
        @SerializedName("vehicleNumber")
        @Expose
        private String vehicleNumber;
        @SerializedName("seater")
        @Expose
        private int seater;
        @SerializedName("tripCategoryId")
        @Expose
        private int tripCategoryId;
        @SerializedName("vehicleInsurance")
        @Expose
        private String vehicleInsurance;
        @SerializedName("vehiclePermit")
        @Expose
        private String vehiclePermit;
        @SerializedName("vehicleRegistration")
        @Expose
        private String vehicleRegistration;
        @SerializedName("color")
        @Expose
        private String color;
        /**
         * A String here but a Boolean in DriverData; Gson's string adapter turns a JSON true into
         * the text "true" and a number such as 1 into "1".
         */
        @SerializedName("isVerified")
        @Expose
        private String isVerified;
        /**
         * Typed Object, so Gson picks the Java type from the JSON: an object becomes a map, an
         * array a list, a number a Double, and text a String.
         */
        @SerializedName("docVerification")
        @Expose
        private Object docVerification;
        /**
         * Timestamps stay as the sent text; nothing in this class parses them into dates.
         */
        @SerializedName("createdAt")
        @Expose
        private String createdAt;
        @SerializedName("updatedAt")
        @Expose
        private String updatedAt;
        /**
         * Same key as DriverData.assignTo, but in this class it holds a number rather than a
         * nested object.
         */
        @SerializedName("assignTo")
        @Expose
        private int assignTo;
        @SerializedName("driverId")
        @Expose
        private int driverId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getVehicleTypeId() {
            return vehicleTypeId;
        }

        public void setVehicleTypeId(int vehicleTypeId) {
            this.vehicleTypeId = vehicleTypeId;
        }

        public int getMakeId() {
            return makeId;
        }

        public void setMakeId(int makeId) {
            this.makeId = makeId;
        }

        public int getVehicleModelId() {
            return vehicleModelId;
        }

        public void setVehicleModelId(int vehicleModelId) {
            this.vehicleModelId = vehicleModelId;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public String getVehicleNumber() {
            return vehicleNumber;
        }

        public void setVehicleNumber(String vehicleNumber) {
            this.vehicleNumber = vehicleNumber;
        }

        public int getSeater() {
            return seater;
        }

        public void setSeater(int seater) {
            this.seater = seater;
        }

        public int getTripCategoryId() {
            return tripCategoryId;
        }

        public void setTripCategoryId(int tripCategoryId) {
            this.tripCategoryId = tripCategoryId;
        }

        public String getVehicleInsurance() {
            return vehicleInsurance;
        }

        public void setVehicleInsurance(String vehicleInsurance) {
            this.vehicleInsurance = vehicleInsurance;
        }

        public String getVehiclePermit() {
            return vehiclePermit;
        }

        public void setVehiclePermit(String vehiclePermit) {
            this.vehiclePermit = vehiclePermit;
        }

        public String getVehicleRegistration() {
            return vehicleRegistration;
        }

        public void setVehicleRegistration(String vehicleRegistration) {
            this.vehicleRegistration = vehicleRegistration;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getIsVerified() {
            return isVerified;
        }

        public void setIsVerified(String isVerified) {
            this.isVerified = isVerified;
        }

        public Object getDocVerification() {
            return docVerification;
        }

        public void setDocVerification(Object docVerification) {
            this.docVerification = docVerification;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public int getAssignTo() {
            return assignTo;
        }

        public void setAssignTo(int assignTo) {
            this.assignTo = assignTo;
        }

        public int getDriverId() {
            return driverId;
        }

        public void setDriverId(int driverId) {
            this.driverId = driverId;
        }

    }

    /**
     * Pairs a "token" string with a DriverData object; like the other inner classes, it needs an
     * enclosing instance when built with new.
     */
    public class Data {

        @SerializedName("token")
        @Expose
        private String token;
        @SerializedName("driverData")
        @Expose
        private DriverData driverData;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public DriverData getDriverData() {
            return driverData;
        }

        public void setDriverData(DriverData driverData) {
            this.driverData = driverData;
        }

    }

    /**
     * Every field maps one JSON key of the driver object, and the accessors below only copy
     * values.
     */
    public class DriverData {

        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        @SerializedName("lastName")
        @Expose
        private String lastName;
        @SerializedName("countryCode")
        @Expose
        private int countryCode;
        /**
         * A long holds values past int's limit of 2147483647, which ten-digit numbers exceed;
         * being a number, it keeps no leading zero.
         */
        @SerializedName("mobileNumber")
        @Expose
        private long mobileNumber;
        @SerializedName("city")
        @Expose
        private String city;
        /**
         * isVerified, isDocumentUploaded and isMobileVerified are boxed and read as null when
         * absent, while int flags such as isOnline read as 0.
         */
        @SerializedName("isVerified")
        @Expose
        private Boolean isVerified;
        /**
         * Kept as the raw integer from the reply; this class gives its values no meaning.
         */
        @SerializedName("tripStatus")
        @Expose
        private int tripStatus;
        @SerializedName("isDocumentUploaded")
        @Expose
        private Boolean isDocumentUploaded;
        @SerializedName("isMobileVerified")
        @Expose
        private Boolean isMobileVerified;
        @SerializedName("driverType")
        @Expose
        private int driverType;
        @SerializedName("deviceId")
        @Expose
        private String deviceId;
        /**
         * A String here although AssignTo.id is an int; a numeric JSON value still reads in as its
         * text, e.g. 7 becomes "7".
         */
        @SerializedName("carId")
        @Expose
        private String carId;
        @SerializedName("isOnline")
        @Expose
        private int isOnline;
        /**
         * Holds the id as the reply gives it; WebSocketController saves the live id under the same
         * "socketId" name on each connect.
         */
        @SerializedName("socketId")
        @Expose
        private String socketId;
        /**
         * angle, lat and long are doubles that default to 0.0, so a missing value cannot be told
         * apart from a real 0.0.
         */
        @SerializedName("angle")
        @Expose
        private double angle;
        @SerializedName("referralCode")
        @Expose
        private String referralCode;
        /**
         * Gson builds this nested object as the AssignTo class above; a JSON null or a missing key
         * leaves it null.
         */
        @SerializedName("assignTo")
        @Expose
        private AssignTo assignTo;
        @SerializedName("lat")
        @Expose
        private double lat;
        /**
         * The JSON key is "long", a Java keyword, so the field is named _long and its accessors
         * are getLong and setLong.
         */
        @SerializedName("long")
        @Expose
        private double _long;
        /**
         * Gson matches keys by exact spelling, so "adminCarpoolStatus" and "carPoolStatus" below
         * differ in case and must stay written as shown.
         */
        @SerializedName("adminCarpoolStatus")
        @Expose
        private int adminCarpoolStatus;
        @SerializedName("carPoolStatus")
        @Expose
        private int carPoolStatus;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public int getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public long getMobileNumber() {
            return mobileNumber;
        }

        public void setMobileNumber(long mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public Boolean getIsVerified() {
            return isVerified;
        }

        public void setIsVerified(Boolean isVerified) {
            this.isVerified = isVerified;
        }

        public int getTripStatus() {
            return tripStatus;
        }

        public void setTripStatus(int tripStatus) {
            this.tripStatus = tripStatus;
        }

        public Boolean getIsDocumentUploaded() {
            return isDocumentUploaded;
        }

        public void setIsDocumentUploaded(Boolean isDocumentUploaded) {
            this.isDocumentUploaded = isDocumentUploaded;
        }

        public Boolean getIsMobileVerified() {
            return isMobileVerified;
        }

        public void setIsMobileVerified(Boolean isMobileVerified) {
            this.isMobileVerified = isMobileVerified;
        }

        public int getDriverType() {
            return driverType;
        }

        public void setDriverType(int driverType) {
            this.driverType = driverType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(int isOnline) {
            this.isOnline = isOnline;
        }

        public String getSocketId() {
            return socketId;
        }

        public void setSocketId(String socketId) {
            this.socketId = socketId;
        }

        public double getAngle() {
            return angle;
        }

        public void setAngle(double angle) {
            this.angle = angle;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public void setReferralCode(String referralCode) {
            this.referralCode = referralCode;
        }

        /**
         * Returns null when the reply had no "assignTo" object, and reading its fields then throws
         * NullPointerException.
         */
        public AssignTo getAssignTo() {
            return assignTo;
        }

        public void setAssignTo(AssignTo assignTo) {
            this.assignTo = assignTo;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLong() {
            return _long;
        }

        public void setLong(double _long) {
            this._long = _long;
        }

        public int getAdminCarpoolStatus() {
            return adminCarpoolStatus;
        }

        public void setAdminCarpoolStatus(int adminCarpoolStatus) {
            this.adminCarpoolStatus = adminCarpoolStatus;
        }

        /**
         * Returns 0 when the reply had no "carPoolStatus", like the other int fields.
         */
        public int getCarPoolStatus() {
            return carPoolStatus;
        }

        public void setCarPoolStatus(int carPoolStatus) {
            this.carPoolStatus = carPoolStatus;
        }

    }
}
