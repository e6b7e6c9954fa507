package com.caldedex.driver.model.apimodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the document list (driver/upload GET). A Document is also passed whole as Gson JSON in
 * the "data" extra to DrivingLicenseUpload.
 */
public class GetDocumentRESP {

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

        @SerializedName("documents")
        @Expose
        public List<Document> documents;

        public List<Document> getDocuments() {
            return documents;
        }

        public void setDocuments(List<Document> documents) {
            this.documents = documents;
        }
    }

    public static class Document {

        @SerializedName("name")
        @Expose
        public String name;
        /** driverLicense, vehicleInsurance, vehiclePermit, vehicleRegistration, aadharCard, panCard, profilePicture ... */
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("isUploaded")
        @Expose
        public boolean isUploaded;
        /** 0 pending, 1 verified, 2 rejected (see note). */
        @SerializedName("isDocVerified")
        @Expose
        public int isDocVerified;
        /** The rejection reason. */
        @SerializedName("note")
        @Expose
        public String note;
        /** The document's details; filled for the driving licence. */
        @SerializedName("data")
        @Expose
        public MyDriverRESP.DrivingLicense data;
        /**
         * UI state (row expanded), not sent by the server. Kotlin reaches it as the field
         * {@code selected} and as the property {@code isSelected} (isSelected()/setSelected()).
         */
        @SerializedName("selected")
        @Expose
        public boolean selected;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
