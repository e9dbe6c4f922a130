/*
 * Sets up the SweetBlue manager options in its constructor. It turns off the crash resolvers,
 * logging, auto pause and resume, the classic discovery fallback, auto connect, CPU wake lock
 * handling and bonding while disconnected. It schedules auto scans of five seconds with
 * fifteen-second pauses. It installs three filters: a reconnect filter, a task timeout filter that
 * defers to the library default, and a scan filter that keeps devices by name or by advertised
 * service. Subclasses run this constructor first and can then overwrite any of these fields.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleManagerConfig;
import com.idevicesinc.sweetblue.BleNodeConfig;
import com.idevicesinc.sweetblue.BleScanMode;
import com.idevicesinc.sweetblue.utils.Interval;

public class DaltetiaManagerConfig extends BleManagerConfig {
    public DaltetiaManagerConfig() {
        enableCrashResolver = false;
        loggingEnabled = false;

        allowCallsFromAllThreads = true;

        enableCrashResolverForReset = false;

        autoPauseResumeDetection = false;

        revertToClassicDiscoveryIfNeeded = false;

        alwaysUseAutoConnect = false;

        manageCpuWakeLock = false;

        tryBondingWhileDisconnected = false;

        autoReconnectDeviceWhenBleTurnsBackOn = false;

        scanMode = BleScanMode.PRE_LOLLIPOP;
        autoScanActiveTime = Interval.FIVE_SECS;
        autoScanPauseInterval = Interval.secs(15.0);
        autoScanPauseTimeWhileAppIsBackgrounded = Interval.secs(15.0);
        autoScanDelayAfterBleTurnsOn = Interval.ONE_SEC;
        autoScanDelayAfterResume = Interval.ONE_SEC;
        rssiAutoPollRate = Interval.ONE_SEC;

        cacheDeviceOnUndiscovery = true;

        undiscoveryKeepAlive = Interval.secs(30.0);

        minScanTimeNeededForUndiscovery = Interval.FIVE_SECS;

        undiscoverDeviceWhenBleTurnsOff = true;
        // Stop retrying if the device has an ownership service
        reconnectFilter = new DefaultReconnectFilter(Interval.secs(2.0), Interval.secs(30.0), Interval.secs(6.0), Interval.mins(1))
        {
            @Override
            public Please onEvent(ReconnectEvent e)
            {
                // A device that has the ownership service is never retried. Any other device
                // follows the default schedule built from the four intervals passed above: 2 s, 30
                // s, 6 s and 1 min.
                return (BleUtils.hasOwnershipService(e.device())) ?
                        Please.stopRetrying()  :
                        super.onEvent(e);
            }
        };

        undiscoveryKeepAlive = Interval.secs(30.0);
        taskTimeoutRequestFilter = new DefaultTaskTimeoutRequestFilter()
        {
            @Override
            public Please onEvent(TaskTimeoutRequestEvent e)
            {
                return super.onEvent(e);
            }
        };

        defaultScanFilter = new ScanFilter() {

            @Override
            public Please onEvent(ScanEvent e) {
                // Search by name.
                boolean iswistiki = "daltetia".equals(e.name_native().toLowerCase());

                // Search by service Id
                boolean hasDaltetiaService = e.advertisedServices().contains(ServiceId.CHIPOLO.getUUID());

                // A device passes if either test holds. So a device with the matching name but
                // without the service is kept, and so is a device that advertises the service
                // under any other name.
                return Please.acknowledgeIf(iswistiki || hasDaltetiaService);

            }
        };
    }

}
