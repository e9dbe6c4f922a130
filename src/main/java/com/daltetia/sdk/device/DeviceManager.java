/*
 * Gives the device a stable identifier and keeps its push token and login credentials in the SDK's
 * SecurePreferences. The constructor, reached through init, loads or generates the UUID, reads the
 * cached GCM token, builds a display name, then registers on the event bus, after which successful
 * LoginRequest events and NameHolder events write tokens. Auth and refresh tokens are re-read from
 * preferences on each call; the UUID and GCM token are also held in memory.
 */
package com.daltetia.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.jaredrummler.android.device.DeviceName;
import com.securepreferences.SecurePreferences;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.state.NameHolder;
import com.daltetia.sdk.ws.model.LoginResponse;
import com.daltetia.sdk.ws.request.LoginRequest;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide holder of the device UUID, the GCM token and the login tokens, all persisted in the
 * SDK preferences obtained through DaltetiaManager.
 */
public class DeviceManager
{
    private static DeviceManager instance;

    /**
     * Preference key names; they are not final, so any reassignment changes which stored entries
     * are read and written.
     */
    public static String DEVICE_UUID_KEY = "device_uuid";

    public static String CURRENT_USER_KEY = "device_current_user";

    public static String GCM_TOKEN_KEY = "gcm_token";
    public static String AUTH_TOKEN_KEY = "auth_token";
    public static String REFRESH_TOKEN_KEY = "refresh_token";
    public static String LAST_FIRMWARE_LIST_UPDATE_KEY = "last_firmware_list_update";

    private final Context context;
    private String deviceUuid;
    private String gcmToken;

    private final String deviceFingerprint;

    /**
     * Package-private: go through init() so that only one instance registers on the event bus.
     * DaltetiaManager must already be initialised, because every preference read goes through it.
     */
    DeviceManager(Context context) {
        this.context = context;
        this.deviceUuid = loadDeviceUuid();
        this.gcmToken = getPreferences().getString(GCM_TOKEN_KEY, null);
        this.deviceFingerprint = buildFingerprint();

        DaltetiaManager.eventBus.register(this);
    }

    /**
     * Creates the single instance of DeviceManager
     */
    public static void init(Context context)
    {
        if (instance == null)
            instance = new DeviceManager(context);
    }

    @Nullable
    public static DeviceManager getInstance() {
        return instance;
    }

    public String loadDeviceUuid() {
        // A missing key and a stored empty string both read as empty and trigger generation; once
        // a value has been committed it is returned unchanged.
        String loadedUuid = getPreferences().getString(DEVICE_UUID_KEY, "");
        if (loadedUuid.isEmpty())
            loadedUuid = generateUuid();

        deviceUuid = loadedUuid;

        return loadedUuid;
    }

    public String getGcmToken()
    {
        return gcmToken;
    }

    public DeviceManager setGcmToken(String gcmToken)
    {
        this.gcmToken = gcmToken;
        // The field is updated before the write and apply persists asynchronously, so getGcmToken
        // sees the new token at once even while the disk write is pending.
        getPreferences().edit()
            .putString(GCM_TOKEN_KEY, this.gcmToken)
            .apply();
        return this;
    }

    public boolean hasSentTokenToServer()
    {
        return getPreferences().getBoolean("sentTokenToServer", false);
    }

    public String getDeviceName()
    {
        // Drops every character outside 7-bit ASCII, e.g. a name containing "™" loses that symbol.
        return deviceFingerprint.replaceAll("[^\\x00-\\x7F]", "");
    }

    private String generateUuid()
    {
        String bluetoothId = DeviceIdType.BLUETOOTH_MAC.getId(context);
        String serialId = DeviceIdType.SERIAL_NO.getId(context);

        // Build the UUID from the hashes of both identifiers
        long uuidLow = (long) bluetoothId.hashCode() << 32 | serialId.hashCode();

        // The high half is the Bluetooth hash widened to long and the low half packs the Bluetooth
        // hash above the serial hash; with hashes 1 and 2 that gives
        // 00000000-0000-0001-0000-000100000002. The same identifiers always give the same UUID.
        UUID uuid = new UUID(bluetoothId.hashCode(), uuidLow);

        // commit writes synchronously, so the UUID is on disk before it is returned and later
        // loads find it.
        getPreferences().edit()
            .putString(DEVICE_UUID_KEY, uuid.toString())
            .commit();

        return uuid.toString();
    }

    private SecurePreferences getPreferences() {
        return DaltetiaManager.getInstance().getPreferences();
    }

    private String getBluetoothName()
    {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        return bt != null ? bt.getName() : "";
    }

    private String buildFingerprint()
    {
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String name = getBluetoothName();

        // DeviceName maps the codename and model to a marketed name, with the Bluetooth name as
        // the fallback when no match is known.
        return DeviceName.getDeviceName(device, model, name);
    }

    /**
     * @return the API Access Token
     */
    @Nullable
    public String getAuthToken()
    {
        // Read from preferences on every call, so tokens stored by onLoginEvent or
        // saveLoginResponse show up at once; null until a login has been saved.
        return getPreferences().getString(AUTH_TOKEN_KEY, null);
    }

    /**
     * @return the API Refresh Token
     */
    @Nullable
    public String getRefreshToken()
    {
        return getPreferences().getString(REFRESH_TOKEN_KEY, null);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginEvent(LoginRequest event) {
        // Failed logins change nothing; on success the response body is taken as present.
        // BACKGROUND mode keeps this preference write off the main thread.
        if (event.isSuccess()) {
            LoginResponse response = event.getResponse().body();
            getPreferences()
                    .edit()
                    .putString(AUTH_TOKEN_KEY, response.getAuthToken())
                    .putString(REFRESH_TOKEN_KEY, response.getRefreshToken())
                    .putString(CURRENT_USER_KEY, response.getUser().getEmail())
                    .apply();
        }
    }

    public void saveLoginResponse(LoginResponse response)
    {
        getPreferences()
                .edit()
                .putString(AUTH_TOKEN_KEY, response.getAuthToken())
                .putString(REFRESH_TOKEN_KEY, response.getRefreshToken())
                .putString(CURRENT_USER_KEY, response.getUser().getEmail())
                .apply();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNewGCMToken(NameHolder event)
    {
        // The NameHolder's name is taken as the new token, both cached and persisted.
        setGcmToken(event.getName());
    }
}
