package com.daltetia.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.device.DeviceManager;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushRegistrationJobTest {

    private StandInSession session;

    @Before
    public void startServer() throws Exception {
        session = new StandInSession();
    }

    @After
    public void stopServer() {
        session.stop();
    }

    // J21: the push token reaches the server with the phone's description (RegistrationIntentService,
    // then UpdateDeviceJob, as the device list loaded earlier shows this phone described by an older
    // app version).
    @Test
    public void pushTokenIsSentWithTheDeviceInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uuid = DeviceManager.getInstance().loadDeviceUuid();
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        session.login();
        DaoManager.getInstance().insertDevice(new Device(uuid, null, null, null, "Android", null, 65, null, null));

        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        JobTests.await("the push token", () -> token.equals(DeviceManager.getInstance().getGcmToken()));
        JobTests.await("the device info sent", () -> DeviceManager.getInstance().hasSentTokenToServer());

        JsonObject device = new JsonParser().parse(session.call("GET", "/users/" + StandInSession.ANN + "/devices", null,
                DeviceManager.getInstance().getAuthToken())).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(66, device.get("app_version").getAsInt());
        assertEquals("Android", device.get("os").getAsString());
        assertEquals(android.os.Build.VERSION.RELEASE, device.get("version").getAsString());
        assertEquals(token, session.server.getPushToken(uuid));
    }
}
