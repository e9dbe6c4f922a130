/*
 * Follows the push token from registration to the server. SplashActivity starts
 * RegistrationIntentService, which the test runs itself so the token is stored in DeviceManager;
 * login then sends the token, and a second MainActivity start has the device description sent. A
 * StandInSession is opened before the test and stopped after it. The server is read both through
 * its own getters and through an HTTP call to the user's devices list.
 */
package com.daltetia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.android.activities.MainActivity;
import com.daltetia.android.activities.SplashActivity;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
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

    // J21: the app's start registers for push (SplashActivity starts RegistrationIntentService); the
    // login then hands the token to the server, which records the phone's system, and the main
    // screen's device list has UpdateDeviceJob send the phone's description with the token.
    @Test
    public void pushTokenIsSentWithTheDeviceInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The uuid and the token are read first; both are later compared with what DeviceManager
        // and the server hold.
        String uuid = DeviceManager.getInstance().loadDeviceUuid();
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent registration;
        // Robolectric records started services in order, so other services started by the splash
        // are skipped until RegistrationIntentService is found.
        do {
            registration = shadowOf(app).getNextStartedService();
        } while (!RegistrationIntentService.class.getName().equals(registration.getComponent().getClassName()));
        // Started services are not run by themselves, so the service is built and started with the
        // captured intent.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        JobTests.await("the push token", () -> token.equals(DeviceManager.getInstance().getGcmToken()));
        session.login();
        // The server keys the token by this phone's uuid.
        assertEquals(token, session.server.getPushToken(uuid));

        // The main screen's first device list stores this phone; the list at the next start has its
        // description sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        JobTests.await("this phone listed", () -> DaoManager.getInstance().getDevice(uuid) != null);
        Robolectric.buildActivity(MainActivity.class).setup();
        JobTests.await("the device info sent", () -> DeviceManager.getInstance().hasSentTokenToServer());
        // The devices list is read with the stored auth token, and its first entry is this phone.
        JsonObject device = new JsonParser().parse(session.call("GET", "/users/" + StandInSession.ANN + "/devices", null,
                DeviceManager.getInstance().getAuthToken())).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(66, device.get("app_version").getAsInt());
        assertEquals("Android", device.get("os").getAsString());
        // version is the Android release string.
        assertEquals(android.os.Build.VERSION.RELEASE, device.get("version").getAsString());
        assertEquals(token, session.server.getPushToken(uuid));
    }
}
