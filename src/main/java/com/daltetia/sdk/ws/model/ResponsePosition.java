/*
 * Answer object filled by Gson and only read, through getters. Every field stays null when the
 * answer lacks its key.
 */
package com.daltetia.sdk.ws.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The last known place of a tag as the server returns it.
 */
public class ResponsePosition {

    public static class Point {
        @SerializedName("type")
        private String type = null;
        /**
         * BigDecimal keeps each coordinate exactly as the JSON text gives it. The list is null,
         * not empty, when the key is missing.
         */
        @SerializedName("coordinates")
        private List<BigDecimal> coordinates = null;

        public List<BigDecimal> getCoordinates() {
            return coordinates;
        }
    }

    @SerializedName("position")
    private Point position = null;
    /**
     * A whole number here, unlike the Double accuracy of Position.
     */
    @SerializedName("accuracy")
    private Integer accuracy = null;
    @SerializedName("formatted_address")
    private String formattedAddress = null;
    @SerializedName("date")
    private Date date = null;

    public Point getPosition() {
        return position;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public Date getDate() {
        return date;
    }
}
