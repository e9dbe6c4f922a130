// Stand-in for SweetBlue's BleDeviceConfig (com.idevicesinc.sweetblue is not served): settings a
// device can have of its own (BleDevice.setConfig). Settings the simulation has no use for are kept
// as plain fields: bonding, auto connect and the poll rate.
package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Interval;

public class BleDeviceConfig extends BleNodeConfig {

    public boolean alwaysUseAutoConnect = false;
    public boolean tryBondingWhileDisconnected = false;
    public Interval rssiAutoPollRate = Interval.ONE_SEC;
    /** Keeps a device object known to the manager after it is undiscovered. */
    public boolean cacheDeviceOnUndiscovery = true;
    /** How long a device that is no longer seen stays discovered. */
    public Interval undiscoveryKeepAlive = Interval.secs(30.0);
    /** The scanning time needed before a device that is no longer seen is undiscovered. */
    public Interval minScanTimeNeededForUndiscovery = Interval.FIVE_SECS;
}
