/*
 * Request body describing a place. The constructor fills everything at once, storing latitude and
 * longitude as a two-item list inside a nested Point whose type is always "Point". Gson writes the
 * whole tree as nested JSON. Both classes implement Serializable and hold only serializable
 * values, so an instance can also go through Java serialization.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place of this phone, with its address. Serializable, since persisted jobs hold it. The point
 * keeps the coordinates in the order read back by UserDaltetia: latitude, then longitude.
 */
public class Position implements Serializable {

    /**
     * Nested so that the JSON holds position as an object with type and coordinates keys.
     */
    public static class Point implements Serializable {
        @SerializedName("type")
        private String type = "Point";
        /**
         * Declared as ArrayList, a Serializable type, and created empty. getCoordinates hands out
         * this same list, so a caller that changes it changes the position.
         */
        @SerializedName("coordinates")
        private ArrayList<Double> coordinates = new ArrayList<>();

        public List<Double> getCoordinates() {
            return coordinates;
        }
    }

    @SerializedName("position")
    private Point position = new Point();
    @SerializedName("accuracy")
    private Double accuracy = null;
    @SerializedName("formatted_address")
    private String formattedAddress = null;
    @SerializedName("thoroughfare")
    private String thoroughfare = null;
    @SerializedName("feature_name")
    private String featureName = null;
    @SerializedName("locality")
    private String locality = null;
    @SerializedName("country_name")
    private String countryName = null;
    @SerializedName("country_code")
    private String countryCode = null;
    @SerializedName("postal_code")
    private String postalCode = null;

    public Position(double latitude, double longitude, double accuracy, String formattedAddress, String thoroughfare,
                    String featureName, String locality, String countryName, String countryCode, String postalCode) {
        // Field initialisers have already made a fresh Point with an empty list, so these appends
        // put latitude at index 0 and longitude at index 1. For example, (48.85, 2.35) gives
        // [48.85, 2.35].
        this.position.coordinates.add(latitude);
        this.position.coordinates.add(longitude);
        this.accuracy = accuracy;
        this.formattedAddress = formattedAddress;
        this.thoroughfare = thoroughfare;
        this.featureName = featureName;
        this.locality = locality;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
    }

    public Point getPosition() {
        return position;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * Prints only the coordinates, accuracy and formatted address; the other address parts are
     * left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Position {\n");
        sb.append("    coordinates: ").append(position.coordinates).append("\n");
        sb.append("    accuracy: ").append(accuracy).append("\n");
        sb.append("    formattedAddress: ").append(formattedAddress).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
