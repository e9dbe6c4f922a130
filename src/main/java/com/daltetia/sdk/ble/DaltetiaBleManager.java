/*
 * A single instance wraps the SweetBlue BleManager and registers itself as its manager, device,
 * discovery, server and RSSI listener. The known-device map is rebuilt from the database by
 * refresh. Discovery and state events then call connectKnownDevices, which connects advertising
 * known devices with authentication and device-info transactions, up to a cap on connections
 * already in progress. Ringing writes the RING_LEVEL characteristic and keeps ring state in each
 * device's RssiTracker, posting sticky DaltetiaRef events as it changes. A local GATT server
 * exposes an Immediate Alert characteristic and reports alert writes over the event bus.
 * initialize must run before getInstance returns anything but null.
 */
package com.daltetia.sdk.ble;

import android.content.Context;
import android.os.Handler;

import com.idevicesinc.sweetblue.BleCharacteristic;
import com.idevicesinc.sweetblue.BleCharacteristicPermission;
import com.idevicesinc.sweetblue.BleCharacteristicProperty;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceIterator;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerConfig;
import com.idevicesinc.sweetblue.BleManagerState;
import com.idevicesinc.sweetblue.BleNode;
import com.idevicesinc.sweetblue.BleServer;
import com.idevicesinc.sweetblue.BleService;
import com.idevicesinc.sweetblue.utils.Interval;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.events.DeviceConnectionEvent;
import com.daltetia.sdk.events.RssiUpdateEvent;
import com.daltetia.sdk.events.SerialRequest;
import com.daltetia.sdk.events.StringHolder;
import com.daltetia.sdk.events.DaltetiaEvent;
import com.daltetia.sdk.events.DaltetiaHolder;
import com.daltetia.sdk.events.DaltetiaRef;
import com.daltetia.sdk.state.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaltetiaBleManager implements BleDevice.ConnectionFailListener,
        BleDevice.ReadWriteListener,
        BleDevice.StateListener,
        BleManager.DiscoveryListener,
        BleManager.StateListener,
        BleManager.UhOhListener,
        BleServer.ConnectionFailListener,
        BleServer.IncomingListener,
        BleServer.ServiceAddListener {


    // Scan intervals
    static final Interval scanInterval ;
    /**
     * Passed to startPeriodicScan as the scan time (five seconds) and the pause between scans
     * (fifteen seconds).
     */
    static final Interval scanPause;
    static {
        scanInterval = Interval.FIVE_SECS;
        scanPause = Interval.secs(15.0);
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that initializes
     * this class; ring timeouts run on it.
     */
    static final Handler mainHandler = new Handler();

    /**
     * Changed only by the start and stop scan methods below, not when a 30-second scan ends by
     * itself.
     */
    public static boolean isScanningChipolo = false;
    public static boolean isScanningDaltetia = false;

    static DaltetiaBleManager instance;

    /**
     * writeRingLevel reads payload[0] == 1 as "ring on"; any other first byte counts as off.
     */
    public static final byte[] ringOnPayload = { 1 };
    public static final byte[] ringOffPayload = { 0 };
    /**
     * Epoch milliseconds at which the manager last left SCANNING. onRssiUpdateEvent drops samples
     * taken within 2000 ms of it. While it is 0, no sample is dropped.
     */
    public static long lastScanEnd = 0;

    final Context context;
    BleManager bleManager;
    BleManagerConfig config;

    /**
     * Keyed by MAC address and rebuilt from the database. On reload or logout it is replaced with
     * a new map rather than cleared.
     */
    Map<String, BleDevice> knownDevices = Collections.synchronizedMap(new HashMap<String, BleDevice>());
    /**
     * Keyed by the MAC decoded from the Chipolo service data, which is not the advertising
     * device's own address.
     */
    Map<String, BleDevice> chipoloDevices = Collections.synchronizedMap(new HashMap<String, BleDevice>());
    /**
     * Per MAC, the pending 12-second ring timeout. A fired timeout leaves a null entry behind.
     */
    Map<String, Runnable> pendingRingCallbacks = Collections.synchronizedMap(new HashMap<String, Runnable>());

    final OwnershipScanFilter chipoloScanListener;
    final AuthenticationScanFilter daltetiaScanListener;

    public static void initialize(Context context) {
        // Only the first call creates the instance; the Context of any later call is ignored.
        if (instance == null)
            instance = new DaltetiaBleManager(context);
    }

    public static DaltetiaBleManager getInstance() {
        return instance;
    }

    static String logTag = DaltetiaBleManager.class.getSimpleName();

    /**
     * Listeners are attached before configureServer and refresh so that events those calls trigger
     * reach this object. The isRegistered guard avoids registering twice, which EventBus rejects
     * with an exception.
     */
    DaltetiaBleManager(Context context) {
        this.context = context;
        config = new DaltetiaManagerConfig();
        chipoloScanListener = new OwnershipScanFilter();
        daltetiaScanListener = new AuthenticationScanFilter();
        bleManager = BleManager.get(context, config);
        bleManager.setListener_State(this);
        bleManager.setListener_ConnectionFail(this);
        bleManager.setListener_DeviceState(this);
        bleManager.setListener_UhOh(this);
        bleManager.setListener_Discovery(this);
        // Init our event listeners with the EventBus
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

        // Configure our Server
        configureServer();
        // Trigger a first refresh of our devices
        refresh();
    }

    public void reloadKnownDevices() {
        // Each stored Daltetia gets a SweetBlue device for its MAC. If two records share a MAC,
        // the later one overwrites the earlier.
        knownDevices = Collections.synchronizedMap(new HashMap<String, BleDevice>());
        List<Daltetia> wistikis = DaoManager.getInstance().getWistikis();
        for(Daltetia daltetia : wistikis) {
            BleDevice bleDevice = bleManager.newDevice(daltetia.getMac_address());
            knownDevices.put(daltetia.getMac_address(), bleDevice);
        }
    }

    private void configureServer() {
        // Existing services are removed first, so each call (at startup, on BLE ON, after logout,
        // after a timed-out add) leaves exactly one Immediate Alert service. The add result comes
        // back in onEvent(ServiceAddEvent).
        if (!bleManager.getServer().isNull()) {
            bleManager.getServer().removeAllServices();
            BleCharacteristic characteristic = new BleCharacteristic(CharacteristicId.IMMEDIATE_ALERT.getUUID(),
                    BleCharacteristicProperty.WRITE_NO_RESPONSE,
                    BleCharacteristicPermission.WRITE);
            BleService service = new BleService(ServiceId.IMMEDIATE_ALERT.getUUID(), characteristic);
            bleManager.getServer().addService(service, this);
            bleManager.getServer().setListener_Incoming(this);
            bleManager.setListener_ConnectionFail_Server(this);
        } else {
            Logger.t(logTag).e("Server is Null");
        }
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    public List<BleDevice> findAdvertisingWistikis() {
        BleDeviceIterator advertising = bleManager.getDevices(BleDeviceState.ADVERTISING);
        List<BleDevice> advertisingWistikis = new ArrayList<>();
        while (advertising.hasNext()) {
            BleDevice advertisingDevice = advertising.next();
            // Only devices advertising the ownership service are returned, whatever else is
            // advertising.
            if (BleUtils.hasOwnershipService(advertisingDevice))
                advertisingWistikis.add(advertisingDevice);
        }
        return advertisingWistikis;
    }

    public List<BleDevice> findStableDevices() {
        // Devices with the authentication service that have been advertising for at least two seconds.
        BleDeviceIterator advertising = bleManager.getDevices(BleDeviceState.ADVERTISING, BleDeviceState.DISCOVERED);
        List<BleDevice> advertisingWistikis = new ArrayList<>();
        while (advertising.hasNext()) {
            BleDevice advertisingDevice = advertising.next();
            if (BleUtils.hasAuthenticationService(advertisingDevice)
                    && advertisingDevice.getTimeInState(BleDeviceState.ADVERTISING).gte(Interval.secs(2.0))) {
                advertisingWistikis.add(advertisingDevice);
            }
        }
        return advertisingWistikis;
    }

    public Map<String, BleDevice> getChipoloDevices() {
        return chipoloDevices;
    }

    public List<BleDevice> getInitializedDevices() {
        // Devices that are INITIALIZED, meaning they are connected and have finished their connect
        // transactions.
        return bleManager.getDevices_List(BleDeviceState.INITIALIZED);
    }

    // delegate methods and wrappers

    public boolean isManagerState(BleManagerState state) {
        return bleManager.is(state) ;
    }

    public void startPeriodicScan() {
        bleManager.startPeriodicScan(scanInterval, scanPause);
    }

    public boolean startChipoloScan() {
        // Unlike startDaltetiaScan, this stops every other scan, including the periodic one,
        // before its 30-second filtered scan. It returns startScan's result.
        isScanningChipolo = true ;
        bleManager.stopAllScanning();
        return bleManager.startScan(Interval.secs(30.0), chipoloScanListener);
    }

    public void stopChipoloScan() {
        isScanningChipolo = false ;
        bleManager.stopScan(chipoloScanListener) ;
    }

    public boolean startDaltetiaScan() {
        isScanningDaltetia = true ;
        return bleManager.startScan(Interval.secs(30.0), daltetiaScanListener);
    }

    public void stopDaltetiaScan() {
        isScanningDaltetia = false ;
        bleManager.stopScan(daltetiaScanListener);
    }

    // Daltetia related

    public BleDevice getDevice(Daltetia daltetia) {
        return getDevice(daltetia.getMac_address());
    }

    public BleDevice getDevice(String macAddress) {
        return bleManager.getDevice(macAddress);
    }

    public BleDevice getDevice(Long serialNumber) {
        // The serial number is turned into a MAC address by BleUtils.longToMac, then looked up
        // like any other address.
        return getDevice(BleUtils.longToMac(serialNumber));
    }

    public void startRinging(Daltetia daltetia) {
        writeRingLevel(daltetia, ringOnPayload);
    }

    public void stopRinging(Daltetia daltetia) {
        writeRingLevel(daltetia, ringOffPayload);
    }

    // SweetBlue wrappers

    private void writeRingLevel(final Daltetia daltetia, final byte[] payload) {
        // Nothing is written unless BLE is ON and the device is INITIALIZED. Scanning is stopped
        // before the write. On the way, the state moves NOT_RINGING to IN_PROGRESS, and then to
        // RINGING or NOT_RINGING once the write succeeds.
        if (!bleManager.is(BleManagerState.ON)) {
            return;
        }

        bleManager.stopScan();
        final BleDevice device = getDevice(daltetia);
        if ( !device.is(BleDeviceState.INITIALIZED)) {
            return;
        }

        // The tracker is the device's app data, set outside this class, and may be null. If it is,
        // the state is not moved to IN_PROGRESS.
        RssiTracker tracker = device.appData();
        if (tracker != null && tracker.getRingState().equals(RingState.NOT_RINGING)) {
            tracker.setRingState(RingState.IN_PROGRESS);
            DaltetiaManager.eventBus.postSticky(new DaltetiaRef(daltetia));
        }

        device.write(ServiceId.RING_DALTETIA.getUUID(), CharacteristicId.RING_LEVEL.getUUID(), payload, new BleDevice.ReadWriteListener() {
            @Override public void onEvent(ReadWriteEvent event) {

                if (event.wasSuccess()) {
                    RssiTracker tracker = device.appData();
                    tracker.setRingState(payload[0] == 1 ? RingState.RINGING : RingState.NOT_RINGING);
                    DaltetiaManager.eventBus.postSticky(new DaltetiaRef(daltetia));

                    // For example, ringOnPayload succeeds, the state becomes RINGING, and 12000 ms
                    // later the callback sets NOT_RINGING even if no stop was sent.
                    if (payload[0] == 1) { // Turning it on, so add timeout
                        Runnable ringTimeoutCallback = new Runnable() {
                            public void run() {
                                RssiTracker tracker = device.appData();
                                tracker.setRingState(RingState.NOT_RINGING);
                                // A null entry is stored instead of removing it, so a later stop
                                // finds null and skips removeCallbacks.
                                pendingRingCallbacks.put(device.getMacAddress(), null);
                                DaltetiaManager.eventBus.postSticky(new DaltetiaRef(daltetia));
                            }
                        };
                        // This replaces any earlier runnable stored for this MAC.
                        pendingRingCallbacks.put(device.getMacAddress(), ringTimeoutCallback);
                        mainHandler.postDelayed(ringTimeoutCallback, 12000);

                    } else {
                        // Stopping cancels the pending timeout but leaves its map entry in place.
                        Runnable timeout = pendingRingCallbacks.get(device.getMacAddress());
                        if(timeout != null)
                            mainHandler.removeCallbacks(timeout);
                    }
                }
                else {
                    // On a failed write only a connection event is posted. The ring state keeps
                    // whatever value it had, IN_PROGRESS included.
                    DaltetiaManager.eventBus.postSticky(new DeviceConnectionEvent(device));
                }
            }
        });
    }

    public void refresh() {
        // The map is reloaded first, so connections are tried only for devices currently in the
        // database.
        reloadKnownDevices();
        connectKnownDevices();
    }

    public void connectKnownDevices() {
        // A device qualifies when it is advertising, discovered and not connecting or connected.
        // Before each device, the connections in progress are counted again.
        for(Map.Entry<String, BleDevice> knownDeviceEntry : knownDevices.entrySet()) {
            BleDevice knownDevice = knownDeviceEntry.getValue();
            String macAddress = knownDeviceEntry.getKey();

            if(knownDevice.isAll(BleDeviceState.ADVERTISING, BleDeviceState.DISCOVERED) &&
                    !knownDevice.isAny(BleDeviceState.CONNECTED, BleDeviceState.CONNECTING, BleDeviceState.CONNECTING_OVERALL)) {

                int connectionsInProgress =
                        bleManager.getDeviceCount(BleDeviceState.CONNECTING) +
                        bleManager.getDeviceCount(BleDeviceState.DISCOVERING_SERVICES) +
                        bleManager.getDeviceCount(BleDeviceState.AUTHENTICATING) +
                        bleManager.getDeviceCount(BleDeviceState.INITIALIZING);

                // Counts are summed over four connection phases. With 3 in progress one more is
                // started, making 4; with 4, devices are skipped until an INITIALIZED or discovery
                // event runs this again.
                if (connectionsInProgress <= 3) {
                    // A MAC with no database record is skipped. Otherwise authentication runs and
                    // then the device-info transaction.
                    Daltetia daltetia = DaoManager.getInstance().getDaltetia(BleUtils.macToLong(macAddress));
                    if(daltetia != null)
                        knownDevice.connect(new AuthTransaction(daltetia), new DeviceInfoTransaction());
                }
            }

        }
    }

    /**
     * Does nothing unless BLE is ON. The id is turned into a MAC address by BleUtils.longToMac.
     */
    public void recoverDaltetiaById(Long id, final String pkAuth, final String serial) {
        String mac = BleUtils.longToMac(id);
        if (bleManager.is(BleManagerState.ON)) {
            final BleDevice recoverDevice = bleManager.getDevice(mac);
            recoverDevice(recoverDevice, pkAuth, serial);
        }
    }

    public void recoverDevice(final BleDevice recoverDevice, final String pkAuth, final String serial) {
        // Recovery only starts on a device that is both discovered and advertising. Any current
        // connection is dropped first.
        if(recoverDevice == null || !recoverDevice.isAll(BleDeviceState.DISCOVERED, BleDeviceState.ADVERTISING)) {
            return;
        }

        if(!recoverDevice.is(BleDeviceState.DISCONNECTED))
            recoverDevice.disconnect();
        // This device-specific listener keeps retrying until the total attempt time passes 30
        // seconds, and stays on the device afterwards.
        recoverDevice.setListener_ConnectionFail(new BleDevice.ConnectionFailListener() {

            @Override public BleNode.ConnectionFailListener.Please onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent e) {
                return BleNode.ConnectionFailListener.Please.retryIf(e.attemptTime_total().lte(Interval.secs(30.0)));
            }
        });
        recoverDevice.connect(new RecoveryAuthTransaction(pkAuth), new BleDevice.StateListener() {
            @Override public void onEvent(BleDevice.StateListener.StateEvent stateEvent) {
                Logger.t(logTag).d("recoverDaltetia", stateEvent);
                // Once recovery authentication succeeds, the link is dropped and a SerialRequest
                // for the given serial is posted.
                boolean authenticated = stateEvent.didEnter(BleDeviceState.AUTHENTICATED);
                if(authenticated) {
                    stateEvent.device().disconnect();
                    DaltetiaManager.eventBus.post(new SerialRequest(recoverDevice, serial));
                }
            }
        });
    }

    public void disconnectDaltetia(Long id) {
        String mac = BleUtils.longToMac(id);
        // Does nothing unless BLE is ON.
        if (bleManager.is(BleManagerState.ON)) {
            bleManager.getDevice(mac).disconnect();
        }
    }

    // Listener callbacks

    @Override public void onEvent(BleManager.UhOhListener.UhOhEvent event) {
        // The event is logged whatever it is. Scan-start failures are not acted on. A RESET_BLE
        // remedy resets the stack unless the preference, true by default, forbids it.
        // RESTART_PHONE does nothing.
        com.crashlytics.android.Crashlytics.log(event.toString());
        if (event.uhOh().compareTo(BleManager.UhOhListener.UhOh.START_BLE_SCAN_FAILED) != 0) {
            if (event.remedy().compareTo(BleManager.UhOhListener.Remedy.RESET_BLE) == 0) {
                if (PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_BLUETOOTH_ALLOW_RESET", true)) {
                    bleManager.reset();
                }
            } else if (event.remedy().compareTo(BleManager.UhOhListener.Remedy.RESTART_PHONE) == 0) {
            }
        }
    }

    @Override public void onEvent(BleManager.StateListener.StateEvent event) {
        // The state is reposted as sticky. Entering ON re-creates the server service and
        // reconnects known devices. The else means an event that also leaves SCANNING does not
        // record the scan end time.
        DaltetiaManager.eventBus.postSticky(event);
        if (event.didEnterAny(BleManagerState.ON)) {
            configureServer() ;
            refresh() ;
        } else if (event.didExit(BleManagerState.SCANNING)) {
            lastScanEnd = new java.util.Date().getTime();
        }
    }

    /**
     * The failure is logged before a retry is chosen.
     */
    @Override public BleNode.ConnectionFailListener.Please onEvent(BleDevice.ConnectionFailListener.ConnectionFailEvent event) {
        com.crashlytics.android.Crashlytics.log(event.toString());
        // Devices advertising the ownership service always retry as usual. Other devices switch to
        // auto-connect retries once the total attempt time reaches 10.0.
        if(BleUtils.hasOwnershipService(event.device()))
            return BleNode.ConnectionFailListener.Please.retry();
        else {
            if (event.attemptTime_total().gte(10.0)) {
                return BleNode.ConnectionFailListener.Please.retryWithAutoConnectTrue();
            } else {
                return BleNode.ConnectionFailListener.Please.retry();
            }
        }
    }

    @Override public void onEvent(BleDevice.StateListener.StateEvent event) {
        Logger.t(logTag).d(event.toString());
        // This is a plain post, unlike the sticky manager-state post, so only current subscribers
        // see it.
        DaltetiaManager.eventBus.post(event);

        // A device finishing initialization frees a connection slot, so queued known devices get
        // another pass.
        if (event.didEnter(BleDeviceState.INITIALIZED)) {
            connectKnownDevices();
        }

        // The RSSI averages and ring state restart at each connection transition, so samples from
        // an earlier link are not kept.
        if(event.didEnterAny(BleDeviceState.CONNECTED, BleDeviceState.INITIALIZED) ||
           event.didExitAny(BleDeviceState.DISCONNECTED, BleDeviceState.CONNECTING_OVERALL)) {
            RssiTracker tracker = event.device().appData();
            if(tracker != null) {
                tracker.reset();
                tracker.setRingState(RingState.NOT_RINGING);
            }
        }

        // RSSI polling restarts on every state event, at one-second intervals. Stopping first
        // keeps polls from piling up. Results come to onEvent(ReadWriteEvent).
        event.device().stopRssiPoll();
        event.device().startRssiPoll(Interval.secs(1.0), DaltetiaBleManager.getInstance());
    }

    @Override public void onEvent(BleManager.DiscoveryListener.DiscoveryEvent event) {

        // The first matching branch wins. With RSSI -60 an unknown authentication device is posted
        // as nearby; with -65 or -70 it is not.
        if(BleUtils.hasOwnershipService(event.device()) && !event.was(BleManager.DiscoveryListener.LifeCycle.UNDISCOVERED)) {
            DaltetiaManager.eventBus.post(new FoundDeviceEvent(event));
        } else if(BleUtils.hasAuthenticationService(event.device()) && knownDevices.containsKey(event.device().getMacAddress())) {
            connectKnownDevices();
        } else if(BleUtils.hasAuthenticationService(event.device()) && event.rssi() > -65 ) {
            DaltetiaManager.eventBus.post(new NearbyDeviceEvent(event));
        } else if(event.device().getAdvertisedServiceData().keySet().contains(ServiceId.CHIPOLO.getUUID())) {
            // The Chipolo service data is decoded into a MAC with BleUtils.manufacturerDataToMac
            // and used as the map key.
            byte[] serviceData = event.device().getAdvertisedServiceData().get(ServiceId.CHIPOLO.getUUID());
            chipoloDevices.put(BleUtils.manufacturerDataToMac(serviceData), event.device());
        }
    }

    // Server

    @Override public void onEvent(BleServer.ServiceAddListener.ServiceAddEvent event) {
        // Hard failures reset BLE if the preference allows. A timeout retries the whole setup. Any
        // other failure status is ignored. Success disconnects every device, and connections are
        // then made afresh.
        if (!event.wasSuccess()) {
            if (event.status().equals(BleServer.ServiceAddListener.Status.NULL_SERVER) || event.status().equals(BleServer.ServiceAddListener.Status.SERVER_OPENING_FAILED) || event.status().equals(BleServer.ServiceAddListener.Status.FAILED_IMMEDIATELY) || event.status().equals(BleServer.ServiceAddListener.Status.FAILED_EVENTUALLY)) {
                Logger.t(logTag).e(event.toString());
                if (PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_BLUETOOTH_ALLOW_RESET", true)) {
                    bleManager.reset();
                }
            } else if (event.status().equals(BleServer.ServiceAddListener.Status.TIMED_OUT)) { // Retry
                configureServer();
            }
        } else {
            bleManager.disconnectAll() ;
        }
    }

    @Override public BleServer.IncomingListener.Please onEvent(BleServer.IncomingListener.IncomingEvent event) {
        Logger.t(logTag).d(event.toString());
        byte[] data = event.data_received();
        // Alert level 2 written by a connected device
        if (data != null && data.length > 0 && data[0] == 2) {
            DaltetiaManager.eventBus.post(new StringHolder(event.macAddress()));
        }
        // The characteristic is write-without-response, so no reply is sent.
        return BleServer.IncomingListener.Please.doNotRespond();
    }

    // EventBus

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLogoutEvent(Marker marker) {
        // Links are dropped only while BLE is ON. The maps are replaced in every case. The server
        // service is then added again.
        if (bleManager.is(BleManagerState.ON)) {
            bleManager.disconnectAll() ;
            bleManager.getServer().disconnect();
        }
        knownDevices = Collections.synchronizedMap(new HashMap<String, BleDevice>()) ;
        pendingRingCallbacks = Collections.synchronizedMap(new HashMap<String, Runnable>());
        configureServer();
    }

    /**
     * Only reloads the map. Connections to the new device wait for the next discovery or
     * INITIALIZED event to run connectKnownDevices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOwnershipCompleteEvent(DaltetiaHolder holder) {
        // Reloads the known devices from the database
        reloadKnownDevices();
    }

    /**
     * Any state other than NOT_RINGING, IN_PROGRESS included, sends a stop; otherwise a start is
     * sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRingDaltetiaEvent(DaltetiaEvent event) {
        Daltetia daltetia = event.getDaltetia();
        if (!daltetia.is(RingState.NOT_RINGING))
            stopRinging(daltetia);
        else
            startRinging(daltetia);
    }

    @Override public BleNode.ConnectionFailListener.Please onEvent(BleServer.ConnectionFailListener.ConnectionFailEvent event) {
        // Server-side connection failures are always retried.
        return BleNode.ConnectionFailListener.Please.retry();
    }

    /**
     * Any read or write event routed to this listener arrives here, and the filter runs in
     * handleReadWriteEvent.
     */
    @Override // Called when RSSI is received
    public void onEvent(BleDevice.ReadWriteListener.ReadWriteEvent event) {
        handleReadWriteEvent(event);
    }

    public void handleReadWriteEvent(BleDevice.ReadWriteListener.ReadWriteEvent event) {
        // Only successful RSSI reads are forwarded; failed reads and other targets are dropped.
        if (event.wasSuccess() && event.target().equals(BleDevice.ReadWriteListener.Target.RSSI)) {
            DaltetiaManager.eventBus.post(new RssiUpdateEvent(event.device()));
        }
    }

    /**
     * If the scan ended at t, a reading at t+1500 ms is dropped and one at t+2500 ms is kept. An
     * accepted sample also gives the device a new DeviceReconnectConfig.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssiUpdateEvent(RssiUpdateEvent event) {
        RssiTracker tracker = event.getDevice().appData();
        long deltaWithScan = new java.util.Date().getTime() - lastScanEnd;

        if(tracker != null && deltaWithScan > 2000) { // Ignore RSSI measurement directly after a scan
            tracker.addSample(event.getDevice().getRssi());
            event.getDevice().setConfig(new DeviceReconnectConfig(event.getDevice()));
        }
    }
    
}
