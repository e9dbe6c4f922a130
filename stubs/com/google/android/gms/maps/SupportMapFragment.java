// Stand-in for play-services-maps' SupportMapFragment (no support-library version is served): a
// plain view that draws the map's circles and markers around its camera on a blank background (no
// tiles), and hands the map to the map-ready callback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view takes no touch input, so the camera moves only through moveCamera; the real
        // map also pans and zooms on gestures.
        map.view = new MapCanvas(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    /** Web Mercator at 256 dp per world at zoom 0, centred on the camera target. */
    static class MapCanvas extends View {

        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(232, 228, 218));
        }

        private double worldSize() {
            return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.cameraPosition.zoom);
        }

        private float x(LatLng p) {
            double size = worldSize();
            return (float) (getWidth() / 2.0 + ((p.longitude - map.cameraPosition.target.longitude) / 360.0) * size);
        }

        private float y(LatLng p) {
            double size = worldSize();
            return (float) (getHeight() / 2.0 + (mercator(map.cameraPosition.target.latitude) - mercator(p.latitude)) / (2 * Math.PI) * size);
        }

        private static double mercator(double latitude) {
            double rad = Math.toRadians(latitude);
            return Math.log(Math.tan(Math.PI / 4 + rad / 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            double metersPerPixel = 40075016.686 * Math.cos(Math.toRadians(map.cameraPosition.target.latitude)) / worldSize();
            for (Circle circle : map.circles) {
                LatLng c = circle.getCenter();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(x(c), y(c), (float) (circle.getRadius() / metersPerPixel), paint);
                if (circle.getStrokeWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(circle.getStrokeWidth());
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(x(c), y(c), (float) (circle.getRadius() / metersPerPixel), paint);
                }
            }
            for (Marker marker : map.markers) {
                LatLng p = marker.getPosition();
                if (marker.getIcon() != null) {
                    canvas.drawBitmap(marker.getIcon().getBitmap(), x(p) - marker.getIcon().getBitmap().getWidth() / 2f,
                            y(p) - marker.getIcon().getBitmap().getHeight(), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    // A marker without an icon is drawn as a red dot, where the real map shows its
                    // default pin.
                    canvas.drawCircle(x(p), y(p), 8 * getResources().getDisplayMetrics().density, paint);
                }
            }
        }
    }
}
