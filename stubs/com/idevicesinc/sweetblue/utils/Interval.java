// Stand-in for SweetBlue's Interval (com.idevicesinc.sweetblue is not served): a length of time in
// seconds, with the factories and comparisons the app calls. Written from the app's calls.
package com.idevicesinc.sweetblue.utils;

public class Interval {

    public static final Interval ZERO = new Interval(0.0);
    public static final Interval ONE_SEC = new Interval(1.0);
    public static final Interval FIVE_SECS = new Interval(5.0);

    private final double secs;

    private Interval(double secs) {
        this.secs = secs;
    }

    public static Interval secs(double secs) {
        return new Interval(secs);
    }

    public static Interval mins(int mins) {
        return new Interval(mins * 60.0);
    }

    public static Interval millis(long millis) {
        return new Interval(millis / 1000.0);
    }

    public double secs() {
        return secs;
    }

    public long millis() {
        return Math.round(secs * 1000.0);
    }

    public boolean gte(Interval other) {
        return secs >= other.secs;
    }

    public boolean gte(double otherSecs) {
        return secs >= otherSecs;
    }

    public boolean lte(Interval other) {
        return secs <= other.secs;
    }

    public boolean lte(double otherSecs) {
        return secs <= otherSecs;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Interval && ((Interval) o).secs == secs;
    }

    @Override public int hashCode() {
        return Double.valueOf(secs).hashCode();
    }

    @Override public String toString() {
        return secs + "s";
    }
}
