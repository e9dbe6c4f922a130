// Stand-in for SweetBlue's BleDevice (com.idevicesinc.sweetblue is not served): one simulated tag
// as the phone sees it. It keeps the tag's advertising data and its states; connects (then runs the
// auth and init transactions), retries failed connections as the connection-fail listener asks,
// reconnects after a lost connection as the reconnect filter asks; reads, writes and notifications
// go to the tag one at a time, in order, each answered on the main looper; RSSI is polled; OTA
// transactions run on request.
package com.idevicesinc.sweetblue;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.utils.EpochTime;
import com.idevicesinc.sweetblue.utils.Event;
import com.idevicesinc.sweetblue.utils.Interval;
import com.idevicesinc.sweetblue.utils.Percent;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleDevice extends BleNode {

    public static final BleDevice NULL = new BleDevice(null, "00:00:00:00:00:00");

    private static final long RETRY_DELAY_MS = 1000;
    private static final long AUTO_CONNECT_RETRY_DELAY_MS = 5000;
    private static final BleDeviceState[] CONNECTION_STATES = {
            BleDeviceState.CONNECTING_OVERALL, BleDeviceState.CONNECTING, BleDeviceState.CONNECTED,
            BleDeviceState.DISCOVERING_SERVICES, BleDeviceState.AUTHENTICATING, BleDeviceState.AUTHENTICATED,
            BleDeviceState.INITIALIZING, BleDeviceState.INITIALIZED, BleDeviceState.PERFORMING_OTA };

    public interface ReadWriteListener {

        enum Type {
            READ, WRITE, POLL, NOTIFICATION, ENABLING_NOTIFICATION
        }

        enum Target {
            CHARACTERISTIC, RSSI
        }

        enum Status {
            SUCCESS, NULL_DEVICE, NOT_CONNECTED, REMOTE_GATT_FAILURE
        }

        class ReadWriteEvent implements Event {
            private final BleDevice device;
            private final Type type;
            private final Target target;
            private final UUID serviceUuid, charUuid;
            private final byte[] data;
            private final Status status;

            ReadWriteEvent(BleDevice device, Type type, Target target, UUID serviceUuid, UUID charUuid, byte[] data, Status status) {
                this.device = device;
                this.type = type;
                this.target = target;
                this.serviceUuid = serviceUuid;
                this.charUuid = charUuid;
                this.data = data != null ? data : new byte[0];
                this.status = status;
            }

            public BleDevice device() {
                return device;
            }

            public Type type() {
                return type;
            }

            public Target target() {
                return target;
            }

            public Status status() {
                return status;
            }

            public boolean wasSuccess() {
                return status == Status.SUCCESS;
            }

            public boolean isRead() {
                return type == Type.READ || type == Type.POLL;
            }

            public byte[] data() {
                return data;
            }

            public byte data_byte() {
                return data.length > 0 ? data[0] : 0;
            }

            public String data_string() {
                return new String(data, StandardCharsets.UTF_8);
            }

            @Override public String toString() {
                return "ReadWriteEvent(" + device.getMacAddress() + ", " + type + ", " + target + ", " + charUuid + ", " + status + ")";
            }
        }

        void onEvent(ReadWriteEvent e);
    }

    public interface StateListener {

        class StateEvent implements Event {
            private final BleDevice device;
            private final EnumSet<BleDeviceState> before, after;

            StateEvent(BleDevice device, EnumSet<BleDeviceState> before, EnumSet<BleDeviceState> after) {
                this.device = device;
                this.before = before;
                this.after = after;
            }

            public BleDevice device() {
                return device;
            }

            public boolean didEnter(BleDeviceState state) {
                return !before.contains(state) && after.contains(state);
            }

            public boolean didExit(BleDeviceState state) {
                return before.contains(state) && !after.contains(state);
            }

            public boolean didEnterAny(BleDeviceState... states) {
                for (BleDeviceState state : states) {
                    if (didEnter(state)) return true;
                }
                return false;
            }

            public boolean didEnterAll(BleDeviceState... states) {
                for (BleDeviceState state : states) {
                    if (!didEnter(state)) return false;
                }
                return true;
            }

            public boolean didExitAny(BleDeviceState... states) {
                for (BleDeviceState state : states) {
                    if (didExit(state)) return true;
                }
                return false;
            }

            @Override public String toString() {
                return "BleDevice.StateEvent(" + device.getMacAddress() + ", " + before + " -> " + after + ")";
            }
        }

        void onEvent(StateEvent e);
    }

    public interface ConnectionFailListener extends BleNode.ConnectionFailListener {

        enum Status {
            NATIVE_CONNECTION_FAILED, ROGUE_DISCONNECT, AUTHENTICATION_FAILED, INITIALIZATION_FAILED, BLE_TURNING_OFF
        }

        class ConnectionFailEvent implements Event {
            private final BleDevice device;
            private final Status status;
            private final int failureCount;
            private final Interval attemptTimeTotal;
            private final BleDeviceState highestState;

            ConnectionFailEvent(BleDevice device, Status status, int failureCount, Interval attemptTimeTotal, BleDeviceState highestState) {
                this.device = device;
                this.status = status;
                this.failureCount = failureCount;
                this.attemptTimeTotal = attemptTimeTotal;
                this.highestState = highestState;
            }

            public BleDevice device() {
                return device;
            }

            public Status status() {
                return status;
            }

            public int failureCountSoFar() {
                return failureCount;
            }

            public Interval attemptTime_total() {
                return attemptTimeTotal;
            }

            public BleDeviceState highestStateReached_latest() {
                return highestState;
            }

            @Override public String toString() {
                return "ConnectionFailEvent(" + device.getMacAddress() + ", " + status + ", failures " + failureCount + ", " + attemptTimeTotal + ")";
            }
        }

        Please onEvent(ConnectionFailEvent e);
    }

    private final BleManager manager;
    private final String macAddress;
    public Object appData;
    BleDeviceConfig config;

    private final EnumSet<BleDeviceState> states = EnumSet.noneOf(BleDeviceState.class);
    private final EnumMap<BleDeviceState, Long> enteredAt = new EnumMap<>(BleDeviceState.class);

    private String name = "";
    private UUID[] advertisedServices = new UUID[0];
    private byte[] manufacturerData = new byte[0];
    private int rssi;
    long lastSeen;
    private long lastDiscoveryTime;

    private StateListener stateListener;
    private ConnectionFailListener connectionFailListener;
    private BleConnectionPriority connectionPriority = BleConnectionPriority.MEDIUM;

    private BleTransaction.Auth auth;
    private BleTransaction.Init init;
    private BleTransaction running;
    private SimulatedTag tag;
    private TagLink link;
    /** Bumped by every connect, disconnect and failure, so that stale steps do nothing. */
    private int session;
    private boolean reconnecting;
    private long attemptsStartedAt;
    private int failureCount;
    private BleDeviceState highestState = BleDeviceState.DISCONNECTED;

    private final Map<UUID, ReadWriteListener> notifyListeners = new HashMap<>();
    private Runnable rssiPoll;

    BleDevice(BleManager manager, String macAddress) {
        this.manager = manager;
        this.macAddress = macAddress;
        long now = manager == null ? 0 : BleManager.now();
        for (BleDeviceState state : new BleDeviceState[] { BleDeviceState.UNDISCOVERED, BleDeviceState.DISCONNECTED }) {
            states.add(state);
            enteredAt.put(state, now);
        }
    }

    public boolean isNull() {
        return manager == null;
    }

    // Advertising data

    public String getMacAddress() {
        return macAddress;
    }

    public UUID[] getAdvertisedServices() {
        return advertisedServices.clone();
    }

    /** The data of advertised services; the simulated tags advertise none. */
    public Map<UUID, byte[]> getAdvertisedServiceData() {
        return Collections.emptyMap();
    }

    public byte[] getManufacturerData() {
        return manufacturerData.clone();
    }

    public int getRssi() {
        return rssi;
    }

    /** When the device's advertising was last seen, on the wall clock. */
    public EpochTime getLastDiscoveryTime() {
        return new EpochTime(lastDiscoveryTime);
    }

    /** RSSI from -100 dBm (0 %) to -30 dBm (100 %). */
    public Percent getRssiPercent() {
        return new Percent((rssi + 100) * 100.0 / 70.0);
    }

    /** The simulation has no native GATT object. */
    public BluetoothGatt getNativeGatt() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T appData() {
        return (T) appData;
    }

    public void setConfig(BleDeviceConfig config) {
        this.config = config;
    }

    public void setConnectionPriority(BleConnectionPriority priority) {
        // Only stored and never applied, whereas SweetBlue asks Android to request that connection
        // priority on a live connection.
        connectionPriority = priority;
    }

    public void setListener_State(StateListener listener) {
        stateListener = listener;
    }

    public void setListener_ConnectionFail(ConnectionFailListener listener) {
        connectionFailListener = listener;
    }

    void onAdvertisement(String name, List<UUID> services, byte[] manufacturerData, int rssi, long now) {
        this.name = name;
        this.advertisedServices = services.toArray(new UUID[0]);
        this.manufacturerData = manufacturerData;
        this.rssi = rssi;
        this.lastSeen = now;
        this.lastDiscoveryTime = System.currentTimeMillis();
    }

    void discovered() {
        if (isAny(BleDeviceState.CONNECTED, BleDeviceState.CONNECTING_OVERALL)) {
            setStates(enter(BleDeviceState.DISCOVERED), exit(BleDeviceState.UNDISCOVERED));
        } else {
            setStates(enter(BleDeviceState.DISCOVERED, BleDeviceState.ADVERTISING), exit(BleDeviceState.UNDISCOVERED));
        }
    }

    void advertising() {
        setStates(enter(BleDeviceState.ADVERTISING), exit());
    }

    void undiscovered() {
        setStates(enter(BleDeviceState.UNDISCOVERED), exit(BleDeviceState.DISCOVERED, BleDeviceState.ADVERTISING));
    }

    // States

    public boolean is(BleDeviceState state) {
        return states.contains(state);
    }

    public boolean isAny(BleDeviceState... states) {
        for (BleDeviceState state : states) {
            if (is(state)) return true;
        }
        return false;
    }

    public boolean isAll(BleDeviceState... states) {
        for (BleDeviceState state : states) {
            if (!is(state)) return false;
        }
        return true;
    }

    /** How long the device has been in that state, or zero when it is not in it. */
    public Interval getTimeInState(BleDeviceState state) {
        Long since = enteredAt.get(state);
        return is(state) && since != null ? Interval.millis(BleManager.now() - since) : Interval.ZERO;
    }

    private static BleDeviceState[] enter(BleDeviceState... states) {
        return states;
    }

    private static BleDeviceState[] exit(BleDeviceState... states) {
        return states;
    }

    private void setStates(BleDeviceState[] enter, BleDeviceState[] exit) {
        if (isNull()) return;
        final EnumSet<BleDeviceState> before = EnumSet.copyOf(states);
        states.removeAll(Arrays.asList(exit));
        long now = BleManager.now();
        for (BleDeviceState state : enter) {
            if (states.add(state)) enteredAt.put(state, now);
            if (state.ordinal() > highestState.ordinal() && state.ordinal() <= BleDeviceState.INITIALIZED.ordinal()) highestState = state;
        }
        if (before.equals(states)) return;
        final EnumSet<BleDeviceState> after = EnumSet.copyOf(states);
        final StateListener own = stateListener;
        manager.handler.post(new Runnable() {
            @Override public void run() {
                StateListener.StateEvent event = new StateListener.StateEvent(BleDevice.this, before, after);
                if (own != null) own.onEvent(event);
                if (manager.deviceStateListener != null) manager.deviceStateListener.onEvent(event);
            }
        });
    }

    // Connecting

    public void connect(BleTransaction.Auth auth, BleTransaction.Init init) {
        connect(auth, init, null, null);
    }

    public void connect(BleTransaction.Auth auth, StateListener stateListener) {
        connect(auth, null, stateListener, null);
    }

    public void connect(BleTransaction.Auth auth, BleTransaction.Init init, StateListener stateListener, ConnectionFailListener failListener) {
        if (isNull()) return;
        if (stateListener != null) this.stateListener = stateListener;
        if (failListener != null) this.connectionFailListener = failListener;
        if (isAny(BleDeviceState.CONNECTED, BleDeviceState.CONNECTING_OVERALL)) return;
        this.auth = auth;
        this.init = init;
        reconnecting = false;
        attemptsStartedAt = BleManager.now();
        failureCount = 0;
        highestState = BleDeviceState.DISCONNECTED;
        setStates(enter(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.CONNECTING),
                exit(BleDeviceState.DISCONNECTED, BleDeviceState.RECONNECTING_LONG_TERM));
        scheduleAttempt(0);
    }

    private void scheduleAttempt(long delay) {
        final int mySession = ++session;
        manager.handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (mySession == session) attempt();
            }
        }, delay);
    }

    private void attempt() {
        if (reconnecting) {
            setStates(enter(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.CONNECTING), exit());
        }
        SimulatedTag found = manager.is(BleManagerState.ON) ? SimulatedTag.find(macAddress) : null;
        TagLink newLink = new TagLink();
        if (found == null || !found.connect(newLink)) {
            connectionFailed(ConnectionFailListener.Status.NATIVE_CONNECTION_FAILED);
            return;
        }
        tag = found;
        link = newLink;
        setStates(enter(BleDeviceState.CONNECTED, BleDeviceState.DISCOVERING_SERVICES),
                exit(BleDeviceState.CONNECTING, BleDeviceState.ADVERTISING, BleDeviceState.DISCONNECTED));
        final int mySession = session;
        manager.handler.post(new Runnable() {
            @Override public void run() {
                if (mySession != session) return;
                if (auth != null) {
                    setStates(enter(BleDeviceState.AUTHENTICATING), exit(BleDeviceState.DISCOVERING_SERVICES));
                    startTransaction(auth);
                } else {
                    setStates(enter(), exit(BleDeviceState.DISCOVERING_SERVICES));
                    authenticated();
                }
            }
        });
    }

    private void authenticated() {
        if (init != null) {
            setStates(enter(auth != null ? BleDeviceState.AUTHENTICATED : BleDeviceState.INITIALIZING, BleDeviceState.INITIALIZING),
                    exit(BleDeviceState.AUTHENTICATING));
            startTransaction(init);
        } else {
            setStates(enter(auth != null ? BleDeviceState.AUTHENTICATED : BleDeviceState.INITIALIZED, BleDeviceState.INITIALIZED),
                    exit(BleDeviceState.AUTHENTICATING, BleDeviceState.CONNECTING_OVERALL, BleDeviceState.RECONNECTING_LONG_TERM));
            connected();
        }
    }

    private void initialized() {
        setStates(enter(BleDeviceState.INITIALIZED),
                exit(BleDeviceState.INITIALIZING, BleDeviceState.CONNECTING_OVERALL, BleDeviceState.RECONNECTING_LONG_TERM));
        connected();
    }

    private void connected() {
        reconnecting = false;
        failureCount = 0;
    }

    private void startTransaction(BleTransaction transaction) {
        running = transaction;
        final int mySession = session;
        if (!(transaction instanceof BleTransaction.Ota)) {
            BleNodeConfig nodeConfig = config != null ? config : manager.config;
            if (nodeConfig.taskTimeoutRequestFilter != null) {
                final BleTransaction timed = transaction;
                Interval timeout = nodeConfig.taskTimeoutRequestFilter.onEvent(new BleNodeConfig.TaskTimeoutRequestFilter.TaskTimeoutRequestEvent(this)).timeout;
                manager.handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (mySession == session && timed.isRunning()) timed.fail();
                    }
                }, timeout.millis());
            }
        }
        transaction.start_internal(this);
    }

    void onTransactionEnded(BleTransaction transaction, BleTransaction.EndReason reason) {
        if (running == transaction) running = null;
        if (reason == BleTransaction.EndReason.CANCELLED) return;
        if (transaction instanceof BleTransaction.Ota) {
            setStates(enter(), exit(BleDeviceState.PERFORMING_OTA));
        } else if (transaction == auth && is(BleDeviceState.AUTHENTICATING)) {
            if (reason == BleTransaction.EndReason.SUCCEEDED) authenticated();
            else connectionFailed(ConnectionFailListener.Status.AUTHENTICATION_FAILED);
        } else if (transaction == init && is(BleDeviceState.INITIALIZING)) {
            if (reason == BleTransaction.EndReason.SUCCEEDED) initialized();
            else connectionFailed(ConnectionFailListener.Status.INITIALIZATION_FAILED);
        }
    }

    /** A failed attempt: asks the connection-fail listener (or, while reconnecting, the reconnect filter) what next. */
    private void connectionFailed(ConnectionFailListener.Status status) {
        session++;
        failureCount++;
        dropLink();
        notifyListeners.clear();
        Interval total = Interval.millis(BleManager.now() - attemptsStartedAt);
        long delay = -1;
        if (reconnecting) {
            BleNodeConfig.ReconnectFilter.Please please = askReconnectFilter(total);
            if (please.delay != null) delay = please.delay.millis();
        } else {
            ConnectionFailListener listener = connectionFailListener != null ? connectionFailListener : manager.connectionFailListener;
            BleNode.ConnectionFailListener.Please please = listener != null
                    ? listener.onEvent(new ConnectionFailListener.ConnectionFailEvent(this, status, failureCount, total, highestState))
                    : BleNode.ConnectionFailListener.Please.doNotRetry();
            if (please.retry) delay = please.autoConnect ? AUTO_CONNECT_RETRY_DELAY_MS : RETRY_DELAY_MS;
        }
        if (delay >= 0 && manager.is(BleManagerState.ON)) {
            BleDeviceState[] lost = { BleDeviceState.CONNECTED, BleDeviceState.DISCOVERING_SERVICES, BleDeviceState.AUTHENTICATING,
                    BleDeviceState.AUTHENTICATED, BleDeviceState.INITIALIZING, BleDeviceState.INITIALIZED, BleDeviceState.PERFORMING_OTA };
            if (reconnecting) {
                BleDeviceState[] exits = Arrays.copyOf(lost, lost.length + 2);
                exits[lost.length] = BleDeviceState.CONNECTING_OVERALL;
                exits[lost.length + 1] = BleDeviceState.CONNECTING;
                setStates(enter(BleDeviceState.RECONNECTING_LONG_TERM, BleDeviceState.DISCONNECTED), exits);
            } else {
                setStates(enter(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.CONNECTING), lost);
            }
            scheduleAttempt(delay);
        } else {
            reconnecting = false;
            disconnected();
        }
    }

    private BleNodeConfig.ReconnectFilter.Please askReconnectFilter(Interval total) {
        BleNodeConfig.ReconnectFilter filter = config != null ? config.reconnectFilter : manager.config.reconnectFilter;
        if (filter == null) return BleNodeConfig.ReconnectFilter.Please.stopRetrying();
        return filter.onEvent(new BleNodeConfig.ReconnectFilter.ReconnectEvent(this, failureCount, total));
    }

    /** The tag went away or rebooted while connected. */
    private void onLinkLost() {
        if (!is(BleDeviceState.CONNECTED)) return;
        if (running != null) running.cancel_internal();
        if (is(BleDeviceState.CONNECTING_OVERALL)) {
            connectionFailed(ConnectionFailListener.Status.ROGUE_DISCONNECT);
            return;
        }
        reconnecting = true;
        attemptsStartedAt = BleManager.now();
        failureCount = 0;
        connectionFailed(ConnectionFailListener.Status.ROGUE_DISCONNECT);
    }

    public void disconnect() {
        if (isNull()) return;
        session++;
        reconnecting = false;
        if (running != null) running.cancel_internal();
        dropLink();
        notifyListeners.clear();
        disconnected();
    }

    private void disconnected() {
        BleDeviceState[] exits = Arrays.copyOf(CONNECTION_STATES, CONNECTION_STATES.length + 1);
        exits[CONNECTION_STATES.length] = BleDeviceState.RECONNECTING_LONG_TERM;
        lastSeen = BleManager.now();
        setStates(enter(BleDeviceState.DISCONNECTED), exits);
    }

    private void dropLink() {
        if (tag != null && link != null) tag.disconnect(link);
        tag = null;
        link = null;
    }

    public void performOta(BleTransaction.Ota transaction) {
        if (!is(BleDeviceState.INITIALIZED) || is(BleDeviceState.PERFORMING_OTA)) return;
        setStates(enter(BleDeviceState.PERFORMING_OTA), exit());
        startTransaction(transaction);
    }

    // Reads, writes, notifications

    public void read(UUID characteristic, ReadWriteListener listener) {
        queue(ReadWriteListener.Type.READ, null, characteristic, null, listener);
    }

    public void write(UUID characteristic, byte[] data, ReadWriteListener listener) {
        queue(ReadWriteListener.Type.WRITE, null, characteristic, data, listener);
    }

    public void write(UUID service, UUID characteristic, byte[] data, ReadWriteListener listener) {
        queue(ReadWriteListener.Type.WRITE, service, characteristic, data, listener);
    }

    public void write(UUID service, UUID characteristic, byte[] data) {
        queue(ReadWriteListener.Type.WRITE, service, characteristic, data, null);
    }

    public void enableNotify(UUID characteristic, ReadWriteListener listener) {
        queue(ReadWriteListener.Type.ENABLING_NOTIFICATION, null, characteristic, null, listener);
    }

    private void queue(final ReadWriteListener.Type type, final UUID service, final UUID characteristic, final byte[] data, final ReadWriteListener listener) {
        Handler handler = isNull() ? null : manager.handler;
        Runnable task = new Runnable() {
            @Override public void run() {
                ReadWriteListener.Status status;
                byte[] result = null;
                SimulatedTag target = tag;
                TagLink via = link;
                if (isNull()) {
                    status = ReadWriteListener.Status.NULL_DEVICE;
                } else if (target == null || !is(BleDeviceState.CONNECTED)) {
                    status = ReadWriteListener.Status.NOT_CONNECTED;
                } else if (type == ReadWriteListener.Type.READ) {
                    result = target.read(via, characteristic);
                    status = result != null ? ReadWriteListener.Status.SUCCESS : ReadWriteListener.Status.REMOTE_GATT_FAILURE;
                } else if (type == ReadWriteListener.Type.WRITE) {
                    result = data;
                    status = target.write(via, service, characteristic, data) ? ReadWriteListener.Status.SUCCESS : ReadWriteListener.Status.REMOTE_GATT_FAILURE;
                } else {
                    boolean ok = target.enableNotify(via, characteristic);
                    if (ok && listener != null) notifyListeners.put(characteristic, listener);
                    status = ok ? ReadWriteListener.Status.SUCCESS : ReadWriteListener.Status.REMOTE_GATT_FAILURE;
                }
                if (listener != null) {
                    listener.onEvent(new ReadWriteListener.ReadWriteEvent(BleDevice.this, type, ReadWriteListener.Target.CHARACTERISTIC, service, characteristic, result, status));
                }
            }
        };
        if (handler != null) handler.post(task);
        else if (listener != null) task.run();
    }

    // RSSI

    public void startRssiPoll(final Interval interval, final ReadWriteListener listener) {
        if (isNull()) return;
        stopRssiPoll();
        rssiPoll = new Runnable() {
            @Override public void run() {
                if (rssiPoll != this) return;
                SimulatedTag target = tag;
                if (target != null && is(BleDeviceState.CONNECTED)) {
                    rssi = target.getRssi();
                    if (listener != null) {
                        listener.onEvent(new ReadWriteListener.ReadWriteEvent(BleDevice.this, ReadWriteListener.Type.POLL, ReadWriteListener.Target.RSSI, null, null, null, ReadWriteListener.Status.SUCCESS));
                    }
                }
                if (rssiPoll == this) manager.handler.postDelayed(this, interval.millis());
            }
        };
        manager.handler.postDelayed(rssiPoll, interval.millis());
    }

    public void stopRssiPoll() {
        if (rssiPoll != null && manager != null) manager.handler.removeCallbacks(rssiPoll);
        rssiPoll = null;
    }

    /** The phone's end of a connection to a tag. */
    private class TagLink implements SimulatedTag.Link {
        @Override public void onNotify(final UUID characteristic, final byte[] value) {
            manager.handler.post(new Runnable() {
                @Override public void run() {
                    ReadWriteListener listener = notifyListeners.get(characteristic);
                    if (link == TagLink.this && listener != null) {
                        listener.onEvent(new ReadWriteListener.ReadWriteEvent(BleDevice.this, ReadWriteListener.Type.NOTIFICATION, ReadWriteListener.Target.CHARACTERISTIC, null, characteristic, value, ReadWriteListener.Status.SUCCESS));
                    }
                }
            });
        }

        @Override public void onDisconnected() {
            manager.handler.post(new Runnable() {
                @Override public void run() {
                    if (link == TagLink.this) onLinkLost();
                }
            });
        }
    }

    @Override public String toString() {
        return "BleDevice(" + macAddress + ", " + states + ")";
    }
}
