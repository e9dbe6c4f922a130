// Stand-in for Apptentive's Google Play rating provider (feedback and rating service, not served in
// a support-library version).
package com.apptentive.android.sdk.module.rating.impl;

import com.apptentive.android.sdk.module.rating.IRatingProvider;

/**
 * Opens no store page, unlike the library's.
 */
public class GooglePlayRatingProvider implements IRatingProvider {
}
