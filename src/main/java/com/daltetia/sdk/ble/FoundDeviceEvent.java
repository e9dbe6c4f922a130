/*
 * An event-bus wrapper posted when a device advertising the ownership service is discovered; it
 * holds that discovery event.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleManager;

public class FoundDeviceEvent {
	
	private final BleManager.DiscoveryListener.DiscoveryEvent event ;
	
	public FoundDeviceEvent(BleManager.DiscoveryListener.DiscoveryEvent event) {
		this.event = event ;
	}
	
	public BleManager.DiscoveryListener.DiscoveryEvent getEvent() { return event ; }
}
