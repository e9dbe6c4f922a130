/*
 * An event-bus wrapper posted for an unknown authentication-service device discovered with RSSI
 * above -65; it holds that event.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleManager;

public class NearbyDeviceEvent {

	private final BleManager.DiscoveryListener.DiscoveryEvent event ;

	public NearbyDeviceEvent(BleManager.DiscoveryListener.DiscoveryEvent event) {
		this.event = event ;
	}

	public BleManager.DiscoveryListener.DiscoveryEvent getEvent() { return event ; }
}
