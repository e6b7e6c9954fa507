/*
 * Gson model of the occupation list: data.occupation holds Occupation entries, each with a numeric
 * id, a name and a deleted flag. These are exposed both as public fields and as getters and
 * setters that read and write those same fields.
 */
package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of driver/get-occupation: the occupations a bike partner (driver type 5) can choose.
 */
public class PriderOccupationRESP {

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

        @SerializedName("occupation")
        @Expose
        public List<Occupation> occupation;
    }

    public static class Occupation {

        /**
         * id is a primitive long, so an entry without an "id" key reads as 0, not null; in the
         * same way a missing isDeleted reads as false.
         */
        @SerializedName("id")
        @Expose
        public long id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("isDeleted")
        @Expose
        public boolean isDeleted;

        /**
         * The empty public constructor lets code create an Occupation and fill it through the
         * setters. Deleted entries are kept in the list as the server sent them; nothing in this
         * class filters them out.
         */
        public Occupation() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** Kotlin callers reach this pair as the property {@code isIsDeleted}. */
        public boolean isIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }
    }
}
