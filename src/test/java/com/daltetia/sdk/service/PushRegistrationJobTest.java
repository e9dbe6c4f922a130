package com.daltetia.sdk.service;

import static org.junit.Assert.assertEquals;

import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.device.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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

    // J21
    @Test
    public void tokenIsSentWithTheDeviceInfo() throws Exception {
        session.login();
        String token = DeviceManager.getInstance().getAuthToken();
        System.out.println("XX devices before " + session.call("GET", "/users/ann@example.com/devices", null, token));
        System.out.println("XX db device " + DaoManager.getInstance().getDevice(DeviceManager.getInstance().loadDeviceUuid()));
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        for (int i = 0; i < 60; i++) { StandInSession.idle(); Thread.sleep(100); }
        System.out.println("XX gcm " + DeviceManager.getInstance().getGcmToken());
        System.out.println("XX devices after " + session.call("GET", "/users/ann@example.com/devices", null, token));
        System.out.println("XX sent " + DeviceManager.getInstance().hasSentTokenToServer());
    }
}
