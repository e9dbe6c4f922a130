// Stand-in for Apptentive (com.apptentive.android.sdk.Apptentive, a feedback and rating service; only
// an AndroidX version is served): a plain stand-in that records what the app hands it and shows
// nothing.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.apptentive.android.sdk.module.rating.IRatingProvider;

public class Apptentive {

    private static final String TAG = "Apptentive";

    static IRatingProvider ratingProvider;
    static String pushToken;
    static Bundle pendingPushNotification;

    public static void onStart(Activity activity) {
        // Only logs, whereas the library tracks the app's visibility with these calls.
        Log.d(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    public static void setRatingProvider(IRatingProvider provider) {
        ratingProvider = provider;
    }

    public static void setPushNotificationIntegration(Context context, int pushProvider, String token) {
        // Only keeps the token; the context and provider are ignored, so nothing registers with
        // the library's push service.
        pushToken = token;
    }

    /**
     * Keeps the push only when it is one of Apptentive's own (it carries an "apptentive" entry).
     */
    public static boolean setPendingPushNotification(Context context, Bundle data) {
        if (data == null || !data.containsKey("apptentive")) {
            return false;
        }
        pendingPushNotification = data;
        return true;
    }

    /** No interaction is configured here, so none is shown. */
    public static boolean engage(Activity activity, String event) {
        Log.d(TAG, "engage " + event);
        return false;
    }

    /** There is no message center here, so none is shown. */
    public static boolean showMessageCenter(Context context) {
        Log.d(TAG, "showMessageCenter");
        return false;
    }
}
