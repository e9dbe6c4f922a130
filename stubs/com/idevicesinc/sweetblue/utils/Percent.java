// Stand-in for SweetBlue's Percent (com.idevicesinc.sweetblue is not served): a value from 0 to 100.
package com.idevicesinc.sweetblue.utils;

public class Percent {

    private final double value;

    public Percent(double value) {
        this.value = Math.max(0.0, Math.min(100.0, value));
    }

    public int toInt_round() {
        return (int) Math.round(value);
    }

    @Override public String toString() {
        return toInt_round() + "%";
    }
}
