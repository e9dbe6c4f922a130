/*
 * Acts as the launch screen. It starts the background DaltetiaService, may start push
 * registration, then opens the first real screen and closes itself. The next screen is chosen from
 * stored state in a fixed order: the first-start preference is checked first, then the login
 * state, and LoginActivity is used when neither applies. If Play services do not report success,
 * registration is skipped and routing goes on as usual.
 */
package com.daltetia.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.service.RegistrationIntentService;
import com.daltetia.sdk.service.DaltetiaService;
import com.daltetia.sdk.ws.DaltetiaApiClient;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Fully qualified class name, used as the logger tag.
     */
    private String logTag;
    /**
     * Kept in a field so the same dialog instance can be checked with isShowing before show is
     * called.
     */
    private Dialog resolutionDialog;
    private Dialog playServicesErrorDialog;

    public SplashActivity()
    {
        this.logTag = SplashActivity.class.getName();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On Android 8.0 and later an app in the background may not call startService, so
        // startForegroundService is used there; the started service then has to call
        // startForeground itself.
        final Intent serviceIntent = new Intent(this, DaltetiaService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(serviceIntent);
        }
        else {
            this.startService(serviceIntent);
        }
        // Default destination, replaced only by the first-start branch or the logged-in branch
        // below.
        Intent intent = new Intent(this, LoginActivity.class);
        // checkPlayServices only runs once the status is already SUCCESS, so registration starts
        // only when Play services report success.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS && this.checkPlayServices()) {
            final Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(registrationIntent);
            }
            else {
                this.startService(registrationIntent);
            }
        }
        // The flag defaults to true, so a fresh install with no stored value goes to the tutorial;
        // TutorialActivity sets it to false when it hands over to login.
        if (PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_FIRST_START", true)) {
            intent = new Intent(this, TutorialActivity.class);
            // TutorialActivity sends this value with its analytics events.
            intent.putExtra("source", "SplashScreen");
        }
        else if (DaltetiaManager.getInstance().isLoggedIn()) {
            // Both branches open MainActivity; when no current user object is held, the list load
            // is requested before the screen opens.
            if (DaltetiaManager.getInstance().getCurrentUser() != null) {
                intent = new Intent(this, MainActivity.class);
            }
            else {
                DaltetiaApiClient.getInstance().loadDaltetiaList();
                intent = new Intent(this, MainActivity.class);
            }
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // come back here.
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Returns true only when Play services report SUCCESS. Any other code shows a dialog or finishes
     * the activity, and always returns false.
     */
    protected boolean checkPlayServices() {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Google Play services needs to be updated
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                // An update-required status gets its dialog from the GooglePlayServicesUtil helper
                // with request code 0; other user-resolvable codes use request code 9000 below.
                this.playServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
                if (!this.playServicesErrorDialog.isShowing()) {
                    this.playServicesErrorDialog.show();
                }
            }
            else if (availability.isUserResolvableError(resultCode)) {
                this.resolutionDialog = availability.getErrorDialog(this, resultCode, 9000);
                if (!this.resolutionDialog.isShowing()) {
                    this.resolutionDialog.show();
                }
            }
            else {
                // An error the user cannot resolve is only logged, and the activity is finished.
                Logger.i(this.logTag, "This device is not supported.");
                this.finish();
            }
            return false;
        }
        return true;
    }
}
