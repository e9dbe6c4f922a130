// Stand-in for SweetBlue's BleManagerConfig (com.idevicesinc.sweetblue is not served): the manager's
// settings. defaultScanFilter chooses the devices a scan without its own filter discovers, and
// undiscoverDeviceWhenBleTurnsOff drops every device when the radio goes off. The other fields are
// kept as plain fields: crash resolvers, logging, threads, wake locks, classic discovery and the
// auto-scan timings have no counterpart in the simulated radio (the app starts its own periodic scan).
package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Event;
import com.idevicesinc.sweetblue.utils.Interval;

import java.util.List;
import java.util.UUID;

public class BleManagerConfig extends BleDeviceConfig {

    public boolean enableCrashResolver = false;
    public boolean enableCrashResolverForReset = false;
    public boolean loggingEnabled = false;
    public boolean allowCallsFromAllThreads = true;
    public boolean autoPauseResumeDetection = true;
    public boolean revertToClassicDiscoveryIfNeeded = true;
    public boolean manageCpuWakeLock = false;
    public boolean autoReconnectDeviceWhenBleTurnsBackOn = true;
    public boolean undiscoverDeviceWhenBleTurnsOff = true;
    public BleScanMode scanMode = BleScanMode.AUTO;
    public Interval autoScanActiveTime = Interval.ZERO;
    public Interval autoScanPauseInterval = Interval.secs(3.0);
    public Interval autoScanPauseTimeWhileAppIsBackgrounded = Interval.secs(3.0);
    public Interval autoScanDelayAfterBleTurnsOn = Interval.ONE_SEC;
    public Interval autoScanDelayAfterResume = Interval.ONE_SEC;
    /** Used by scans started without a filter; null acknowledges every device. */
    public ScanFilter defaultScanFilter = null;

    public interface ScanFilter {

        class ScanEvent implements Event {
            private final String name;
            private final List<UUID> services;
            private final int rssi;

            ScanEvent(String name, List<UUID> services, int rssi) {
                this.name = name;
                this.services = services;
                this.rssi = rssi;
            }

            public String name_native() {
                return name;
            }

            public List<UUID> advertisedServices() {
                return services;
            }

            public int rssi() {
                return rssi;
            }

            @Override public String toString() {
                return "ScanEvent(" + name + ", " + services + ", " + rssi + ")";
            }
        }

        class Please {
            final boolean acknowledge;

            private Please(boolean acknowledge) {
                this.acknowledge = acknowledge;
            }

            public static Please acknowledgeIf(boolean condition) {
                return new Please(condition);
            }
        }

        Please onEvent(ScanEvent e);
    }
}
