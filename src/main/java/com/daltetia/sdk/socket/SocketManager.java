/*
 * Bridges the app and a Socket.IO server. It builds one websocket client, sends the stored token
 * after each connect, and then exchanges tag and device status events in both directions. Incoming
 * server events arrive as JSONObject payloads and become EventBus posts or BLE manager calls.
 * EventBus subscriptions for login, logout, BLE state changes, ring changes and reset results
 * become socket emits. The calls run in order: initialize, connect after a successful login,
 * authenticate on the connect event, then report connected tags once the server sends
 * authenticated.
 */
package com.daltetia.sdk.socket;

import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.RssiTracker;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.SerialRequest;
import com.daltetia.sdk.events.StringHolder;
import com.daltetia.sdk.events.DaltetiaEvent;
import com.daltetia.sdk.events.DaltetiaRef;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.socket.events.DiscoveredDaltetiaEvent;
import com.daltetia.sdk.socket.events.SetDeviceStatusEvent;
import com.daltetia.sdk.state.Marker;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.model.ResponseUser;
import com.daltetia.sdk.ws.model.UpdateUser;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.daltetia.sdk.ws.request.UpdateUserRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One instance owns the socket field. The emitting methods dereference socket directly, so they
 * rely on the constructor having built it; only connect and disconnect check it for null.
 */
public class SocketManager {

    /**
     * Set by the first initialize call and null until then.
     */
    private static SocketManager instance;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that loads this class.
     * onWistbackEvent uses this handler to schedule its delayed status reset.
     */
    static final Handler mainHandler = new Handler();
    private Socket socket;
    private Context context;

