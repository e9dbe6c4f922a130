// Stand-in for Google Play services' location settings check (a host program, not the real one): a
// Robolectric shadow of the object in LocationServices.SettingsApi (zzbk in play-services-location
// 16.0.0), listed in src/test/resources/robolectric.properties. It answers through the caller's
// callback, on the main thread, from the phone's own location providers: GPS or network enabled is
// SUCCESS; both disabled is RESOLUTION_REQUIRED, whose resolution opens the phone's location settings.
package com.daltetia.stub.playservices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzbk;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(zzbk.class)
public class ShadowSettingsApi {

    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Status status;
        // The request is ignored, so either provider being enabled counts as enough, whereas the
        // real check weighs the requested accuracy and other needs.
        if (locations.isProviderEnabled(LocationManager.GPS_PROVIDER) || locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
        }
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
    }
}
