package com.daltetia.sdk.ble;

/**
 * Whether this Daltetia is ringing, not, or on the verge
 */

public enum RingState {
	/**
	 * IN_PROGRESS spans from issuing a ring write until its result arrives.
	 */
	NOT_RINGING, IN_PROGRESS, RINGING
}
