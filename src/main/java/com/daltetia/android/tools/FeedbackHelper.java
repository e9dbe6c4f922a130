/*
 * Stateless wrapper that passes the given activity straight to Apptentive's message center, which
 * opens over it.
 */
package com.daltetia.android.tools;

import android.app.Activity;

import com.apptentive.android.sdk.Apptentive;

/**
 * Opens the feedback (bug report) form of the app's feedback service.
 */
public class FeedbackHelper {

    public static void showFeedback(Activity activity) {
        Apptentive.showMessageCenter(activity);
    }
}
