/*
 * Holds one named location record with latitude, longitude, an integer accuracy, a description and
 * a date. The constructor sets every field once, and the getters only read them back.
 */
package com.daltetia.sdk.holders;

import java.util.Date;

public class DaltetiaSummary {
    private final String name;
    /**
     * Latitude, longitude and accuracy are boxed types, so each can be null, which a primitive
     * could not hold. Callers must check before unboxing.
     */
    private final Double latitude;
    private final Double longitude;
    private final Integer accuracy;
    private final String description;
    private final Date date;

    public DaltetiaSummary(String name, Double latitude, Double longitude, Integer accuracy, String description, Date date) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.description = description;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }
}
