package com.caldedex.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One spinner entry of AddVehicleInfo (preference, type, make, model or seat count). Id 0 is the
 * "select ..." placeholder.
 */
public class VehicleInfoModel {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("name")
    @Expose
    public String name;
    /** Trip preferences carry a title. */
    @SerializedName("title")
    @Expose
    public String title;
    /** Vehicle types carry a value. */
    @SerializedName("value")
    @Expose
    public String value;
    /** Vehicle models carry their trip category (sent as tripCategoryId). */
    @SerializedName("tripcategoryId")
    @Expose
    public int tripcategoryId;

    public VehicleInfoModel() {
    }

    public VehicleInfoModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public VehicleInfoModel(int id, String name, String title, String value) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
