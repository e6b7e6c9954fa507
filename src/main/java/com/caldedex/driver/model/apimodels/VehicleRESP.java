/*
 * Gson model of the vehicle list: data.vehicles holds Vehicle entries. Each keeps its ids (type,
 * make, model, trip category, driver) beside nested objects of the same names, three
 * VehicleDocument images, a text verification code and the assigned driver as
 * MyDriverRESP.RequestedTo. The getters only return fields. Because a Vehicle is written and read
 * with this same class, its nested make, model, category and documents travel with it to the next
 * screen.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of driver/vehicle/get-vehicles. A Vehicle is also passed whole as Gson JSON in the
 * "vehicle" extra to AddVehicleInfo, so it must round-trip through Gson.
 */
public class VehicleRESP {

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

        @SerializedName("vehicles")
        @Expose
        public List<Vehicle> vehicles;
    }

    /**
     * id is a primitive int and reads as 0 if absent. The other ids are boxed and read as null, so
     * a lookup by vehicleTypeId, makeId, vehicleModelId or tripCategoryId needs a null check.
     */
    public static class Vehicle {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("vehicleTypeId")
        @Expose
        public Integer vehicleTypeId;
        @SerializedName("makeId")
        @Expose
        public Integer makeId;
        @SerializedName("vehicleModelId")
        @Expose
        public Integer vehicleModelId;
        @SerializedName("year")
        @Expose
        public Integer year;
        @SerializedName("vehicleNumber")
        @Expose
        public String vehicleNumber;
        @SerializedName("seater")
        @Expose
        public Integer seater;
        @SerializedName("tripCategoryId")
        @Expose
        public Integer tripCategoryId;
        @SerializedName("color")
        @Expose
        public String color;
        /** "0" pending, "1" verified, "2" rejected; empty or null counts as unverified. */
        @SerializedName("isVerified")
        @Expose
        public String isVerified;
        /**
         * driverId and the nested driver object come from separate keys, so either can be null
         * while the other is set.
         */
        @SerializedName("driverId")
        @Expose
        public Integer driverId;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("updatedAt")
        @Expose
        public String updatedAt;
        /**
         * Each of the three documents is its own nested object, and a missing key leaves that
         * document null. Per-document checks therefore handle null before reading isVerified,
         * which here is a primitive int code, unlike the Vehicle's text isVerified.
         */
        @SerializedName("vehicleInsurance")
        @Expose
        public VehicleDocument vehicleInsurance;
        @SerializedName("vehiclePermit")
        @Expose
        public VehicleDocument vehiclePermit;
        @SerializedName("vehicleRegistration")
        @Expose
        public VehicleDocument vehicleRegistration;
        @SerializedName("vehicleType")
        @Expose
        public VehicleType vehicleType;
        @SerializedName("make")
        @Expose
        public Make make;
        @SerializedName("vehicleModel")
        @Expose
        public VehicleModel vehicleModel;
        @SerializedName("tripCategory")
        @Expose
        public TripCategory tripCategory;
        /** The driver assigned to this vehicle, or null. */
        @SerializedName("driver")
        @Expose
        public MyDriverRESP.RequestedTo driver;

        public int getId() {
            return id;
        }

        public String getVehicleNumber() {
            return vehicleNumber;
        }

        public String getColor() {
            return color;
        }

        /**
         * Returns the raw text code. A verified check compares strings and is written on the
         * literal, as in "1".equals(v.getIsVerified()), so that a null code gives false instead of
         * throwing.
         */
        public String getIsVerified() {
            return isVerified;
        }

        public Make getMake() {
            return make;
        }

        public VehicleModel getVehicleModel() {
            return vehicleModel;
        }

        public TripCategory getTripCategory() {
            return tripCategory;
        }

        public MyDriverRESP.RequestedTo getDriver() {
            return driver;
        }
    }

    /** One vehicle document image with its verification state. */
    public static class VehicleDocument {

        @SerializedName("imageUrl")
        @Expose
        public String imageUrl;
        /** 0 pending approval, 1 verified, 2 rejected (see note). */
        @SerializedName("isVerified")
        @Expose
        public int isVerified;
        /** The rejection reason. */
        @SerializedName("note")
        @Expose
        public String note;
    }

    public static class VehicleType {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
    }

    /**
     * Make and VehicleModel use a primitive int id (0 when absent), while VehicleType and
     * TripCategory use a boxed Integer (null when absent).
     */
    public static class Make {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("name")
        @Expose
        public String name;

        public String getName() {
            return name;
        }
    }

    public static class VehicleModel {

        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("name")
        @Expose
        public String name;

        public String getName() {
            return name;
        }
    }

    public static class TripCategory {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

        public String getName() {
            return name;
        }
    }
}
