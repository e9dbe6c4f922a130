/*
 * Smooths a device's RSSI with two exponential moving averages kept in linear power, not dB: a
 * fast one with alpha 0.70 and a slow one with 0.90. When the two differ by more than 7 dB, the
 * time of that sharp change is recorded. The same object holds the device's ring state, label and
 * ready flag. reset clears only the averages and the sample count.
 */
package com.daltetia.sdk.ble;

import com.orhanobut.logger.Logger;

import java.util.Date;

public class RssiTracker {

    private static String logTag = RssiTracker.class.getSimpleName();
    /**
     * Alpha is the weight kept by the previous average. The fast average therefore takes 30% of
     * each new sample and the slow one 10%.
     */
    private static double slowAlpha = 0.90, fastAlpha = 0.70;
    /**
     * A value of 0.0 means "no sample yet", so the next sample seeds the average directly. Before
     * then the dB getters return negative infinity, because log10(0) is -Infinity.
     */
    private double fastPower = 0.0, slowPower = 0.0;
    private boolean stable = false, ready = false;
    private long sampleCount = 0;
    private String address, mac;
    private RingState ringState ;
    private String label;
    /**
     * Starts at construction time and changes only on a sharp change in addSample.
     */
    private long lastUpdate = new java.util.Date().getTime();

    public RssiTracker(String mac, String address) {
        this.address = address;
        this.ringState = RingState.NOT_RINGING;
        this.mac = mac;
    }
    public RssiTracker(String address) { this(null, address); }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public RingState getRingState() { return ringState; }
    public void setRingState(RingState st) { ringState = st; }

    public String getLabel() { return label; }
    public void setLabel(String l) { label = l; }

    public boolean isReady() { return ready  ; }
    public void setReady(boolean r) { this.ready = r; }
    public void markReady() { ready = true ; }

    public double getFastDb() { return 10.0 * Math.log10( fastPower ) ; }
    public double getSlowDb() { return 10.0 * Math.log10( slowPower ) ; }

    /**
     * Example: a first sample of -60 seeds both averages at 1e-6. A second sample of -70 gives
     * fast 0.73e-6 (-61.37 dB) and slow 0.91e-6 (-60.41 dB), a delta of 0.96 dB.
     */
    public void addSample( int sample )  {

        // Recursive moving averages in linear (non dB) domain

        if (fastPower == 0.0) {
            fastPower = Math.pow(10.0, sample / 10.0) ;
        } else {
            fastPower = (fastAlpha * fastPower) + (1.0 - fastAlpha) * Math.pow(10.0, sample / 10.0) ;
        }

        if (slowPower == 0.0) {
            slowPower = Math.pow(10.0, sample / 10.0) ;
        } else {
            slowPower = (slowAlpha * slowPower) + (1.0 - slowAlpha) * Math.pow(10.0, sample / 10.0) ;
        }

        sampleCount++;
        // Only a gap of more than 7 dB between the fast and slow averages moves lastUpdate.
        if( Math.abs(getFastDb() - getSlowDb()) > 7.0) {
            lastUpdate = new java.util.Date().getTime();
        }

        Logger.t(logTag).v("Mesure: %d, RSSI: %d, FLin: %.2f, FMoy: %.2f, SLin: %.2f, SMoy: %.2f, Del: %.2f",
                sampleCount,
                sample,
                fastPower,
                getFastDb(),
                slowPower,
                getSlowDb(),
                getDeltaDb()
        );
    }

    public double getDeltaDb() { return Math.abs( getSlowDb() - getFastDb() ) ; }
    public long getSampleCount() { return sampleCount ; }
    public boolean isStable() { return stable; }

    public long getLastUpdate(){
        return lastUpdate;
    }

    /**
     * The ring state, label, ready flag and lastUpdate keep their values.
     */
    public void reset() {
        fastPower = 0.0;
        slowPower = 0.0;
        sampleCount = 0;
        Logger.v(logTag, "ReinitPower");
    }

}
