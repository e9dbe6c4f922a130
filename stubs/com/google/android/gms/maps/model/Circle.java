// Stand-in for play-services-maps (no support-library version is served): a circle on the map; a
// change has the map redrawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private LatLng center;
    private double radius;
    /**
     * Fixed when the circle is created in this stub, unlike the real Circle, which can also change
     * it through setStrokeWidth.
     */
    private final float strokeWidth;
    private int fillColor;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        map.changed();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        map.changed();
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        map.changed();
    }

    public int getFillColor() {
        return fillColor;
    }
}
