// Stand-in for SweetBlue's BleServer (com.idevicesinc.sweetblue is not served): the phone's own GATT
// server. It offers the services the app adds while the radio is on; a simulated tag connected to
// the phone writes to their characteristics, and the incoming listener hears it on the main looper.
package com.idevicesinc.sweetblue;

import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.utils.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleServer extends BleNode {

    public static final BleServer NULL = new BleServer(null);

    public interface ServiceAddListener {

        enum Status {
            SUCCESS, NULL_SERVER, BLE_NOT_ON, SERVER_OPENING_FAILED, FAILED_IMMEDIATELY, FAILED_EVENTUALLY, TIMED_OUT
        }

        class ServiceAddEvent implements Event {
            private final BleServer server;
            private final BleService service;
            private final Status status;

            ServiceAddEvent(BleServer server, BleService service, Status status) {
                this.server = server;
                this.service = service;
                this.status = status;
            }

            public BleServer server() {
                return server;
            }

            public BleService service() {
                return service;
            }

            public Status status() {
                return status;
            }

            public boolean wasSuccess() {
                return status == Status.SUCCESS;
            }

            @Override public String toString() {
                return "ServiceAddEvent(" + service.uuid + ", " + status + ")";
            }
        }

        void onEvent(ServiceAddEvent e);
    }

    public interface IncomingListener {

        class IncomingEvent implements Event {
            private final String macAddress;
            private final UUID serviceUuid, charUuid;
            private final byte[] data;

            IncomingEvent(String macAddress, UUID serviceUuid, UUID charUuid, byte[] data) {
                this.macAddress = macAddress;
                this.serviceUuid = serviceUuid;
                this.charUuid = charUuid;
                this.data = data;
            }

            public String macAddress() {
                return macAddress;
            }

            public byte[] data_received() {
                return data;
            }

            @Override public String toString() {
                return "IncomingEvent(" + macAddress + ", " + charUuid + ", " + data.length + " bytes)";
            }
        }

        class Please {
            final boolean respond;

            private Please(boolean respond) {
                this.respond = respond;
            }

            public static Please doNotRespond() {
                return new Please(false);
            }
        }

        Please onEvent(IncomingEvent e);
    }

    /** Connections of clients to the server; the simulated tags reach it over the phone's connection, so none fails. */
    public interface ConnectionFailListener extends BleNode.ConnectionFailListener {

        class ConnectionFailEvent implements Event {
            private final String macAddress;

            ConnectionFailEvent(String macAddress) {
                this.macAddress = macAddress;
            }

            public String macAddress() {
                return macAddress;
            }
        }

        Please onEvent(ConnectionFailEvent e);
    }

    private final BleManager manager;
    private final List<BleService> services = new ArrayList<>();
    private IncomingListener incomingListener;

    /** What the simulated tags write to. */
    final SimulatedTag.Phone phone = new SimulatedTag.Phone() {
        @Override public boolean write(final String fromMac, final UUID service, final UUID characteristic, final byte[] data) {
            if (!manager.is(BleManagerState.ON) || find(service, characteristic) == null) return false;
            manager.handler.post(new Runnable() {
                @Override public void run() {
                    if (incomingListener != null) incomingListener.onEvent(new IncomingListener.IncomingEvent(fromMac, service, characteristic, data.clone()));
                }
            });
            return true;
        }
    };

    BleServer(BleManager manager) {
        this.manager = manager;
    }

    public boolean isNull() {
        return manager == null;
    }

    public void addService(final BleService service, final ServiceAddListener listener) {
        final ServiceAddListener.Status status;
        if (isNull()) {
            status = ServiceAddListener.Status.NULL_SERVER;
        } else if (!manager.is(BleManagerState.ON)) {
            status = ServiceAddListener.Status.BLE_NOT_ON;
        } else {
            services.add(service);
            status = ServiceAddListener.Status.SUCCESS;
        }
        if (listener == null || isNull()) return;
        manager.handler.post(new Runnable() {
            @Override public void run() {
                listener.onEvent(new ServiceAddListener.ServiceAddEvent(BleServer.this, service, status));
            }
        });
    }

    public void removeAllServices() {
        services.clear();
    }

    public void setListener_Incoming(IncomingListener listener) {
        incomingListener = listener;
    }

    /** Disconnects the clients of the server: the tags reach it only over the phone's own connections. */
    public void disconnect() {
    }

    void clear() {
        services.clear();
    }

    private BleCharacteristic find(UUID service, UUID characteristic) {
        for (BleService s : services) {
            if (s.uuid.equals(service)) {
                BleCharacteristic c = s.find(characteristic);
                if (c != null) return c;
            }
        }
        return null;
    }
}
