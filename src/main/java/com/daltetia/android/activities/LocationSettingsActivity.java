/*
 * Warns the user with SnackBars when Bluetooth is off, when location services are off, or when
 * certain list requests fail, and runs the Play Services location-settings resolution flow.
 * Between onResume and onPause the screen listens on the shared event bus for Bluetooth state
 * changes and network failures. The three bars follow a fixed order: a visible error bar blocks
 * the other two, and a visible Bluetooth bar blocks the location bar. The static locationResolved
 * flag stops onResume from repeating the settings check once the flag is set.
 */
package com.daltetia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.orhanobut.logger.Logger;
import com.rey.material.widget.SnackBar;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.state.PermissionEvent;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationSettingsActivity extends RequestPermissionBaseActivity implements OnLocationUpdatedListener {


    private SnackBar bluetoothSnackBar;
    private SnackBar errorSnackBar;
    private SnackBar locationSnackBar;

    /**
     * Static, so it is shared by every instance and subclass in the process. It is set to true on
     * a SUCCESS status, when the resolution dialog cannot be started, and on any result for
     * request 20001. It is never set back to false here, so after the first answer onResume only
     * shows the location bar and no longer opens the system dialog.
     */
    public static boolean locationResolved = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // SnackBar

        bluetoothSnackBar = SnackBar.make(this).duration(0L);
        // The Bluetooth and location bars are given a duration of 0, while the error bar below
        // gets 5000 ms.
        bluetoothSnackBar.applyStyle(R.style.SnackBarMultiLine);
        bluetoothSnackBar.text(R.string.notification_title_bluetoothDeactivated_android)
                .actionClickListener(new SnackBar.OnActionClickListener() {
                    @Override
                    public void onActionClick(SnackBar snackBar, int actionId) {

                        // Asks the SweetBlue manager to power Bluetooth on. The resulting ON state
                        // event reaches onBleStateEvent, which dismisses this bar and may show the
                        // location bar.
                        DaltetiaBleManager.getInstance().getBleManager().turnOn();
                    }
                }).duration(0L).actionText(R.string.button_turnOn);


        locationSnackBar = SnackBar.make(this).duration(0L);
        locationSnackBar.applyStyle(R.style.SnackBarMultiLine);
        locationSnackBar.text(R.string.notification_message_locationActivation_android)
                .actionClickListener(new SnackBar.OnActionClickListener() {
                    @Override
                    public void onActionClick(SnackBar snackBar, int actionId) {
                        // The action button runs the settings check even when locationResolved is
                        // already true, so the user can always ask for the dialog again.
                        checkLocationSettings();

                    }
                }).duration(0L).actionText(R.string.button_turnOn);


        errorSnackBar = SnackBar.make(this);
        errorSnackBar.applyStyle(R.style.SnackBarMultiLine);
        errorSnackBar.text(R.string.error_message).duration(5000L);
    }

    /**
     * Asynchronous: the result arrives in the callback, not on return. SUCCESS marks location as
     * resolved. RESOLUTION_REQUIRED opens the Play Services dialog under request code 20001, which
     * onActivityResult must match. SETTINGS_CHANGE_UNAVAILABLE opens the system location settings
     * screen and leaves the flag false, so the next onResume with location still off checks again.
     * Any other status code is ignored.
     */
    protected void checkLocationSettings() {
        LocationService.getInstance().checkSettings(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger.t("GeolocationManager").d("All location settings are satisfied.");
                        locationResolved = true;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logger.t("GeolocationManager").w("Location settings are not satisfied. Show the user a dialog to" +
                                "upgrade location settings. You should hook into the Activity onActivityResult and call this provider onActivityResult method for continuing this call flow. ");
                        // If the resolution intent cannot be sent, the flag is still set so
                        // onResume does not retry on every return to the screen, and the exception
                        // is reported to Crashlytics.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(LocationSettingsActivity.this, 20001);
                        } catch (IntentSender.SendIntentException e) {
                            locationResolved = true;
                            Logger.t("GeolocationManager").i("PendingIntent unable to execute request.");
                            Crashlytics.logException(e);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logger.t("GeolocationManager").i("Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        // Fallback when no in-app dialog can fix the settings: the user is sent to
                        // the system location source screen.
                        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);


                        break;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The isRegistered guard matters because greenrobot EventBus throws if the same subscriber
        // is registered twice.
        if (!DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.register(this);
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Announces on the bus that fine location permission is missing. This repeats on every
            // resume until the permission is granted.
            DaltetiaManager.eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
        }
        // Priority order: Bluetooth OFF and not resetting shows the Bluetooth bar; otherwise,
        // location disabled shows the location bar; otherwise the Bluetooth bar is dismissed. The
        // final branch leaves the location bar alone, which is hidden by onLocationUpdated or a
        // RESULT_OK from the resolution dialog.
        if (DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.OFF) &&
                (!DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.RESETTING))) {
            showBluetoothSnackBar();
        } else if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
            showLocationSnackBar();
            // Only the first unresolved resume opens the settings dialog, so declining it does not
            // bring it back on each resume.
            if (!locationResolved) {
                checkLocationSettings();
            }
        } else {
            bluetoothSnackBar.dismiss();

        }
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so a paused screen receives no bus events and cannot
        // touch its SnackBars.
        if (DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the request code passed to startResolutionForResult. Both OK and CANCELED set
        // the flag, so either answer ends the automatic prompting.
        if (requestCode == 20001) {
            locationResolved = true;


            switch (resultCode) {
                case Activity.RESULT_OK:
                    //The user agreed to make requiredsettings changes.

                    Logger.t("GeolocationManager").i("User agreed to make required location settings changes.");
                    // Only an accepted change hides the location bar. A cancel leaves it visible,
                    // and its action button can still rerun the check.
                    if (locationSnackBar.isShown()) {
                        locationSnackBar.dismiss();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.t("GeolocationManager").i("User chose not to make required location settings changes.");


                    break;
            }

        }
    }

    /**
     * Delivered on the main thread because it shows and dismisses views. It repeats the permission
     * check from onResume, because a state change can arrive while the permission is still
     * missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleStateEvent(BleManager.StateListener.StateEvent sEvent) {

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            DaltetiaManager.eventBus.post(new PermissionEvent(PermissionEvent.PermissionState.REQUESTED));
        }


        // The Bluetooth bar is shown only for a real switch to OFF, not for one that is part of a
        // reset or happens while the manager is still resetting. Entering ON hides it and then
        // shows the location bar if location is off, but without starting a settings check.
        if (sEvent.didEnter(BleManagerState.OFF) && (!sEvent.isFor(BleManagerState.RESETTING))
                && (!DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.RESETTING))) {
            showBluetoothSnackBar();
        } else if (sEvent.didEnter(BleManagerState.ON)) {
            bluetoothSnackBar.dismiss();
            if (!SmartLocation.with(this).location().state().locationServicesEnabled()) {
                showLocationSnackBar();
            }

        }


    }


    /**
     * Shows the error bar at most once at a time. The bar removes itself after its 5000 ms
     * duration.
     */
    private void showErrorSnackBar() {

        if (!errorSnackBar.isShown()) {

            errorSnackBar.show(this);
        }
    }

    /**
     * Suppressed while the error bar is visible, and the isShown check keeps repeated state events
     * from showing it again.
     */
    private void showBluetoothSnackBar() {
        if (!errorSnackBar.isShown()) {
            if (!bluetoothSnackBar.isShown()) {

                bluetoothSnackBar.show(this);
            }
        }
    }

    /**
     * Example: with Bluetooth and location both off, onResume shows only the Bluetooth bar. When
     * Bluetooth enters ON, onBleStateEvent dismisses it, and this method can then show the
     * location bar.
     */
    private void showLocationSnackBar() {
        if (!errorSnackBar.isShown()) {
            if (!bluetoothSnackBar.isShown()) {
                if (!locationSnackBar.isShown()) {

                    locationSnackBar.show(this);
                }
            }
        }
    }

    //Geolocation event
    @Override
    public void onLocationUpdated(Location location) {
        // Any location fix shows that location works again, so the location bar is hidden if
        // present.
        if (locationSnackBar.isShown()) {
            locationSnackBar.dismiss();
        }
    }

    @Subscribe
    public void onNetworkError(RequestInfo failure) {
        // Only failures of these three list requests show the error bar. Failures of other API
        // methods are ignored here.
        if (failure.getMethod().equals(ApiMethod.GET_WISTKI_LIST) || failure.getMethod().equals(ApiMethod.GET_MESSAGES_LIST) || failure.getMethod().equals(ApiMethod.GET_THREADS_LIST)) {
            showErrorSnackBar();
        }
    }

    @Subscribe
    public void onUnhandledNetworkError(FailedResult failure) {
        // Same rule as onNetworkError, but GET_DEVICES_LIST also counts for this failure type.
        if (failure.getRequest().equals(ApiMethod.GET_WISTKI_LIST) || failure.getRequest().equals(ApiMethod.GET_DEVICES_LIST) || failure.getRequest().equals(ApiMethod.GET_MESSAGES_LIST) || failure.getRequest().equals(ApiMethod.GET_THREADS_LIST)) {
            showErrorSnackBar();
        }
    }
}
