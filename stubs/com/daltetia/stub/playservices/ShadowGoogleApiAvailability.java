// Stand-in for Google Play services on the phone (a host program, not the real one): a Robolectric
// shadow, listed in src/test/resources/robolectric.properties, that reports Play services present
// and current, so that the app's own checks pass and push registration starts.
package com.daltetia.stub.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whereas the real check reports missing or outdated services.
        return ConnectionResult.SUCCESS;
    }
}
