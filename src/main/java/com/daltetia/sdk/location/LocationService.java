/*
 * Tracks the phone's location and physical activity through SmartLocation and publishes results on
 * DaltetiaManager.eventBus. init creates the single instance, whose constructor registers on the
 * bus, configures activity recognition, location updates and reverse geocoding, and starts updates
 * only if fine or coarse location permission is already granted; otherwise it posts a REQUESTED
 * PermissionEvent and waits for a GARANTED one. Each location fix is reverse-geocoded and posted
 * as LocationAddresses, while a confident change of activity restarts location updates with a new
 * interval and posts the DetectedActivity. A GoogleApiClient connected at construction serves
 * checkSettings, and a broadcast receiver posts a StatusHolder whenever location providers are
 * toggled.
 */
package com.daltetia.sdk.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.holders.LocationAddresses;
import com.daltetia.sdk.state.PermissionEvent;
import com.daltetia.sdk.state.StatusHolder;

import io.nlopez.smartlocation.OnActivityUpdatedListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.activity.config.ActivityParams;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationService implements OnActivityUpdatedListener, OnLocationUpdatedListener {

    /**
     * The constructor overwrites this static, so a value passed to setTag before init does not
     * survive.
     */
    private static String tag;
    /**
     * Update interval in milliseconds, 90000 at start; the constructor reads it into
     * locationParams and onActivityUpdated replaces it.
     */
    public static long interval = 90000;
    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static LocationService instance;
    /**
     * Starts as UNKNOWN, so the first confident known activity always counts as a change.
     */
    private int lastActivityType = DetectedActivity.UNKNOWN;

    public static LocationService getInstance() {
        return instance;
    }

    private final Context context;
    private final SmartLocation.LocationControl locationControl;
    private final SmartLocation.GeocodingControl geocoder;
    private final SmartLocation.ActivityRecognitionControl activityControl;

    private final LocationParams locationParams;
    private final GoogleApiClient apiClient;

    /**
     * Package-private, so callers outside this package go through init.
     */
    LocationService(Context context){
        this.context = context;
        this.tag = "";

        // Greenrobot EventBus throws when the same subscriber registers twice, hence the check.
        if(!DaltetiaManager.eventBus.isRegistered(this)){
            DaltetiaManager.eventBus.register(this);
        }

        // Activity recognition reports at a 60000 ms interval.
        activityControl = SmartLocation.with(context)
                .activity()
                .config(new ActivityParams.Builder()
                        .setInterval(60000)
                        .build());


        // Kept in a field because checkSettings builds its request from it; it holds the interval
        // as it was at construction, so later changes to interval do not reach checkSettings.
        locationParams = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.MEDIUM)
                .setInterval(interval)
                .setDistance(100).build();

        // Uses Google Play Services for fixes, with SmartLocation's fallback provider when that is
        // unavailable.
        locationControl = SmartLocation.with(context)
                .location(new LocationGooglePlayServicesWithFallbackProvider(context))
                .config(locationParams);

        geocoder = SmartLocation.with(context).geocoding();

        // Updates start only when fine or coarse permission is granted; with neither, a REQUESTED
        // event is posted and onPermissionGaranted starts them later.
        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            DaltetiaManager.eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
        } else {
            locationControl.start(this);
            activityControl.start(this);
        }

        // The connection is asynchronous; checkSettings depends on this client.
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        apiClient.connect();

        // Location switched on or off in the system settings: DaltetiaService shows or clears its
        // notification on the StatusHolder.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Either the GPS or the network provider being on counts as enabled.
                boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                DaltetiaManager.eventBus.post(new StatusHolder(enabled ? StatusHolder.EnabledState.ENABLED : StatusHolder.EnabledState.DISABLED));
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Later calls keep the first instance and ignore their Context.
     */
    public static void init(Context context) {
        if (instance != null) return;
        instance = new LocationService(context);
    }

    public static void setTag(String tag){
        LocationService.tag = tag;
    }

    /**
     * EventBus delivers this on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPermissionGaranted(PermissionEvent event){
        // The constructor registers before init assigns instance, so a GARANTED event delivered
        // during construction is ignored here.
        if (instance == null) return;
        if (event.getState() != PermissionEvent.PermissionState.GARANTED) return;

        // Rechecks because the event only reports a grant; with neither permission actually
        // granted, nothing starts.
        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        locationControl.start(this);
        activityControl.start(this);
    }

    @Override
    public void onActivityUpdated(DetectedActivity detectedActivity) {

        // send detected state
        if (detectedActivity.getConfidence() >= 100 && lastActivityType != detectedActivity.getType() && detectedActivity.getType() != DetectedActivity.UNKNOWN){

            // Every branch assigns 60000 ms, so any accepted change sets interval to 60000.
            switch (detectedActivity.getType()){
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.WALKING:
                case DetectedActivity.RUNNING:
                    interval = 60_000;
                    break;
                case DetectedActivity.STILL:
                    interval =  60_000;
                    break;
                case DetectedActivity.UNKNOWN:
                case DetectedActivity.TILTING:
                    interval = 60_000;
                    break;
                default:
                    interval = 60_000;
                    break;
            }

            // update location interval based on activity
            locationControl.stop();
            // Stopped above, reconfigured here and restarted below, so the new interval takes
            // effect on the running updates.
            locationControl.config(new LocationParams.Builder()
                    .setAccuracy(LocationAccuracy.MEDIUM)
                    .setInterval(interval)
                    .setDistance(100).build());

            locationControl.start(this);

            // Recorded so the same activity type is not acted on again until another type
            // intervenes.
            lastActivityType  = detectedActivity.getType();

            // Subscribers receive the Play Services DetectedActivity itself.
            DaltetiaManager.eventBus.post(detectedActivity);

        }

    }

    @Override
    public void onLocationUpdated(Location location) {

        // Geocoding is asynchronous; the LocationAddresses event carries both the fix and the
        // resolved addresses.
        geocoder.reverse(location, new OnReverseGeocodingListener() {
            @Override
            public void onAddressResolved(Location location, List<Address> addresses) {
                DaltetiaManager.eventBus.post(new LocationAddresses(location, addresses));
            }
        });
    }

    /**
     * Can return null when no fix is known, which reverseLastLocation checks.
     */
    public Location getLastLocation() {
        return locationControl.getLastLocation();
    }

    /**
     * Sends the cached fix through the same geocode-and-post path as a live update, so subscribers
     * get LocationAddresses without waiting for a new fix.
     */
    public void reverseLastLocation() {
        Location location = getLastLocation();
        if (location != null) {
            onLocationUpdated(location);
        }
    }

    /**
     * Asks Play Services whether system settings satisfy a one-shot request built from the
     * construction-time params (MEDIUM accuracy, the interval at construction, 100 m); the answer
     * goes to callback.
     */
    public void checkSettings(ResultCallback<LocationSettingsResult> callback){
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(buildRequest(locationParams, true))
                .build();

        LocationServices.SettingsApi.checkLocationSettings(apiClient, request).setResultCallback(callback);
    }

    /**
     * Uses the interval for both normal and fastest interval and the distance as smallest
     * displacement.
     */
    private LocationRequest buildRequest(LocationParams params, boolean once) {

        LocationRequest request = LocationRequest.create()
                .setFastestInterval(params.getInterval())
                .setInterval(params.getInterval())
                .setSmallestDisplacement(params.getDistance());

        // HIGH, MEDIUM, LOW and LOWEST map to the four Play Services priorities; any other value
        // leaves the request's default priority.
        switch (params.getAccuracy()) {
            case HIGH:
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case MEDIUM:
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case LOW:
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            case LOWEST:
                request.setPriority(LocationRequest.PRIORITY_NO_POWER);
                break;
            default:
                break;
        }
        // Limits the request to a single update.
        if (once) {
            request.setNumUpdates(1);
        }
        return request;
    }

}
