// Stand-in for play-services-maps' GoogleMap (no support-library version is served): keeps the
// camera, the markers, the circles and the my-location setting that the app gives it, and has its
// view redrawn when they change.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    final List<Marker> markers = new ArrayList<Marker>();
    final List<Circle> circles = new ArrayList<Circle>();
    CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0F);
    boolean myLocationEnabled;
    View view;

    GoogleMap() {
    }

    /**
     * Only records the flag, which the drawing never shows; the real map draws the location dot
     * and throws SecurityException when no location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        changed();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        changed();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Called by the markers and circles too when they are changed. */
    public void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
