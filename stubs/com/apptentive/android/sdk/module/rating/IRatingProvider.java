// Stand-in for Apptentive's rating provider type (feedback and rating service, not served in a
// support-library version): what Apptentive.setRatingProvider accepts.
package com.apptentive.android.sdk.module.rating;

/**
 * Declares none of the library's rating methods.
 */
public interface IRatingProvider {
}
