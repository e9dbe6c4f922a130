/*
 * Picks a reconnect filter for one device from the RSSI statistics stored on it. Each instance
 * starts from the DaltetiaManagerConfig settings and then replaces only the reconnect filter.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleNodeConfig;
import com.idevicesinc.sweetblue.utils.Interval;

public class DeviceReconnectConfig extends DaltetiaManagerConfig {
    private BleNodeConfig.DefaultReconnectFilter defaultReconnectFilter = new BleNodeConfig.DefaultReconnectFilter(
            Interval.secs(2.0),
            Interval.secs(30.0),
            Interval.secs(6.0),
            Interval.mins(1));
    private BleNodeConfig.DefaultReconnectFilter fastReconnectFilter = new BleNodeConfig.DefaultReconnectFilter(
            Interval.secs(3.0),
            Interval.secs(30.0),
            Interval.secs(6.0),
            Interval.mins(1));
    private static double adaptiveThreshold = 7.0;

    public DeviceReconnectConfig(BleDevice device) {
        RssiTracker rssi = device.appData();
        reconnectFilter = defaultReconnectFilter;
        // The tracker must be present and both conditions must hold. For example, deltaDb 5.0 with
        // 40 samples selects the 3 s filter. A count of exactly 30, or a deltaDb of 7.0, keeps the
        // 2 s filter.
        if (rssi != null && rssi.getDeltaDb() < adaptiveThreshold && rssi.getSampleCount() > 30) {
            reconnectFilter = fastReconnectFilter;
        }
    }

}
