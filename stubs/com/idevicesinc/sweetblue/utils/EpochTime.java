// Stand-in for SweetBlue's EpochTime (com.idevicesinc.sweetblue is not served): a wall-clock time
// in milliseconds since 1970.
package com.idevicesinc.sweetblue.utils;

public class EpochTime {

    private final long millis;

    public EpochTime(long millis) {
        this.millis = millis;
    }

    public long toMilliseconds() {
        return millis;
    }

    @Override public String toString() {
        return String.valueOf(millis);
    }
}