    /**
     * Package-private, so code outside the package goes through initialize.
     */
    SocketManager(Context context) {

        try {
            IO.Options options = new IO.Options();
            // forceNew makes IO.socket build a fresh Manager instead of reusing one cached for the
            // same URL.
            options.forceNew = true;
            // Only the websocket transport is offered, so HTTP long-polling is never tried.
            options.transports = new String[]{"websocket"};
            // The client retries on its own after a drop until disconnect() is called.
            options.reconnection = true;
            options.secure = true;
            options.upgrade = true;

            try {
                // If the default SSL context cannot be obtained, the error is logged, sslContext
                // stays unset and the socket is still built.
                options.sslContext = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            // The server URL comes from the daltetia.socket.url system property, with a built-in
            // default. A malformed URL jumps to the URISyntaxException branch.
            socket = IO.socket(System.getProperty("daltetia.socket.url", "https://socket.example"), options);

            // The guard keeps the instance from registering twice, because EventBus throws when
            // the same subscriber registers again.
            if (!DaltetiaManager.eventBus.isRegistered(this)) {
                DaltetiaManager.eventBus.register(this);
            }

            // reportConnectedDevices later needs this context for its main looper.
            this.context = context;

            // Listeners are attached before any connect call, so no early server event arrives
            // unhandled.
            registerSocketListeners();

        } catch (URISyntaxException e) {

            // After a bad URL the instance is still kept, but socket and context stay null and
            // neither the EventBus subscriber nor any socket listener is registered.
            Crashlytics.logException(e);

            e.printStackTrace();
        }

    }

    /**
     * Only the first call builds the instance; later calls keep it and ignore their context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new SocketManager(context);
        }
    }

    /**
     * Returns null before initialize.
     */
    public static SocketManager getInstance() {
        return instance;
    }

    /**
     * Asks the server to ring the tag whose serial is given, sending {serial_number}. The ack
     * casts the first reply argument to JSONObject and only logs it.
     */
    public void ringDaltetia(Long serialNumber) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("serial_number", serialNumber);

            socket.emit("daltetiaRingAction", obj, new Ack() {

                @Override
                public void call(final Object... args) {
                    JSONObject obj = (JSONObject) args[0];
                    Logger.t("SocketManager").i("RingDaltetiaResult : %s ", obj);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as ringDaltetia, sent as daltetiaMuteAction.
     */
    public void muteDaltetia(Long serialNumber) {

        try {
            JSONObject obj = new JSONObject();
            obj.put("serial_number", serialNumber);

            socket.emit("daltetiaMuteAction", obj, new Ack() {

                @Override
                public void call(final Object... args) {

                    JSONObject obj = (JSONObject) args[0];
                    Logger.t("SocketManager").i("MuteDaltetiaResult : %s ", obj);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles daltetiaStatusEvent. An event whose origin equals this device's own origin is
     * ignored, so statuses this device sent itself are skipped.
     */
    private void updateDaltetiaStatus(Object[] args) {

        Logger.t("SocketManager").i("update connected daltetia Status %s", args);
        // Payloads are expected to be a single JSONObject in the first argument.
        JSONObject obj = (JSONObject) args[0];

        try {
            String origin = obj.getString("origin");
            // The comparison is called on the local id, so a null local id raises the
            // NullPointerException caught below. A missing origin field throws JSONException from
            // getString first.
            if (!DeviceManager.getInstance().loadDeviceUuid().equals(origin)) {
                String serialNumber = obj.getString("serial_number");
                String bleStatus = obj.getString("ble_status");
                String ringStatus = obj.getString("ring_status");
                String dateStr = obj.getString("date");
                // The pattern has milliseconds and a literal Z. Because the quoted Z is not parsed
                // as a zone, the formatter's zone is set to GMT explicitly.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
                try {
                    Date date = sdf.parse(dateStr);
                } catch (ParseException e) {
                    // A date that does not match the pattern is logged to Crashlytics and not
                    // rethrown.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private Device parseDevice(JSONObject obj) {
        return null;
    }

    /**
     * Builds the setDaltetiaStatus payload from serial_number, ble_status, ring_status and
     * last_connection. A null lastConnection is replaced by the current time.
     */
    private void emitDaltetiaStatus(Long serialNumber, String bleStatus, String ringState, Date lastConnection) {
        try {

            JSONArray args = new JSONArray();
            JSONObject obj = new JSONObject();

            lastConnection = lastConnection == null ? new Date() : lastConnection;

            obj.put("serial_number", serialNumber);
            obj.put("ble_status", bleStatus);
            obj.put("ring_status", ringState);
            // The date goes out as epoch milliseconds, not as a formatted string.
            obj.put("last_connection", lastConnection != null ? lastConnection.getTime() : new Date().getTime());

            // This payload is wrapped in a one-element JSON array, unlike the other emits, which
            // send a bare object.
            args.put(obj);

            socket.emit("setDaltetiaStatus", args, new Ack() {

                @Override
                public void call(final Object... args) {
                    Logger.t("SocketManager").i("SET_DALTETIA_STATUS");

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the work to the main looper instead of running it on the socket's event thread. Each
     * initialized BLE device is reported as CONNECTED and NOT_RINGING.
     */
    private void reportConnectedDevices() {
        Handler h = new Handler(context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                List<BleDevice> connectedWistikis = DaltetiaBleManager.getInstance().getInitializedDevices();
                for (BleDevice device : connectedWistikis) {
                    // The MAC converted to a long is the serial used as the DAO key. A device with
                    // no stored tag reports the current time as its last connection.
                    Daltetia w = DaoManager.getInstance().getDaltetia(BleUtils.getMacAsLong(device));
                    emitDaltetiaStatus(BleUtils.getMacAsLong(device), "CONNECTED", "NOT_RINGING", w != null ? w.getLast_connection_date() : new Date());
                }
            }
        });
    }

    private void handleDeviceStatus(Object[] args) {
        JSONObject obj = (JSONObject) args[0];
        Device device = parseDevice(obj);
    }

    /**
     * Gson serializes the event to a string, which is parsed back into a JSONObject because
     * socket.emit takes org.json values. The state appears under whatever field name
     * SetDeviceStatusEvent gives it.
     */
    private void sendDeviceStatus(RingState state) {
        Gson gson = new Gson();
        String json = gson.toJson(new SetDeviceStatusEvent(state));

        try {
            JSONObject obj = new JSONObject(json);

            socket.emit("setDeviceStatus", obj, new Ack() {

                @Override
                public void call(final Object... args) {

                    Logger.t("SocketManager").i("SET_DEVICE_STATUS_RESULT %s", args);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies to daltetiaListRequest with the stable devices, tagged with the requester's origin.
     */
    private void sendDaltetiaList(String origin) {

        Logger.t("SocketManager").i("SocketEvent.SET_DALTETIA_LIST");
        // The list holds only what findStableDevices returns at this moment.
        List<BleDevice> wistikis = DaltetiaBleManager.getInstance().findStableDevices();

        // The requester's origin is carried inside the reply payload itself.
        DiscoveredDaltetiaEvent event = new DiscoveredDaltetiaEvent(origin, wistikis);
        Gson gson = new Gson();
        String json = gson.toJson(event);

        try {
            JSONObject obj = new JSONObject(json);

            socket.emit("setDaltetiaList", obj, new Ack() {

                @Override
                public void call(final Object... args) {
                    Logger.t("SocketManager").i("SOCKET_EVENT_SET_DALTETIA_LIST %s", args);
                }
            });
        } catch (JSONException e) {
            // A JSON failure is only logged, so the requester gets no reply.
            Logger.t("SocketManager").i("SocketEvent.SET_DALTETIA_LIST  error %s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored auth token as {token} on the authentication event. The server answers with
     * the authenticated or unauthorized events handled in registerSocketListeners.
     */
    private void authenticate() {
        Logger.t("SocketManager").i("authenticate");

        try {
            JSONObject obj = new JSONObject();
            // The default of "" makes a missing preference fail the length check below, so nothing
            // is emitted.
            String token = DaltetiaManager.getInstance().getPreferences().getString(DeviceManager.AUTH_TOKEN_KEY, "");

            if (token != null && token.length() > 0) {
                obj.put("token", token);

                socket.emit("authentication", obj, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        Logger.t("SocketManager").i("authentication result : %s ", args);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects only when a socket exists, is not yet connected and a token is stored. Calling it
     * while already connected does nothing.
     */
    public void connect() {
        if (socket != null && !socket.connected()) {
            String token = DaltetiaManager.getInstance().getPreferences().getString(DeviceManager.AUTH_TOKEN_KEY, "");
            if (token != null && token.length() > 0) {
                Logger.t("SocketManager").i("Send connect request");
                // connect() returns at once; authentication is sent later from the connect
                // listener.
                socket.connect();
            }
        }
    }

    /**
     * Clears the connected tags even when there is no socket. The socket is closed even while it
     * is still reconnecting; this manager stays the instance and connects again at the next login.
     */
    private void disconnect() {
        DaoManager.getInstance().clearConnectedWistikis();
        if (socket != null) {
            socket.disconnect();
            Logger.t("SocketManager").i("Disconnect socket");
        }
    }

    /**
     * Called once, from the constructor. Socket.IO runs these callbacks on its own event thread,
     * not on the Android main thread.
     */
    private void registerSocketListeners() {

        // The manager fires transport each time it creates a transport, including on reconnects,
        // so every new transport gets its own error listener.
        socket.io().on("transport", new Emitter.Listener() {
            @Override
            public void call(Object... objects) {
                final Transport transport = (Transport) objects[0];
                Logger.t("SocketManager").i("transport set to %s", transport.name);
                transport.on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... objects) {
                        // The error payload is cast to Exception. Its cause is printed as well, so
                        // the underlying exception also reaches the log.
                        Exception e = (Exception) objects[0];

                        Logger.t("SocketManager").e("transport error %s", e);
                        e.printStackTrace();
                        if (e.getCause() != null) {
                            e.getCause().printStackTrace();
                        }
                    }
                });
            }
        });

        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                Logger.t("SocketManager").i("On connect %s", args);
                // Runs on every connect, including automatic reconnects, so each new connection
                // sends the token again.
                authenticate();
            }
        }).on("disconnect", new Emitter.Listener() {

            @Override
            public void call(final Object... args) {
                Logger.t("SocketManager").i("Disconnected %s", args);
                // Connected-tag records are cleared on every drop, the same as in disconnect().
                DaoManager.getInstance().clearConnectedWistikis();

            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Logger.t("SocketManager").i("EVENT_CONNECT_ERROR %s", args);
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("EVENT_ERROR %s", args);
            }
        }).on("ping", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        }).on("pong", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        }).on("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Logger.t("SocketManager").i("EVENT_RECONNECT %s", args);
            }
        }).on("reconnect_error", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("EVENT_RECONNECT_ERROR %s", args);
            }
        }).on("reconnect_failed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("EVENT_RECONNECT_FAILED %s", args);
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("EVENT_MESSAGE %s", args);
            }
        }).on("authenticated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("authentication succeeded");
                // Connected tags are reported first, then this phone's own status is reset to
                // NOT_RINGING.
                reportConnectedDevices();
                sendDeviceStatus(RingState.NOT_RINGING);
            }
        }).on("unauthorized", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The rejection reason is read from message. If that field is missing, the
                // JSONException is logged instead.
                JSONObject data = (JSONObject) args[0];
                try {
                    String message = data.getString("message");
                    Logger.t("SocketManager").i("authentication failed : %s", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.t("SocketManager").i("authentication failed : %s", e);
                }
            }
        }).on("deviceStatusEvent", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("DEVICE_STATUS_EVENT : %s", args);
                handleDeviceStatus(args);
            }
        }).on("daltetiaStatusEvent", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("DALTETIA_STATUS_EVENT : %s", args);
                updateDaltetiaStatus(args);
            }
        }).on("deviceRingRequest", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("DEVICE_RING_REQUEST : %s", args);
                // The StringHolder post is also received by onWistbackEvent in this class. That
                // method answers with RINGING, then NOT_RINGING five seconds later.
                DaltetiaManager.eventBus.post(new StringHolder(""));
            }
        }).on("daltetiaRingRequest", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("DALTETIA_RING_REQUEST : %s", args);
                JSONObject data = (JSONObject) args[0];
                try {
                    // getLong throws when serial_number is missing or not numeric. A serial with
                    // no stored tag is dropped without a post.
                    Long serialNumber = data.getLong("serial_number");
                    Daltetia w = DaoManager.getInstance().getDaltetia(serialNumber);
                    if (w != null) {
                        DaltetiaManager.eventBus.post(new DaltetiaEvent(w));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("daltetiaMuteRequest", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("DALTETIA_MUTE_REQUEST : %s", args);
                JSONObject data = (JSONObject) args[0];
                try {
                    // Serials with no stored tag are dropped. The ring event toggles the ring, so
                    // it is posted only for a tag that is not silent.
                    Long serialNumber = data.getLong("serial_number");
                    Daltetia w = DaoManager.getInstance().getDaltetia(serialNumber);
                    if (w != null && !w.is(com.daltetia.sdk.ble.RingState.NOT_RINGING)) {
                        DaltetiaManager.eventBus.post(new DaltetiaEvent(w));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("daltetiaListRequest", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("REQUEST_DALTETIA_LIST %s", args);
                JSONObject data = (JSONObject) args[0];
                try {
                    // A payload without origin is logged, and no list is sent.
                    String origin = data.getString("origin");
                    Logger.t("SocketManager").i("REQUEST_DALTETIA_LIST TO %s", origin);
                    sendDaltetiaList(origin);
                } catch (JSONException e) {
                    Logger.t("SocketManager").i("REQUEST_DALTETIA_LIST error %s", e.getMessage());
                    e.printStackTrace();
                }
            }
        }).on("resetDaltetiaRequest", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("REQUEST_RESET_DALTETIA %s", args);
                JSONObject data = (JSONObject) args[0];
                try {
                    // All three fields are required; if any is missing, the JSONException stops
                    // the recovery before it starts.
                    updateDeviceStatus(data.getLong("serial_number"), data.getString("authorization_key"), data.getString("origin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("users/:email/wistikis updated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("UPDATE_DALTETIA_EVENT %s", args);
                JSONObject data = (JSONObject) args[0];
                Gson gson = new Gson();
                // The payload is mapped to UserDaltetia by Gson field names and wrapped in a
                // Retrofit success Response, so it can travel in a DaltetiaUpdateRequest, which
                // takes a Response.
                UserDaltetia userDaltetia = gson.fromJson(data.toString(), UserDaltetia.class);
                Response response = Response.success(userDaltetia);
                Daltetia w = userDaltetia.getModelDaltetia();
                DaltetiaManager.eventBus.post(new DaltetiaUpdateRequest(ApiMethod.UPDATE_DALTETIA_INFO, w, response));
            }
        }).on("users updated", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.t("SocketManager").i("UPDATE_USER_EVENT %s", args);
                JSONObject data = (JSONObject) args[0];
                Gson gson = new Gson();
                ResponseUser ru = gson.fromJson(data.toString(), ResponseUser.class);
                Response response = Response.success(ru);
                // The posted UpdateUser is a new object; the decoded server data travels only
                // inside the response.
                UpdateUser user = new UpdateUser();
                DaltetiaManager.eventBus.post(new UpdateUserRequest(ApiMethod.UPDATE_USER_INFO, user, response));
            }
        });
    }

    /**
     * Passes serial, authorization key and origin unchanged to the BLE manager's
     * recoverDaltetiaById.
     */
    private void updateDeviceStatus(Long serialNumber, String authorizationKey, String origin) {
        DaltetiaBleManager.getInstance().recoverDaltetiaById(serialNumber, authorizationKey, origin);
    }

    /**
     * Maps the tag's BLE ring state to a wire string: IN_PROGRESS becomes RING_IN_PROGRESS,
     * NOT_RINGING and RINGING keep their names, and any other state is sent as NOT_RINGING.
     * ble_status is always CONNECTED.
     */
    private void sendDaltetiaStatus(Daltetia w) {

        Date lastDate = w.getLast_connection_date();

        if (w.is(com.daltetia.sdk.ble.RingState.IN_PROGRESS)) {
            emitDaltetiaStatus(w.getSerial_number(), "CONNECTED", "RING_IN_PROGRESS", lastDate);
        } else if (w.is(com.daltetia.sdk.ble.RingState.NOT_RINGING)) {
            emitDaltetiaStatus(w.getSerial_number(), "CONNECTED", "NOT_RINGING", lastDate);
        } else if (w.is(com.daltetia.sdk.ble.RingState.RINGING)) {
            emitDaltetiaStatus(w.getSerial_number(), "CONNECTED", "RINGING", lastDate);
        } else {
            emitDaltetiaStatus(w.getSerial_number(), "CONNECTED", "NOT_RINGING", lastDate);
        }
    }

    /**
     * With BACKGROUND mode, EventBus hands events posted from the main thread to a background
     * thread; events from other threads run on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginEvent(LoginRequest loginRequest) {
        // A failed login leaves the socket as it is.
        if (loginRequest.isSuccess()) {
            connect();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWistbackEvent(StringHolder event) {

        // Each event schedules its own reset. For example, events at 0 s and 3 s send resets at 5
        // s and 8 s, so the status reads NOT_RINGING at 5 s even though the second ring began only
        // 2 s earlier.
        sendDeviceStatus(RingState.RINGING);

        Runnable resetRingStatus = new Runnable() {
            @Override
            public void run() {

                sendDeviceStatus(RingState.NOT_RINGING);
            }
        };

        mainHandler.postDelayed(resetRingStatus, 5000);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLogoutEvent(Marker marker) {

        // disconnect() is the only path in this class that closes the socket; a later successful
        // login connects again.
        disconnect();
    }

    /**
     * Runs on the posting thread. It maps BLE transitions to a status emit: INITIALIZED sends
     * CONNECTED; long-term reconnect, disconnect or undiscovered sends DISCONNECTED; service
     * discovery, authenticating or initializing sends CONNECTING. The first matching branch wins,
     * other transitions emit nothing, and devices with no stored tag are ignored.
     */
    @Subscribe
    public void onEvent(BleDevice.StateListener.StateEvent event) {

        Long serialNumber = BleUtils.getMacAsLong(event.device());

        Daltetia w = DaoManager.getInstance().getDaltetia(serialNumber);
        if (w != null) {

            Date lastDate = w.getLast_connection_date();

            if (event.didEnter(BleDeviceState.INITIALIZED)) {
                emitDaltetiaStatus(serialNumber, "CONNECTED", "NOT_RINGING", lastDate);
            } else if (event.didEnterAny(BleDeviceState.RECONNECTING_LONG_TERM, BleDeviceState.DISCONNECTED, BleDeviceState.UNDISCOVERED)) {
                emitDaltetiaStatus(serialNumber, "DISCONNECTED", "NOT_RINGING", lastDate);
            } else if (event.didEnterAny(BleDeviceState.DISCOVERING_SERVICES, BleDeviceState.AUTHENTICATING, BleDeviceState.INITIALIZING)) {
                emitDaltetiaStatus(serialNumber, "CONNECTING", "NOT_RINGING", lastDate);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRingStateChange(DaltetiaRef ref) {
            // Each ring-state change sends the tag's full status, mapped by sendDaltetiaStatus.
            sendDaltetiaStatus(ref.getDaltetia());
    }

    @Subscribe
    public void onDaltetiaResetComplete(SerialRequest sreq) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(sreq);
                JSONObject obj = new JSONObject(json);
                socket.emit("setDaltetiaReset", obj, new Ack() {

                    @Override
                    public void call(final Object... args) {
                        Logger.t("SocketManager").i("setDaltetiaReset event");


                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /*Link leash mode*/

    @Subscribe
    public void onBleDeviceStateEvent(BleDevice.StateListener.StateEvent stateEvent) {

        // This handler receives the same StateEvent as onEvent; EventBus delivers it to both.
        BleDevice wd = stateEvent.device();

        // appData returns whatever was attached to the device; it can be null, and both branches
        // below check for that.
        RssiTracker tracker = wd.appData();
        Daltetia w = DaoManager.getInstance().getDaltetia(BleUtils.getMacAsLong(wd));
        if (w != null) {
            String daltetiaAlias = w.getAlias();

            boolean stayInRange, goAway;
            // Owned tags carry their own leash flags. Other tags take them from the friend
            // settings row for their serial, which must exist.
            if (w.isOwned()) {
                stayInRange = w.getLinkloss();
                goAway = w.getInvertedLinkLoss();
            } else {
                DaltetiaHasFriend settings = DaoManager.getInstance().getFriendSettings(w.getSerial_number());
                stayInRange = settings.getLinkloss();
                goAway = settings.getInvertedLinkLoss();
                settings.getAlias();
            }

            // stayInRange sends daltetiaLeashEvent only if the tracker updated within the last 12 *
            // 1000 = 12000 ms. A tag last seen 10 s ago triggers it, one seen 15 s ago does not.
            if (stateEvent.didEnter(BleDeviceState.RECONNECTING_LONG_TERM)) {

                long currentDate = new Date().getTime();

                // With no tracker attached, the leash event is never sent, whatever stayInRange
                // says.
                if (stayInRange && tracker != null && currentDate - tracker.getLastUpdate() < 12 * 1000) {

                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject();
                    String daltetia = gson.toJson(w);

                    try {

                        // The payload is only serial_number and source; the whole tag is not
                        // included.
                        obj.put("serial_number", w.getSerial_number());
                        // source is the same origin that updateDaltetiaStatus compares against.
                        obj.put("source", DeviceManager.getInstance().loadDeviceUuid());
                        socket.emit("daltetiaLeashEvent", obj, new Ack() {

                            @Override
                            public void call(final Object... args) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (stateEvent.didEnterAll(BleDeviceState.INITIALIZED)) {
                // The inverted leash event fires only when the tag becomes initialized while its
                // tracker reports a stable signal.
                if (goAway &&
                        tracker != null && tracker.isStable()) {
                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject();
                    String daltetia = gson.toJson(w);

                    try {
                        obj.put("serial_number", w.getSerial_number());
                        obj.put("source", DeviceManager.getInstance().loadDeviceUuid());
                        // As with the leash event, the ack has an empty body, so the server's
                        // reply is not looked at.
                        socket.emit("daltetiaInvertedLeashEvent", obj, new Ack() {

                            @Override
                            public void call(final Object... args) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
