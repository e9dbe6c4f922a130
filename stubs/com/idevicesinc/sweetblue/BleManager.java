// Stand-in for SweetBlue's BleManager (com.idevicesinc.sweetblue is not served): the phone's
// Bluetooth radio over simulated tags (com.daltetia.stub.tag.SimulatedTag). It turns on and off,
// scans (one-off scans with a filter, a periodic scan with the config's default filter), discovers
// and undiscovers the tags in range with their advertising data, keeps one BleDevice per MAC and the
// phone's GATT server. Listeners are called on the main looper.
package com.idevicesinc.sweetblue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.utils.Event;
import com.idevicesinc.sweetblue.utils.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BleManager {

    public interface StateListener {

        class StateEvent implements Event {
            private final BleManager manager;
            private final EnumSet<BleManagerState> before, after;

            StateEvent(BleManager manager, EnumSet<BleManagerState> before, EnumSet<BleManagerState> after) {
                this.manager = manager;
                this.before = before;
                this.after = after;
            }

            public boolean didEnter(BleManagerState state) {
                return !before.contains(state) && after.contains(state);
            }

            public boolean didExit(BleManagerState state) {
                return before.contains(state) && !after.contains(state);
            }

            public boolean didEnterAny(BleManagerState... states) {
                for (BleManagerState state : states) {
                    if (didEnter(state)) return true;
                }
                return false;
            }

            /** Whether the manager is in that state after this change. */
            public boolean isFor(BleManagerState state) {
                return after.contains(state);
            }

            @Override public String toString() {
                return "BleManager.StateEvent(" + before + " -> " + after + ")";
            }
        }

        void onEvent(StateEvent e);
    }

    public interface DiscoveryListener {

        enum LifeCycle {
            DISCOVERED, REDISCOVERED, UNDISCOVERED
        }

        class DiscoveryEvent implements Event {
            private final BleDevice device;
            private final LifeCycle lifeCycle;
            private final int rssi;

            DiscoveryEvent(BleDevice device, LifeCycle lifeCycle, int rssi) {
                this.device = device;
                this.lifeCycle = lifeCycle;
                this.rssi = rssi;
            }

            public BleDevice device() {
                return device;
            }

            public boolean was(LifeCycle lifeCycle) {
                return this.lifeCycle == lifeCycle;
            }

            public int rssi() {
                return rssi;
            }

            @Override public String toString() {
                return "DiscoveryEvent(" + device.getMacAddress() + ", " + lifeCycle + ", " + rssi + ")";
            }
        }

        void onEvent(DiscoveryEvent e);
    }

    /** Trouble with the phone's radio. The simulated radio never reports any. */
    public interface UhOhListener {

        enum UhOh {
            START_BLE_SCAN_FAILED, UNKNOWN_BLE_ERROR
        }

        enum Remedy {
            NOTHING, RESET_BLE, RESTART_PHONE
        }

        class UhOhEvent implements Event {
            private final UhOh uhOh;
            private final Remedy remedy;

            UhOhEvent(UhOh uhOh, Remedy remedy) {
                this.uhOh = uhOh;
                this.remedy = remedy;
            }

            public UhOh uhOh() {
                return uhOh;
            }

            public Remedy remedy() {
                return remedy;
            }

            @Override public String toString() {
                return "UhOhEvent(" + uhOh + ", " + remedy + ")";
            }
        }

        void onEvent(UhOhEvent e);
    }

    /**
     * Scan results come from polling the simulated tags each second and on every air change,
     * unlike SweetBlue, which takes them from Android's BLE scanner.
     */
    private static final long TICK_MS = 1000;

    private static BleManager instance;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    BleManagerConfig config;
    /**
     * The radio always starts ON in this stub, unlike SweetBlue, which starts from the state
     * Android's Bluetooth adapter reports.
     */
    private final EnumSet<BleManagerState> states = EnumSet.of(BleManagerState.ON);
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();
    private final BleServer server;

    StateListener stateListener;
    DiscoveryListener discoveryListener;
    UhOhListener uhOhListener;
    BleDevice.StateListener deviceStateListener;
    BleDevice.ConnectionFailListener connectionFailListener;
    BleServer.ConnectionFailListener serverConnectionFailListener;

    /** One-off scans: each with its filter (null: the config's default filter). */
    private final List<BleManagerConfig.ScanFilter> scans = new ArrayList<>();
    private final Map<BleManagerConfig.ScanFilter, Runnable> scanEnds = new LinkedHashMap<>();
    private Interval periodicActive, periodicPause;
    private boolean periodicScanning;
    private Runnable periodicToggle;
    private long scanningSince;
    /** When the current scan period began: devices not seen since then are rediscovered. */
    private long periodStart;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (is(BleManagerState.SCANNING)) {
                scanPass(false);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private BleManager(Context context, BleManagerConfig config) {
        this.context = context;
        this.config = config != null ? config : new BleManagerConfig();
        server = new BleServer(this);
        SimulatedTag.setPhone(server.phone);
        SimulatedTag.setAirListener(new Runnable() {
            @Override public void run() {
                handler.post(new Runnable() {
                    @Override public void run() {
                        if (is(BleManagerState.SCANNING)) scanPass(false);
                    }
                });
            }
        });
    }

    public static BleManager get(Context context, BleManagerConfig config) {
        // A new application (each Robolectric test has its own) gets a new radio.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BleManager(context.getApplicationContext(), config);
        } else if (config != null) {
            instance.config = config;
        }
        return instance;
    }

    public static BleManager get(Context context) {
        return get(context, null);
    }

    // Listeners

    public void setListener_State(StateListener listener) {
        stateListener = listener;
    }

    public void setListener_Discovery(DiscoveryListener listener) {
        discoveryListener = listener;
    }

    public void setListener_UhOh(UhOhListener listener) {
        uhOhListener = listener;
    }

    public void setListener_DeviceState(BleDevice.StateListener listener) {
        deviceStateListener = listener;
    }

    public void setListener_ConnectionFail(BleDevice.ConnectionFailListener listener) {
        connectionFailListener = listener;
    }

    public void setListener_ConnectionFail_Server(BleServer.ConnectionFailListener listener) {
        serverConnectionFailListener = listener;
    }

    // States

    public boolean is(BleManagerState state) {
        return states.contains(state);
    }

    private void setStates(BleManagerState[] enter, BleManagerState[] exit) {
        final EnumSet<BleManagerState> before = EnumSet.copyOf(states);
        states.removeAll(Arrays.asList(exit));
        states.addAll(Arrays.asList(enter));
        if (before.equals(states)) return;
        final EnumSet<BleManagerState> after = EnumSet.copyOf(states);
        handler.post(new Runnable() {
            @Override public void run() {
                if (stateListener != null) stateListener.onEvent(new StateListener.StateEvent(BleManager.this, before, after));
            }
        });
    }

    private static BleManagerState[] states(BleManagerState... states) {
        return states;
    }

    /**
     * Only the simulated states change here, unlike SweetBlue, which asks Android's Bluetooth
     * adapter to enable itself.
     */
    public void turnOn() {
        if (!is(BleManagerState.OFF)) return;
        setStates(states(BleManagerState.TURNING_ON), states(BleManagerState.OFF));
        handler.post(new Runnable() {
            @Override public void run() {
                setStates(states(BleManagerState.ON), states(BleManagerState.TURNING_ON, BleManagerState.RESETTING));
                if (periodicActive != null) startPeriodicPhase(true);
            }
        });
    }

    /** Turns the simulated radio off, as the user would in the phone's settings. */
    public void turnOff() {
        // Only the simulated states change here, unlike SweetBlue, which asks Android's Bluetooth
        // adapter to disable itself.
        if (!is(BleManagerState.ON)) return;
        setStates(states(BleManagerState.TURNING_OFF), states(BleManagerState.ON));
        handler.post(new Runnable() {
            @Override public void run() {
                goOff();
            }
        });
    }

    private void goOff() {
        scans.clear();
        for (Runnable end : scanEnds.values()) handler.removeCallbacks(end);
        scanEnds.clear();
        periodicScanning = false;
        if (periodicToggle != null) handler.removeCallbacks(periodicToggle);
        disconnectAll();
        if (config.undiscoverDeviceWhenBleTurnsOff) {
            for (BleDevice device : new ArrayList<>(devices.values())) {
                if (device.is(BleDeviceState.DISCOVERED)) undiscover(device);
            }
        }
        server.clear();
        setStates(states(BleManagerState.OFF), states(BleManagerState.TURNING_OFF, BleManagerState.SCANNING));
    }

    /** Turns the radio off and on again. */
    public void reset() {
        if (is(BleManagerState.RESETTING)) return;
        if (is(BleManagerState.OFF)) {
            setStates(states(BleManagerState.RESETTING), states());
        } else {
            setStates(states(BleManagerState.RESETTING, BleManagerState.TURNING_OFF), states(BleManagerState.ON));
            handler.post(new Runnable() {
                @Override public void run() {
                    goOff();
                }
            });
        }
        handler.post(new Runnable() {
            @Override public void run() {
                turnOn();
            }
        });
    }

    // Devices

    public BleServer getServer() {
        return server;
    }

    /** The device with that MAC, created if new; BleDevice.NULL for a missing or malformed MAC. */
    public BleDevice newDevice(String macAddress) {
        if (macAddress == null || !macAddress.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) return BleDevice.NULL;
        String mac = macAddress.toUpperCase(Locale.US);
        BleDevice device = devices.get(mac);
        if (device == null) {
            device = new BleDevice(this, mac);
            devices.put(mac, device);
        }
        return device;
    }

    public BleDevice getDevice(String macAddress) {
        BleDevice device = macAddress == null ? null : devices.get(macAddress.toUpperCase(Locale.US));
        return device != null ? device : BleDevice.NULL;
    }

    /** The devices in any of the given states. */
    public BleDeviceIterator getDevices(BleDeviceState... states) {
        List<BleDevice> list = new ArrayList<>();
        for (BleDevice device : devices.values()) {
            if (device.isAny(states)) list.add(device);
        }
        return new BleDeviceIterator(list);
    }

    public List<BleDevice> getDevices_List(BleDeviceState state) {
        List<BleDevice> list = new ArrayList<>();
        for (BleDevice device : devices.values()) {
            if (device.is(state)) list.add(device);
        }
        return list;
    }

    public int getDeviceCount(BleDeviceState state) {
        return getDevices_List(state).size();
    }

    public void disconnectAll() {
        for (BleDevice device : new ArrayList<>(devices.values())) {
            device.disconnect();
        }
    }

    // Scanning

    /** Scans for the given time with the given filter (null: the config's default filter). */
    public boolean startScan(Interval time, final BleManagerConfig.ScanFilter filter) {
        if (!is(BleManagerState.ON)) return false;
        Runnable oldEnd = scanEnds.remove(filter);
        if (oldEnd != null) handler.removeCallbacks(oldEnd);
        if (!scans.contains(filter)) scans.add(filter);
        Runnable end = new Runnable() {
            @Override public void run() {
                scanEnds.remove(filter);
                scans.remove(filter);
                scanningChanged(false);
            }
        };
        scanEnds.put(filter, end);
        handler.postDelayed(end, time.millis());
        scanningChanged(true);
        return true;
    }

    /** Scans for scanTime, pauses for pauseTime, and so on until stopped. */
    public void startPeriodicScan(Interval scanTime, Interval pauseTime) {
        periodicActive = scanTime;
        periodicPause = pauseTime;
        if (periodicToggle != null) handler.removeCallbacks(periodicToggle);
        if (is(BleManagerState.ON)) startPeriodicPhase(true);
    }

    private void startPeriodicPhase(final boolean active) {
        periodicScanning = active;
        periodicToggle = new Runnable() {
            @Override public void run() {
                if (is(BleManagerState.ON) && periodicActive != null) startPeriodicPhase(!active);
            }
        };
        handler.postDelayed(periodicToggle, (active ? periodicActive : periodicPause).millis());
        scanningChanged(active);
    }

    /** Stops the one-off scans; the periodic scan goes on. */
    public void stopScan() {
        for (Runnable end : scanEnds.values()) handler.removeCallbacks(end);
        scanEnds.clear();
        scans.clear();
        scanningChanged(false);
    }

    public void stopScan(BleManagerConfig.ScanFilter filter) {
        Runnable end = scanEnds.remove(filter);
        if (end != null) handler.removeCallbacks(end);
        scans.remove(filter);
        scanningChanged(false);
    }

    public void stopAllScanning() {
        periodicActive = null;
        periodicScanning = false;
        if (periodicToggle != null) handler.removeCallbacks(periodicToggle);
        stopScan();
    }

    private void scanningChanged(boolean newPeriod) {
        if (newPeriod) periodStart = now();
        boolean scanning = is(BleManagerState.ON) && (periodicScanning || !scans.isEmpty());
        if (scanning && !is(BleManagerState.SCANNING)) {
            scanningSince = now();
            setStates(states(BleManagerState.SCANNING), states());
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        } else if (!scanning && is(BleManagerState.SCANNING)) {
            setStates(states(), states(BleManagerState.SCANNING));
            handler.removeCallbacks(tick);
        }
        if (scanning) {
            final boolean rediscover = newPeriod;
            handler.post(new Runnable() {
                @Override public void run() {
                    if (is(BleManagerState.SCANNING)) scanPass(rediscover);
                }
            });
        }
    }

    private boolean acknowledged(BleManagerConfig.ScanFilter.ScanEvent event) {
        List<BleManagerConfig.ScanFilter> filters = new ArrayList<>(scans);
        if (periodicScanning) filters.add(null);
        for (BleManagerConfig.ScanFilter filter : filters) {
            BleManagerConfig.ScanFilter f = filter != null ? filter : config.defaultScanFilter;
            if (f == null || f.onEvent(event).acknowledge) return true;
        }
        return false;
    }

    /** One look at the air: discovers the tags in range, undiscovers those long gone. */
    private void scanPass(boolean rediscover) {
        long now = now();
        for (SimulatedTag tag : SimulatedTag.inRange()) {
            if (!tag.isAdvertising()) continue;
            BleManagerConfig.ScanFilter.ScanEvent event = new BleManagerConfig.ScanFilter.ScanEvent(tag.getName(), tag.getAdvertisedServices(), tag.getRssi());
            if (!acknowledged(event)) continue;
            BleDevice device = newDevice(tag.getMacAddress());
            boolean isNew = !device.is(BleDeviceState.DISCOVERED);
            long previous = device.lastSeen;
            device.onAdvertisement(tag.getName(), tag.getAdvertisedServices(), tag.getManufacturerData(), tag.getRssi(), now);
            if (isNew) {
                device.discovered();
                fireDiscovery(device, DiscoveryListener.LifeCycle.DISCOVERED);
            } else {
                if (!device.isAny(BleDeviceState.ADVERTISING, BleDeviceState.CONNECTED, BleDeviceState.CONNECTING_OVERALL)) {
                    device.advertising();
                }
                if (rediscover && previous < periodStart) fireDiscovery(device, DiscoveryListener.LifeCycle.REDISCOVERED);
            }
        }
        if (now - scanningSince >= config.minScanTimeNeededForUndiscovery.millis()) {
            for (BleDevice device : new ArrayList<>(devices.values())) {
                BleDeviceConfig deviceConfig = device.config != null ? device.config : config;
                if (device.is(BleDeviceState.DISCOVERED) && !device.isAny(BleDeviceState.CONNECTED, BleDeviceState.CONNECTING_OVERALL)
                        && now - device.lastSeen > deviceConfig.undiscoveryKeepAlive.millis()) {
                    undiscover(device);
                }
            }
        }
    }

    private void undiscover(BleDevice device) {
        device.undiscovered();
        fireDiscovery(device, DiscoveryListener.LifeCycle.UNDISCOVERED);
        if (!config.cacheDeviceOnUndiscovery) devices.remove(device.getMacAddress());
    }

    private void fireDiscovery(final BleDevice device, final DiscoveryListener.LifeCycle lifeCycle) {
        final int rssi = device.getRssi();
        handler.post(new Runnable() {
            @Override public void run() {
                if (discoveryListener != null) discoveryListener.onEvent(new DiscoveryListener.DiscoveryEvent(device, lifeCycle, rssi));
            }
        });
    }

    static long now() {
        return SystemClock.uptimeMillis();
    }
}
